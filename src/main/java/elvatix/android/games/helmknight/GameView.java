/*
 * Sets up the OpenGL surface and renderer, initialises the resource and sound managers, loads
 * every effect and music track into DataStore under the SFX_ and BGM_ keys, then starts the
 * GameThread loop, all inside the constructor. Touch and key events go to InputManager while
 * holding the SceneManager lock, the same lock the update thread holds, so input handling and
 * scene updates never overlap. onPause and onResume only set the thread's pause flag, while
 * stopGameLoop ends the thread and waits for it.
 */
package elvatix.android.games.helmknight;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {

	private GameThread gameThread;
	public static final String SFX_BIG_COIN = "SFXBIGCOIN";
	public static final String SFX_SMALL_COIN = "SFXSMALLCOIN";
	public static final String SFX_PLAYER_FIRE = "SFXPLAYERFIRE";
	public static final String SFX_PLAYER_SNOW = "SFXPLAYERSNOW";
	public static final String SFX_PLAYER_POISON = "SFXPLAYERPOISON";
	public static final String SFX_PLAYER_HIT = "SFXPLAYERHIT";
	public static final String SFX_PLAYER_HURT = "SFXPLAYERHURT";
	public static final String SFX_PLAYER_JUMP = "SFXPLAYERJUMP";
	public static final String SFX_BLAST = "SFXBLAST";
	public static final String SFX_BOSS_HURT = "SFXBOSSHURT";
	public static final String SFX_BOSS_JUMP = "SFXBOSSJUMP";
	public static final String SFX_CRYSTAL = "SFXCRYSTAL";
	public static final String SFX_BOSS_LAUGH = "SFXBOSSLAUGH";
	public static final String SFX_CHECKPOINT = "SFXCHECKPOINT";
	
	public static final String BGM_PLAINS = "BgmPLains";
	public static final String BGM_KNIGHT = "BgmKnight";
	public static final String BGM_BOSS = "BgmBoss";
	
	public GameView(Context context) {
		super(context);
		// The view has not been laid out yet, so this logs 0 by 0.
		Log.d("GameView", "Creating game view: " + Integer.toString(getWidth()) + " " + Integer.toString(getHeight()));
		setFocusable(true);
		// Both managers are initialised with the application context before any sound is loaded
		// below.
		ResourceManager.getInstance().initialize(getResources(), context.getApplicationContext());
		SoundManager.getInstance().initialize(context.getApplicationContext());
		setRenderer(new GameRenderer());
		SoundManager soundManager = SoundManager.getInstance();
		DataStore dataStore = DataStore.getInstance();
		// The effect pool is created before any loadSFX call.
		soundManager.createSFXPool();
		dataStore.addObject(SFX_BIG_COIN, soundManager.loadSFX(R.raw.big_coin));
		dataStore.addObject(SFX_SMALL_COIN, soundManager.loadSFX(R.raw.small_coin));
		dataStore.addObject(SFX_PLAYER_FIRE, soundManager.loadSFX(R.raw.player_fire));
		dataStore.addObject(SFX_PLAYER_SNOW, soundManager.loadSFX(R.raw.player_snow));
		dataStore.addObject(SFX_PLAYER_POISON, soundManager.loadSFX(R.raw.player_poison));
		dataStore.addObject(SFX_PLAYER_HIT, soundManager.loadSFX(R.raw.player_hit));
		dataStore.addObject(SFX_PLAYER_HURT, soundManager.loadSFX(R.raw.player_hurt));
		dataStore.addObject(SFX_PLAYER_JUMP, soundManager.loadSFX(R.raw.player_jump));
		dataStore.addObject(SFX_BLAST, soundManager.loadSFX(R.raw.blast));
		dataStore.addObject(SFX_BOSS_HURT, soundManager.loadSFX(R.raw.boss_hurt));
		dataStore.addObject(SFX_BOSS_JUMP, soundManager.loadSFX(R.raw.boss_jump));
		dataStore.addObject(SFX_CRYSTAL, soundManager.loadSFX(R.raw.crystal));
		dataStore.addObject(SFX_BOSS_LAUGH, soundManager.loadSFX(R.raw.boss_laugh));
		dataStore.addObject(SFX_CHECKPOINT, soundManager.loadSFX(R.raw.checkpoint_sfx));
		GameButton.loadSound();
		dataStore.addObject(BGM_KNIGHT, soundManager.loadBGM(R.raw.knight));
		dataStore.addObject(BGM_PLAINS, soundManager.loadBGM(R.raw.knight_plains));
		dataStore.addObject(BGM_BOSS, soundManager.loadBGM(R.raw.knight_boss));
		gameThread = new GameThread();
		startGameLoop();
		Log.d("GameView", "View Created");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims every touch event for this view.
		synchronized (SceneManager.getInstance()) {
			InputManager.getInstance().onTouchEvent(event);
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("KeyHandler", "Key Down");
		synchronized (SceneManager.getInstance()) {
			// Keys InputManager does not handle fall through to the default view handling.
			if (InputManager.getInstance().onKeyDown(keyCode, event))
				return true;
		    return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (SceneManager.getInstance()) {
			Log.d("KeyHandler", "Key Up");
			if (InputManager.getInstance().onKeyUp(keyCode, event))
				return true;
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resume();
	}
	
	/**
	 * The null check covers calls after stopGameLoop has cleared the thread.
	 */
	private void pause() {
		if (gameThread != null)
			gameThread.setPause(true);
	}
	
	private void resume() {
		if (gameThread != null)
			gameThread.setPause(false);
	}
	
	/**
	 * A Thread may start only once; the running check keeps a repeat call from starting it again.
	 */
	public void startGameLoop () {
		try {
			if (!gameThread.isRunning()) {
				gameThread.setRunning(true);
				gameThread.start();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears running, then blocks until run returns, retrying join if it is interrupted;
	 * afterwards the thread field is null, so pause and resume do nothing.
	 */
	public void stopGameLoop () {
		boolean isBeingWaited = true;
		gameThread.setRunning(false);
		do {
			try {
				gameThread.join();
				gameThread = null;
				isBeingWaited = false;
			} catch (Exception e) {
				
			}
		} while (isBeingWaited);
	}
}
