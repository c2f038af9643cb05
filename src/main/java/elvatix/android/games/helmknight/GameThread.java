/*
 * Update loop: each pass measures elapsed wall time, caps the step at 0.035 s, and updates the
 * current scene while holding the SceneManager lock, which the view's input handlers also take.
 * The loop ends once running is cleared; pause skips updates while timing goes on.
 */
package elvatix.android.games.helmknight;

public class GameThread extends Thread {

	private boolean running;
	private boolean pause;
	private long now;
	private long before;
	
	public GameThread () {
		running = false;
		pause = false;
		now = 0;
		before = 0;
	}
	
	@Override
	public void run() {
		while (running) {
			try {
				now = System.currentTimeMillis();
				long diffMS = now - before;
				double diffS = ((double)diffMS) / 1000;
				// Keeps a long gap, such as the first pass with before still 0, from becoming one
				// huge step.
				if (diffS > .035)
					diffS = .035;
				before = now;
				synchronized(SceneManager.getInstance()) {
					if (!pause) {
						SceneManager.getInstance().updateScene(diffS);
					}
				}
				// A pass that took 4 ms sleeps 6 ms more.
				if (diffMS < 10) {
					Thread.sleep(10 - diffMS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	public boolean isRunning () {
		return running;
	}
	

}
