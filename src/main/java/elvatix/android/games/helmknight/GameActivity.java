/*
 * Hosts the game as one fullscreen, untitled activity whose content is a GameView inside a
 * FrameLayout. It forwards lifecycle events to that view and to shared singletons. Pausing stops
 * the view, sound and scenes. Saving and restoring write and read the data store, scene and sound
 * state while holding the scene manager's lock. Destroying stops the game loop and then releases
 * the singletons.
 */
package elvatix.android.games.helmknight;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class GameActivity extends Activity
{
	private GameView view;
	private FrameLayout gameContentFrame;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("GameActivity", "Creating...");
		// Android requires window features to be requested before setContentView, which
		// makeGameContentView calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		// This handler prints the stack trace and passes the exception on to the previous default
		// handler, which ends the app.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				ex.printStackTrace();
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, ex);
			}
		});
		
		makeGameContentView();
		AppRater.appLaunched(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Scenes get the back button first; the default behaviour runs only when none of them
		// consumes it.
		if (!SceneManager.getInstance().handleBackButton())
			super.onBackPressed();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		view.onPause();
		SoundManager.getInstance().onPause();
		SceneManager.getInstance().onPause();
		Log.d("GameActivity", "Paused...");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		view.onResume();
		Log.d("GameActivity", "Resuming...");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d("GameActivity", "Saving Instance...");
		super.onSaveInstanceState(outState);
		
		// The three saves run under the same lock that the restore below takes.
		synchronized (SceneManager.getInstance())
		{
			DataStore.getInstance().saveState(outState);
			SceneManager.getInstance().saveState(outState);
			SoundManager.getInstance().saveState(outState);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.d("GameActivity", "Restoring Instance...");
		super.onRestoreInstanceState(savedInstanceState);
		
		synchronized (SceneManager.getInstance())
		{
			DataStore.getInstance().loadState(savedInstanceState);
			SoundManager.getInstance().loadState(savedInstanceState);
			SceneManager.getInstance().scheduleRestore(savedInstanceState);
		}
	}
	
	private void makeGameContentView()
	{
		gameContentFrame = new FrameLayout(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		gameContentFrame.setLayoutParams(layoutParams);
		
		view = new GameView(this);
		ViewGroup.LayoutParams glParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		view.setLayoutParams(glParams);
		gameContentFrame.addView(view);
		
		setContentView(gameContentFrame);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("GameActivity", "Destroying..");
		// The game loop is stopped before the singletons it uses are released below.
		view.stopGameLoop();
		view = null;
		// The click sound is unloaded before SoundManager is released, since unloadSound calls
		// SoundManager.getInstance.
		GameButton.unloadSound();
		
		DataStore.releaseInstance();
		SceneManager.releaseInstance();
		ResourceManager.releaseInstance();
		TweenManager.releaseInstance();
		InputManager.releaseInstance();
		SoundManager.releaseInstance();
	}
}
