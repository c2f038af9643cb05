/*
 * Base timer: update adds elapsed time to a counter, and isComplete reports true once the counter
 * reaches the total time. onComplete forwards to a handler if one is set. The index is the tween's
 * slot in TweenManager's list, and the paused flag is checked by that manager, not by update here.
 */
package elvatix.android.games.helmknight;

public abstract class Tween 
{
    public interface CompleteEventHandler 
    {
        void onComplete();
    }
    
	private double time, timeCounter;
	private int index;
    private CompleteEventHandler completeEventHandler;
    private boolean paused;
 
	public Tween()
	{
		init();
	}
	
	public Tween(double time)
	{
		init();
		this.time = time;
	}
	
	public void setTotalTime(double time)
	{
		this.time = time;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	public boolean getPaused()
	{
		return paused;
	}
	
	private void init()
	{
        completeEventHandler = null;
		timeCounter = 0.0;
	}
	
	public void reset()
	{
		// Clears only the counter; the handler, total time and index stay as they are.
		timeCounter = 0.0;
	}
	
	public void setCompleteEventHandler(CompleteEventHandler handler) 
    {
        completeEventHandler = handler;
    }

    public void onComplete() 
    {
        if (completeEventHandler != null) 
        {
            completeEventHandler.onComplete();
        }
    }
    
	public void update(double dt)
	{
		timeCounter += dt;
	}
	
	public double getTimeCounter()
	{
		return timeCounter;
	}
	
	public double getTotalTime()
	{
		return time;
	}
	
	public boolean isComplete()
	{
		// With a total time of 0 or less, a tween counts as complete straight away.
		return timeCounter >= time;
	}
	
	public void setIndex(int idx)
	{
		index = idx;
	}
	
	public int getIndex()
	{
		return index;
	}
}
