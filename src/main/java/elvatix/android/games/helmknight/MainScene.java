/*
 * Runs the main menu over the plains world backdrop. Its buttons switch to other scenes or open
 * outside pages, an about window carries email and blog buttons, and a toggle controls sound. init
 * loads the game data and decides whether the level-select screen should open with help. It also
 * starts the background music and shows an ad, which is hidden while the about window is open.
 * Touch and back handling both depend on whether the about window is open.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class MainScene implements Scene, InputManager.TouchHandler {
	
	public static final float BUTTON_SCALE_X = 128f;
	public static final float BUTTON_SCALE_Y = 32f;
	/**
	 * Static, so the first-run help is requested at most once while this class stays loaded, even
	 * if the menu is rebuilt.
	 */
	private static boolean helpWindowShown;
	
	private LevelSelectScene.World world = new LevelSelectScene.World();
	private GameButton startButton = new GameButton();
	private GameButton moreButton = new GameButton();
	private GameButton aboutButton = new GameButton();
	private GameButton settingsButton = new GameButton();
	private GameButton blogButton = new GameButton();
	private GameButton emailButton = new GameButton();
	private ToggleGameButton soundButton = new ToggleGameButton();
	
	private GraphicObject title = new GraphicObject();
	private GraphicObject window = new GraphicObject();
	
	private Texture aboutWindow;
	
	/**
	 * Looks up the media player id stored in the DataStore under the track name, then plays that
	 * track on a loop.
	 */
	public static void playMusic(String trackName) {
		DataStore dataStore = DataStore.getInstance();
		int mediaPlayerId = (Integer) dataStore.getObject(trackName);
		SoundManager manager = SoundManager.getInstance();
		manager.setCurrentMediaPlayer(mediaPlayerId);
		manager.setBGMLoop(true);
		manager.playBGM();
	}
	
	public static void stopMusic() {
		// Resets the track and then pauses it.
		SoundManager manager = SoundManager.getInstance();
		manager.resetBGM();
		manager.pauseBGM();
	}
	
	/**
	 * Gives every menu button the same 128 by 32 size; the caller supplies the position and the
	 * handler.
	 */
	public static void initGameButton(GameButton button, float x, float y, GameButton.ButtonHandler handler) {
		button.setTranslate(x, y);
		button.setScale(BUTTON_SCALE_X, BUTTON_SCALE_Y);
		button.setHandler(handler);
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public void init() {
		GameDataHelper gameDataHelper = GameDataHelper.getInstance();
		// initializing
		gameDataHelper.initialize();
		// if it is the first run, go to help on level select
		boolean help = gameDataHelper.isFirstRun() && !helpWindowShown;
		if (help) helpWindowShown = true;
		// The flag is read and cleared by LevelSelectScene.init.
		LevelSelectScene.showHelpMessage = help;
		
		world.setBackgroundKey("background_plains.png");
		world.init(R.raw.plains_tmx);
		
		title.setTranslate(240, 100);
		title.setScale(256, 128);
		
		window.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
		window.setScale(320, 250);
		
		soundButton.setTranslate(450, 30);
		soundButton.setScale(40, 40);
		soundButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				// One tap flips both the music and the sound effects.
				SoundManager.getInstance().toggleBGMEnabled();
				SoundManager.getInstance().toggleSFXEnabled();
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		initGameButton(startButton, 
				100, 160, 
				new GameButton.ButtonHandler() {
					
					@Override
					public void onButtonUp() {
						SceneManager.getInstance().replaceScene(new LevelSelectScene());
					}
					
					@Override
					public void onButtonDown() {
						
					}
				});
		initGameButton(settingsButton, 
				240, 160, 
				new GameButton.ButtonHandler() {
					
					@Override
					public void onButtonUp() {
						SceneManager.getInstance().replaceScene(new SettingsScene());
					}
					
					@Override
					public void onButtonDown() {
						
					}
				});
		initGameButton(aboutButton, 
				380, 160, 
				new GameButton.ButtonHandler() {
					
					@Override
					public void onButtonUp() {
						hideWindows();
						showAboutWindow();
					}
					
					@Override
					public void onButtonDown() {
						
					}
				});
		initGameButton(moreButton, 
				240, 205, 
				new GameButton.ButtonHandler() {
					
					@Override
					public void onButtonUp() {
						SceneManager.getInstance().openMarketPage();
					}
					
					@Override
					public void onButtonDown() {
						
					}
				});
		initGameButton(blogButton, 
				240, 258, 
				new GameButton.ButtonHandler() {
					
					@Override
					public void onButtonUp() {
						SceneManager.getInstance().openBlog();
					}
					
					@Override
					public void onButtonDown() {
						
					}
				});
		initGameButton(emailButton, 
				240, 213, 
				new GameButton.ButtonHandler() {
					
					// This button sits almost on top of the more button (y 213 against 205);
					// onTouchEvent sends touches to only one of the two groups, so the two never
					// both fire.
					@Override
					public void onButtonUp() {
						SceneManager.getInstance().openEmailPage();
					}
					
					@Override
					public void onButtonDown() {
						
					}
				});
		
		assignTextures();
		
		// Starts with the about window closed, which also hides the email and blog buttons and
		// shows the ad.
		hideWindows();
		
		InputManager.getInstance().setTouchHandler(this);
		
		playMusic(GameView.BGM_KNIGHT);
		
		SceneManager.getInstance().showAd();
	}
	
	private void showAboutWindow() {
		window.setTexture(aboutWindow);
		window.setVisible(true);
		emailButton.setVisible(true);
		blogButton.setVisible(true);
		// The ad is hidden while the about window is open and shown again by hideWindows.
		SceneManager.getInstance().hideAd();
	}
	
	private void hideWindows() {
		window.setVisible(false);
		blogButton.setVisible(false);
		emailButton.setVisible(false);
		SceneManager.getInstance().showAd();
	}

	private void assignTextures() {
		world.assignTextures();
		DataStore dataStore = DataStore.getInstance();
		SpriteSheet objectsSheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		assignButtonTexture(
				objectsSheet, 
				startButton, 
				"start_button.png");
		assignButtonTexture(
				objectsSheet, 
				moreButton, 
				"more_button.png");
		assignButtonTexture(
				objectsSheet, 
				aboutButton, 
				"about_button.png");
		assignButtonTexture(
				objectsSheet, 
				settingsButton, 
				"settings_button.png");
		
		Texture offTexture = objectsSheet.get("sound_button_off.png");
		Texture onTexture = objectsSheet.get("sound_button_on.png");
		
		// The up texture means sound is on and the down texture means it is off. The pressed state
		// is then synced with the current music setting, so the icon matches on entry and after
		// resume.
		soundButton.setTextureUp(onTexture);
		soundButton.setTextureDown(offTexture);
		if (SoundManager.getInstance().getBGMEnabled())
			soundButton.setUp();
		else
			soundButton.setDown();
		
		title.setTexture((Texture) dataStore.getObject(GameRenderer.TEXTURE_KEY_TITLE));
		
		assignButtonTexture(objectsSheet, emailButton, "email_button.png");
		assignButtonTexture(objectsSheet, blogButton, "blog_button.png");
		
		SpriteSheet backgroundsSheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_BACKGROUNDS);
		
		aboutWindow = backgroundsSheet.get("about_window.png");
	}
	
	public static void assignButtonTexture(SpriteSheet sheet, GameButton button, String name) {
		Texture texture = sheet.get(name);
		button.setTextureDown(texture);
		button.setTextureUp(texture);
	}

	@Override
	public void loadState(Bundle state) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		// Refreshes every texture from the DataStore when the game resumes.
		assignTextures();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when it closes the about window. Otherwise it releases the
		// GameDataHelper singleton and returns false, leaving the back press unhandled here.
		if (window.getVisible() && window.getTexture() == aboutWindow) {
			hideWindows();
			return true;
		} else {
			GameDataHelper.releaseInstance();
			return false;
		}
	}

	@Override
	public void render(GL10 gl) {
		world.render(gl);
		title.render(gl);
		startButton.render(gl);
		aboutButton.render(gl);
		moreButton.render(gl);
		settingsButton.render(gl);
		
		// The window is drawn over the menu buttons, with the email and blog buttons on top of it;
		// the sound button is drawn last and stays visible.
		window.render(gl);
		blogButton.render(gl);
		emailButton.render(gl);
		
		soundButton.render(gl);
	}

	@Override
	public void saveState(Bundle state) {
		
	}

	@Override
	public void update(double timeDelta) {
		
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// With the about window open, only its email and blog buttons respond; the sound button
		// responds in both states.
		if (window.getVisible() && window.getTexture() == aboutWindow) {
			emailButton.handleTouch(event);
			blogButton.handleTouch(event);
		} else {
			startButton.handleTouch(event);
			moreButton.handleTouch(event);
			aboutButton.handleTouch(event);
			settingsButton.handleTouch(event);
		}
		soundButton.handleTouch(event);
	}

}
