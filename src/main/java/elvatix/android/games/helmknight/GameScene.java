/*
 * Runs one play session: it owns a Game, passes update, render, state saving and lifecycle calls
 * to it, and draws an overlay window with buttons on top. init must run before any input arrives.
 * It reads the control setting, lays out and textures the overlay, then registers this object as
 * the touch handler and, in tilt mode, as the accelerometer handler; cleanup undoes those
 * registrations under the same tilt condition. The public show...Window methods pick the overlay
 * texture and buttons, and hideWindows clears them. While the game is over, complete or paused,
 * touches go to the overlay buttons instead of the game, and the sound toggle gets every touch.
 */
package elvatix.android.games.helmknight;

import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameScene implements Scene, InputManager.TouchHandler, InputManager.AccelerometerHandler {
	
	private Game game;
	private GraphicObject window;
	private GameButton continueButton;
	private GameButton restartButton;
	private GameButton quitButton;
	private GameButton nextLevelButton;
	private GameButton restartCheckpointButton;
	private ToggleGameButton soundButton;
	private Texture pausedWindow;
	private Texture levelCompleteWindow;
	private Texture gameOverWindow;
	/**
	 * Set once in init from the stored control setting; cleanup, onPause and onResume check it so
	 * the accelerometer is used only when init set it up.
	 */
	private boolean accelerometerEnabled;
	
	/**
	 * Size given to each of the five overlay text buttons in init; the sound toggle uses 40 by 40
	 * instead.
	 */
	public static final float BUTTON_SCALE_X = 128;
	public static final float BUTTON_SCALE_Y = 32;

	/**
	 * Only allocates objects; position, scale, handlers and textures are set later in init.
	 */
	public GameScene() {
		game = new Game(this);
		window = new GraphicObject();
		continueButton = new GameButton();
		restartButton = new GameButton();
		quitButton = new GameButton();
		nextLevelButton = new GameButton();
		restartCheckpointButton = new GameButton();
		soundButton = new ToggleGameButton();
	}

	@Override
	public void cleanup() {
		game.cleanup();
		InputManager input = InputManager.getInstance();
		// Accelerometer teardown mirrors init's three setup calls in reverse order, and runs only
		// when init enabled tilt control.
		if (accelerometerEnabled) {
			input.disableAccelerometer();
			input.releaseAccelerometerHandler();
			input.releaseAccelerometer();
		}
		input.releaseTouchHandler();
		// The ad hidden during play is shown again on leaving the scene.
		SceneManager.getInstance().showAd();
	}

	@Override
	public void init() {
		SceneManager.getInstance().hideAd();
		// Tilt control is used only when the control setting equals CONTROL_TILT; any other value
		// leaves touch-only input.
		accelerometerEnabled = GameDataHelper.getInstance().getSettingsData().settings[GameDataHelper.SettingsData.SETTINGS_CONTROL]
				== GameDataHelper.SettingsData.CONTROL_TILT;
		game.init();
		
		// The overlay starts hidden, centred on screen at 320 by 250.
		window.setVisible(false);
		window.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
		window.setScale(320, 250);
		// Buttons share the column x=240: restart at 180, quit at 230, and continue, next level
		// and checkpoint restart all at 130, because each show method makes only one of those
		// three visible.
		restartButton.setTranslate(240, 180);
		restartButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
		restartButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				// Only the restart handler hides the overlay directly here.
				hideWindows();
				game.restart();
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		quitButton.setVisible(false);
		quitButton.setTranslate(240, 230);
		quitButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
		quitButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				// Quit goes to the level select scene, while the back key after game over or
				// completion goes to MainScene instead.
				SceneManager.getInstance().replaceScene(new LevelSelectScene());
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		restartCheckpointButton.setVisible(false);
		restartCheckpointButton.setTranslate(240, 130);
		restartCheckpointButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
		restartCheckpointButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				game.checkPointRestart();
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		nextLevelButton.setVisible(false);
		nextLevelButton.setTranslate(240, 130);
		nextLevelButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
		nextLevelButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				game.continueNextLevel();
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		continueButton.setVisible(false);
		continueButton.setTranslate(240, 130);
		continueButton.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
		continueButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				game.setPaused(false);
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		soundButton.setTranslate(450, 30);
		soundButton.setScale(40, 40);
		soundButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				// Each press flips both the music and the effects flag; assignTextures sets the
				// button's look from the music flag alone.
				SoundManager.getInstance().toggleBGMEnabled();
				SoundManager.getInstance().toggleSFXEnabled();
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		// hideWindows then puts every overlay piece into the hidden state, including the restart
		// button, which the setup above never hid, and hides the ad.
		assignTextures();
		hideWindows();
		
		// Handlers are registered last, once every button has its handler and textures.
		InputManager input = InputManager.getInstance();
		input.setTouchHandler(this);
		if (accelerometerEnabled) {
			input.initializeAccelerometer();
			input.setAccelerometerHandler(this);
			input.enableAccelerometer();
		}
	}
	
	/**
	 * Each show method adds its own texture and buttons without hiding any others, so earlier
	 * buttons stay visible unless hideWindows ran in between.
	 */
	public void showPausedWindow() {
		SceneManager.getInstance().showAd();
		window.setVisible(true);
		window.setTexture(pausedWindow);
		continueButton.setVisible(true);
		restartButton.setVisible(true);
		quitButton.setVisible(true);
	}
	
	public void showLevelCompleteWindow() {
		SceneManager.getInstance().showAd();
		window.setVisible(true);
		window.setTexture(levelCompleteWindow);
		restartButton.setVisible(true);
		quitButton.setVisible(true);
		nextLevelButton.setVisible(true);
	}
	
	/**
	 * Game over shows checkpoint restart in the slot that continue uses when paused.
	 */
	public void showGameOverWindow() {
		SceneManager.getInstance().showAd();
		window.setVisible(true);
		window.setTexture(gameOverWindow);
		restartButton.setVisible(true);
		restartCheckpointButton.setVisible(true);
		quitButton.setVisible(true);
	}
	
	public void hideWindows() {
		SceneManager.getInstance().hideAd();
		window.setVisible(false);
		continueButton.setVisible(false);
		quitButton.setVisible(false);
		restartButton.setVisible(false);
		nextLevelButton.setVisible(false);
		restartCheckpointButton.setVisible(false);
	}

	@Override
	public boolean onBackPressed() {
		// Once the game is over or the level is complete, back leaves to MainScene; otherwise it
		// toggles pause. Returning true marks the key as handled in every case.
		if (game.isGameOver() || game.isLevelComplete())  {
			SceneManager.getInstance().replaceScene(new MainScene());
		} else {
			game.setPaused(!game.getPaused());
		}
		return true;
	}

	@Override
	public void onPause() {
		// The sensor is only disabled here, not released, so onResume can enable it again with the
		// same handler.
		if (accelerometerEnabled) {
			InputManager.getInstance().disableAccelerometer();
		}
		game.onPause();
	}
	
	/**
	 * Reads shared textures by key from DataStore and the objects sprite sheet; called from init
	 * and again from every onResume.
	 */
	private void assignTextures() {
		game.assignTextures();
		Texture checkpointButton = (Texture)DataStore.getInstance().getObject(GameRenderer.TEXTURE_KEY_CHECKPOINT_BUTTON);
		// One texture serves both the pressed and unpressed state.
		restartCheckpointButton.setTextureUp(checkpointButton);
		restartCheckpointButton.setTextureDown(checkpointButton);
		
		SpriteSheet objectsSheet = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		MainScene.assignButtonTexture(objectsSheet, continueButton, "continue_button.png");
		MainScene.assignButtonTexture(objectsSheet, quitButton, "quit_button.png");
		MainScene.assignButtonTexture(objectsSheet, restartButton, "restart_button.png");
		// Next level reuses the continue button artwork.
		MainScene.assignButtonTexture(objectsSheet, nextLevelButton, "continue_button.png");
		
		pausedWindow = objectsSheet.get("paused_window.png");
		levelCompleteWindow = objectsSheet.get("complete_window.png");
		gameOverWindow = objectsSheet.get("game_over_window.png");
		
		Texture soundOff = objectsSheet.get("sound_button_off.png");
		Texture soundOn = objectsSheet.get("sound_button_on.png");
		soundButton.setTextureUp(soundOn);
		soundButton.setTextureDown(soundOff);
		// Up shows the sound-on texture and down shows sound-off, matching the current music flag.
		if (SoundManager.getInstance().getBGMEnabled())
			soundButton.setUp();
		else
			soundButton.setDown();
	}

	@Override
	public void onResume() {
		if (accelerometerEnabled) {
			InputManager.getInstance().enableAccelerometer();
		}

		// Textures are assigned again before the game resumes.
		assignTextures();
		game.onResume();		
	}

	@Override
	public void render(GL10 gl) {
		// Drawn back to front: the game world, then the window, then the buttons on top.
		game.render(gl);
		window.render(gl);
		restartButton.render(gl);
		continueButton.render(gl);
		quitButton.render(gl);
		soundButton.render(gl);
		nextLevelButton.render(gl);
		restartCheckpointButton.render(gl);
	}

	@Override
	public void saveState(Bundle map) {
		game.saveState(map);
	}

	@Override
	public void loadState(Bundle map) {
		game.loadState(map);
	}

	@Override
	public void update(double delta) {
		game.update(delta);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// Whenever an overlay state holds, the game gets no touches; every overlay button sees the
		// event, whether visible or not.
		if (game.isGameOver() || game.isLevelComplete() || game.getPaused()) {
			restartButton.handleTouch(event);
			continueButton.handleTouch(event);
			quitButton.handleTouch(event);
			nextLevelButton.handleTouch(event);
			restartCheckpointButton.handleTouch(event);
		} else {
			game.handleTouches(event);
		}
		soundButton.handleTouch(event);
	}

	@Override
	public void onAccelerometerChanged(SensorEvent event) {
		game.handleAccelerometer(event);
	}

}
