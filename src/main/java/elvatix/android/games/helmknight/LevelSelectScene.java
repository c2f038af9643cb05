/*
 * Draws a level-selection screen that pages through three worlds, with five level buttons per page
 * whose look and clickability come from the saved level data in GameDataHelper. init lays out
 * every widget, wires the button handlers, opens the page holding the first uncompleted level and
 * loads all textures. It then may show one overlay window, chosen from static flags that it clears
 * right away. The overlay reuses one GraphicObject for story and instructions pages, the game-end
 * message and the area-unlocked message. While the overlay is visible, touches reach only its page
 * arrows; otherwise they reach the shop, world arrows and level buttons, and the help button
 * always gets them.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class LevelSelectScene implements Scene, InputManager.TouchHandler {
	
	/**
	 * Side length of each level button; half of it is used to place the level number above the
	 * button.
	 */
	public static final float LEVEL_BUTTON_SCALE = 40f;
	public static final float LEVEL_BUTTON_SCALE_BY_2 = LEVEL_BUTTON_SCALE / 2.0f;
	
	/**
	 * Read once in init to decide which overlay to open, then reset to false so it shows only for
	 * this scene instance.
	 */
	public static boolean showGameEndMessage;
	public static boolean showNewAreaUnlockedMessage;
	public static boolean showHelpMessage;
	
	private GraphicObject window;
	private GameButton shopButton;
	private GraphicObject selectLevelDesc = new GraphicObject();
	private Texture gameEndWindow;
	private Texture areaUnlockedWindow;
	private GameButton helpButton = new GameButton();
	
	private GraphicObject coinIcon;
	private NumberSprite coinsCollectedSprite;
	
	private GameButton nextButton, previousButton;
	private GraphicObject shopDesc;
	
	private GameButton nextPage;
	private GameButton prevPage;
	
	/**
	 * Overlay pages: indexes 0 and 1 hold story windows and 2 and 3 hold instructions windows, so
	 * instruction paging runs over 0 to 3.
	 */
	private Texture [] windowTextures;
	
	private LevelButton [] levelButtons;
	/**
	 * One World per page; turnToPage uses pageNumber to index this array, so pageNumber must stay
	 * below TOTAL_WORLDS.
	 */
	private World [] worlds = new World [TOTAL_WORLDS];
	private static void initWorldObject(World world, String bgKey, int tmxId) {
		world.setBackgroundKey(bgKey);
		world.init(tmxId);
	}
	/**
	 * Maps a 1-based level number to its saved data at index levelNumber - 1 and derives the
	 * button state: locked unless the level is unlocked, and completed only if it is both unlocked
	 * and completed. Textures are reassigned each time so that a button reused on another page
	 * shows the new state.
	 */
	private static void setLevelButton(LevelButton button, int levelNumber) {
		GameDataHelper.LevelData data = GameDataHelper.getInstance().getLevelData(levelNumber - 1);
		
		int state = LevelButton.STATE_LOCKED;
		if (data.unlocked) {
			if (data.completed)
				state = LevelButton.STATE_COMPLETED;
			else
				state = LevelButton.STATE_UNLOCKED;
		} 
		
		button.setState(state);
		button.setLevelNumber(levelNumber);
		button.assignTextures();
	}
	/**
	 * Positions the button after setLevelButton; LevelButton.setTranslate also places the number
	 * sprite, so the position must be set here rather than on the base class.
	 */
	private static void initLevelButton(LevelButton button, int levelNumber, float x, float y) {
		setLevelButton(button, levelNumber);
		button.setTranslate(x, y);
		button.setScale(LEVEL_BUTTON_SCALE, LEVEL_BUTTON_SCALE);
		button.init();
	}
	
	private World currentWorld;
	
	private static final int TOTAL_LEVEL_BUTTONS = 5;
	private static final int TOTAL_WORLDS = 3;
	
	/**
	 * Index of the world page on screen, from 0 to TOTAL_WORLDS - 1.
	 */
	private int pageNumber;
	/**
	 * Index into windowTextures for the overlay, kept in the range 0 to 3 by the arrow handlers.
	 */
	private int instructionsPageNumber;
	
	public LevelSelectScene() {
		for (int i = 0; i < TOTAL_WORLDS; i++) worlds[i] = new World();
		levelButtons = new LevelButton [TOTAL_LEVEL_BUTTONS];
		for (int i = 0; i < TOTAL_LEVEL_BUTTONS; i++) {
			levelButtons[i] = new LevelButton();
		}
		prevPage = new GameButton();
		nextPage = new GameButton();
		shopDesc = new GraphicObject();
		shopButton = new GameButton();
		window = new GraphicObject();
		previousButton = new GameButton();
		nextButton = new GameButton();
		windowTextures = new Texture [4];
		coinIcon = new GraphicObject();
		coinsCollectedSprite = new NumberSprite();
	}
	
	@Override
	public void cleanup() {
		
	}
	
	@Override
	public void init() {
		initWorldObject(worlds[0], "background_plains.png", R.raw.plains_tmx);
		initWorldObject(worlds[1], "background_desert.png", R.raw.desert_tmx);
		initWorldObject(worlds[2], "background_hills.png", R.raw.hills_tmx);
		
		window.setScale(320, 250);
		window.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
		
		float x = 100;
		// Lays the five buttons out 70 apart, with x values of 100, 170, 240, 310 and 380, all at
		// y 210.
		for (int i = 0; i < TOTAL_LEVEL_BUTTONS; i++, x += 70) {
			initLevelButton(levelButtons[i], i + 1, x, 210);
		}
		
		selectLevelDesc.setScale(250, 60);
		selectLevelDesc.setTranslate(240, 35);
		
		shopDesc.setScale(64, 32);
		shopDesc.setTranslate(75, 110);
		
		shopButton.setScale(40, 40);
		shopButton.setTranslate(75, 145);
		shopButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				SceneManager.getInstance().replaceScene(new ShopScene());
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		prevPage.setScale(35, 35);
		prevPage.setTranslate(30, 160);
		prevPage.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				// Bounds check so the page never drops below 0; the arrow is also hidden on the
				// first page.
				if (pageNumber > 0) {
					turnToPage(pageNumber - 1);
				}
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		nextPage.setScale(35, 35);
		nextPage.setTranslate(450, 160);
		nextPage.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				if (pageNumber < TOTAL_WORLDS - 1) {
					turnToPage(pageNumber + 1);
				}
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		helpButton.setScale(30, 30);
		helpButton.setTranslate(50, 35);
		helpButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				// Toggles the overlay, so the help button closes whatever window is open,
				// including the game-end and area-unlocked windows.
				if (window.getVisible())
					hideWindow();
				else
					showHelpWindow();
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		nextButton.setTranslate(375, 160);
		nextButton.setScale(30, 30);
		nextButton.setVisible(false);
		nextButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				if (instructionsPageNumber < 3) {
					turnToInstructionsPage(instructionsPageNumber + 1);
				}
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		previousButton.setTranslate(105, 160);
		previousButton.setScale(30, 30);
		previousButton.setVisible(false);
		previousButton.setHandler(new GameButton.ButtonHandler() {
			
			@Override
			public void onButtonUp() {
				if (instructionsPageNumber > 0) {
					turnToInstructionsPage(instructionsPageNumber - 1);
				}
			}
			
			@Override
			public void onButtonDown() {
				
			}
		});
		
		coinIcon.setScale(30, 30);
		coinIcon.setTranslate(380, 35);
		
		GameDataHelper gameDataHelper = GameDataHelper.getInstance();
		GameDataHelper.PlayerData playerData = gameDataHelper.getPlayerData();
		
		coinsCollectedSprite.setNumber(playerData.coinsCollected);
		coinsCollectedSprite.setDigitScale(13, 18);
		coinsCollectedSprite.setFirstDigitLocation(408, 35);
		
		// find the first level that is not completed yet
		int counter = -1;
		// Advances past completed levels and stops at the first uncompleted one or at the last
		// level. For example, if levels 0 to 6 are completed and 7 is not, counter ends at 7 and
		// page 7 / 5 = 1 opens. The resulting page must be a valid index into worlds.
		do {
			counter++;
		} while (gameDataHelper.getLevelData(counter).completed &&
				 counter < GameDataHelper.TOTAL_LEVELS - 1);
		
		
		turnToPage(counter / TOTAL_LEVEL_BUTTONS);
		
		assignTextures();
		
		// Hides the overlay and its arrows before any message is chosen, and restores the world
		// arrows for the current page.
		hideWindow();
		
		// At most one message is shown, with the game end taking priority, then the area unlock,
		// then help.
		if (showGameEndMessage) {
			showGameEndWindow();
		} else if (showNewAreaUnlockedMessage) {
			showAreaUnlock();
		} else if (showHelpMessage) {
			showHelpWindow();
		}
		
		showNewAreaUnlockedMessage = showHelpMessage = showGameEndMessage = false;
		
		InputManager.getInstance().setTouchHandler(this);
	}
	
	private void showHelpWindow() {
		// The texture set here is replaced straight away by turnToInstructionsPage(0).
		window.setTexture(windowTextures[pageNumber]);
		window.setVisible(true);
		nextPage.setVisible(false);
		prevPage.setVisible(false);
		// Called after the window is made visible, because turnToInstructionsPage shows the
		// overlay arrows only while the window is visible.
		turnToInstructionsPage(0);
	}
	
	private void showAreaUnlock() {
		window.setTexture(areaUnlockedWindow);
		window.setVisible(true);
	}
	
	private void showGameEndWindow() {
		window.setTexture(gameEndWindow);
		window.setVisible(true);
	}
	
	private void hideWindow() {
		window.setVisible(false);
		nextButton.setVisible(false);
		previousButton.setVisible(false);
		// Turning to the same page again makes the world arrows visible again, since
		// showHelpWindow hid them, and it refreshes the level buttons' states.
		turnToPage(pageNumber);
	}
	
	private void turnToInstructionsPage(int instructionsPageNumber) {
		this.instructionsPageNumber = instructionsPageNumber;
		window.setTexture(windowTextures[instructionsPageNumber]);
		boolean visible = window.getVisible();
		// The previous arrow is hidden on page 0 and the next arrow on page 3. Both stay hidden
		// whenever the window itself is hidden.
		previousButton.setVisible(!(instructionsPageNumber == 0) && visible);
		nextButton.setVisible(!(instructionsPageNumber == 3) && visible);
	}

	/**
	 * Looks up every texture from the DataStore sprite sheets; it must run after the worlds and
	 * buttons are initialised, because World.assignTextures needs its background key.
	 */
	private void assignTextures() {
		
		worlds[0].assignTextures();
		worlds[1].assignTextures();
		worlds[2].assignTextures();
		
		for (int i = 0; i < TOTAL_LEVEL_BUTTONS; i++) levelButtons[i].assignTextures();
		
		DataStore dataStore = DataStore.getInstance();
		SpriteSheet objectsSheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		
		Texture nextTexture = objectsSheet.get("next_button.png");
		Texture prevTexture = objectsSheet.get("prev_button.png");
		Texture helpTexture = objectsSheet.get("help_button.png");
		
		helpButton.setTextureUp(helpTexture);
		helpButton.setTextureDown(helpTexture);
		
		nextButton.setTextureUp(nextTexture);
		nextButton.setTextureDown(nextTexture);
		previousButton.setTextureUp(prevTexture);
		previousButton.setTextureDown(prevTexture);
		
		Texture completeTexture = objectsSheet.get("level_complete_button.png");
		// The shop button reuses the completed-level texture.
		shopButton.setTextureUp(completeTexture);
		shopButton.setTextureDown(completeTexture);

		selectLevelDesc.setTexture(objectsSheet.get("select_level_desc.png"));
		shopDesc.setTexture(objectsSheet.get("shop_desc.png"));
		
		prevPage.setTextureDown(prevTexture);
		prevPage.setTextureUp(prevTexture);
		
		nextPage.setTextureDown(nextTexture);
		nextPage.setTextureUp(nextTexture);
		
		coinIcon.setTexture(objectsSheet.get("small_coin.png"));

		SpriteSheet backgroundsSheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_BACKGROUNDS);
		windowTextures[0] = backgroundsSheet.get("story_window1.png");
		windowTextures[1] = backgroundsSheet.get("story_window2.png");
		windowTextures[2] = backgroundsSheet.get("instructions_window1.png");
		windowTextures[3] = backgroundsSheet.get("instructions_window2.png");
		gameEndWindow = backgroundsSheet.get("congratulations_window.png");
		areaUnlockedWindow = (Texture) dataStore.getObject(GameRenderer.TEXTURE_KEY_AREA_UNLOCKED_WINDOW);
	}
	
	private void turnToPage(int pageNumber) {
		this.pageNumber = pageNumber;
		currentWorld = worlds[pageNumber];
		// First level shown on the page, as a 1-based number; for example, page 2 shows levels 11
		// to 15.
		int firstLevel = pageNumber * TOTAL_LEVEL_BUTTONS + 1;
		for (int i = 0; i < TOTAL_LEVEL_BUTTONS; i++) {
			setLevelButton(levelButtons[i], firstLevel + i);
		}
		prevPage.setVisible(pageNumber > 0);
		nextPage.setVisible(pageNumber < TOTAL_WORLDS - 1);
	}

	@Override
	public void loadState(Bundle state) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes any open overlay; it returns true in both cases, so the press is
		// always consumed here.
		if (window.getVisible())
			hideWindow();
		else
			SceneManager.getInstance().replaceScene(new MainScene());
		return true;
	}

	@Override
	public void render(GL10 gl) {
		if (currentWorld != null) {
			currentWorld.render(gl);
		}
		selectLevelDesc.render(gl);
		shopButton.render(gl);
		shopDesc.render(gl);
		for (int i = 0; i < TOTAL_LEVEL_BUTTONS; i++) {
			levelButtons[i].render(gl);
		}
		coinIcon.render(gl);
		coinsCollectedSprite.render(gl);
		nextPage.render(gl);
		prevPage.render(gl);
		window.render(gl);
		nextButton.render(gl);
		previousButton.render(gl);
		helpButton.render(gl);
	}
	
	@Override
	public void saveState(Bundle state) {
		
	}

	@Override
	public void update(double timeDelta) {
		
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// While the overlay is open, the menu buttons underneath get no touches, so a tap on the
		// window cannot start a level or change the page.
		if (window.getVisible()) {
			nextButton.handleTouch(event);
			previousButton.handleTouch(event);
		} else {
			shopButton.handleTouch(event);
			prevPage.handleTouch(event);
			nextPage.handleTouch(event);
			for (int i = 0; i < TOTAL_LEVEL_BUTTONS; i++) {
				levelButtons[i].handleTouch(event);
			}
		}
		helpButton.handleTouch(event);
	}
	
	/**
	 * Holds the tile map and two full-screen background layers for one area. It is shared with
	 * MainScene for its backdrop. Call setBackgroundKey and init before assignTextures, and call
	 * assignTextures before render.
	 */
	public static class World {
		
		private TMXLoader loader = new TMXLoader();
		private TextureAtlas tileAtlas = new TextureAtlas();
		
		/**
		 * Index 0 is the shared sky, and index 1 is the area-specific front layer named by
		 * frontLayerKey.
		 */
		private GraphicObject [] backgrounds = new GraphicObject [2];
		
		private String frontLayerKey;
		
		public World() {
			backgrounds[0] = new GraphicObject();
			backgrounds[1] = new GraphicObject();
		}
		
		public void init(int tmxId) {
			ResourceManager resourceManager = ResourceManager.getInstance();
			InputStream tmxStream = resourceManager.getRawResource(tmxId);
			// The map must be read before the row, column and tile queries below, which report on
			// the data just loaded.
			loader.readFromBinaryStream(new DataInputStream(tmxStream));
			
			tileAtlas.setTextureName(GameRenderer.TEXTURE_KEY_TILESET);
			// The tileset is 9 rows by 13 columns, so the tile numbers below are converted with 13
			// as the row width.
			tileAtlas.setTotalRowsAndColumns(9, 13);
			
			int totalRows = loader.getTotalRows();
			int totalColumns = loader.getTotalColumns();
			int [][][] tileData = loader.getTileData();
			
			for (int i = 0; i < totalRows; i++) {
				float y = 45 * i;
				for (int j = 0; j < totalColumns; j++) {
					// Only the first layer of the tile data is used.
					int tileNumber = tileData[0][i][j];
					// -1 marks an empty tile
					if (tileNumber != -1) {
						TextureAtlasStaticObject object = new TextureAtlasStaticObject();
						// Converts the tile number to a tileset row and column; for example, tile
						// 29 is row 29 / 13 = 2, column 29 % 13 = 3.
						object.setTextureAt(
								tileNumber / 13, 
								tileNumber % 13);
						// Tiles are 45 units square, and the quad is placed by its centre; for
						// example, column 2 and row 1 give a centre at (112, 67).
						object.setQuad(45 * j + 22, 
								22 + y, 45, 45);
						tileAtlas.addObject(object);
					}
				}
			}
			
			// The buffers are built once, after every tile object has been added.
			tileAtlas.buildBuffers();
			
			initBackground(backgrounds[0]);
			initBackground(backgrounds[1]);
		}
		
		public void setBackgroundKey(String frontLayerKey) {
			this.frontLayerKey = frontLayerKey;
		}
		
		private static void initBackground(GraphicObject backgroundObject) {
			backgroundObject.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
			backgroundObject.setScale(SceneManager.WIDTH, SceneManager.HEIGHT);
		}
		
		/**
		 * Textures are assigned apart from init, so this can be called again to refresh them
		 * without rereading the map.
		 */
		public void assignTextures() {
			tileAtlas.assignTexture();
			DataStore dataStore = DataStore.getInstance();
			SpriteSheet backgroundsSheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_BACKGROUNDS);
			backgrounds[0].setTexture(backgroundsSheet.get("background_sky.png"));
			backgrounds[1].setTexture(backgroundsSheet.get(frontLayerKey));
		}
		
		public TMXLoader getLoader() {
			return loader;
		}
		
		public void render(GL10 gl) {
			renderBackgrounds(gl);
			renderTiles(gl);
		}
		
		/**
		 * The backdrop stays fixed on screen while the tiles can be drawn under a camera.
		 */
		public void renderBackgrounds(GL10 gl) {
			backgrounds[0].render(gl);
			backgrounds[1].render(gl);
		}
		
		public void renderTiles(GL10 gl) {
			tileAtlas.render(gl);
		}
	}
	
	/**
	 * A level button that shows its 1-based number above itself and ignores touches while locked.
	 * Its state and number are set again each time the page changes.
	 */
	private static class LevelButton extends GameButton {
		
		public static final int 
			STATE_LOCKED = 0,
			STATE_UNLOCKED = 1,
			STATE_COMPLETED = 2;
		
		private NumberSprite levelNumberSprite;
		private int levelNumber;
		private int state; 

		public LevelButton() {
			levelNumberSprite = new NumberSprite();
		}
		
		public void setLevelNumber(int levelNumber) {
			this.levelNumber = levelNumber;
			levelNumberSprite.setNumber(levelNumber);
		}
		
		public void setTranslate(float x, float y) {
			super.setTranslate(x, y);
			// Places the number 30 units above the button centre (half of the 40 size plus 10); a
			// button at y 210 puts its digits at y 180.
			levelNumberSprite.setFirstDigitLocation(x, y - LEVEL_BUTTON_SCALE_BY_2 - 10);
		}
		
		public void setTranslate(Vector2 vector) {
			super.setTranslate(vector);
			levelNumberSprite.setFirstDigitLocation(vector.x, vector.y - LEVEL_BUTTON_SCALE_BY_2 - 10);
		}
		
		public void init() {
			levelNumberSprite.setDigitScale(13, 18);
			setHandler(new ButtonHandler() {
				
				@Override
				public void onButtonUp() {
					// Passes the chosen level to the next scene through the shared DataStore
					// bundle before replacing the scene.
					DataStore.getInstance().getBundle().putInt("LevelNumber", levelNumber);
					SceneManager.getInstance().replaceScene(new GameScene());
				}
				
				@Override
				public void onButtonDown() {
					
				}
			});
		}
		
		public void setState(int state) {
			this.state = state;
		}
		
		/**
		 * Chooses the texture from the state last set, so setState must come before this call; any
		 * state other than completed or locked uses the unlocked texture.
		 */
		public void assignTextures() {
			DataStore dataStore = DataStore.getInstance();
			SpriteSheet objectsSheet = (SpriteSheet) dataStore.getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
			
			Texture texture = null;
			
			if (state == STATE_COMPLETED) {
				texture = objectsSheet.get("level_complete_button.png");
			} else if (state == STATE_LOCKED){
				texture = objectsSheet.get("level_locked_button.png");
			} else {
				texture = objectsSheet.get("level_unlocked_button.png");
			}
			setTextureUp(texture);
			setTextureDown(texture);
		}
		
		@Override
		public void handleTouch(MotionEvent event) {
			// Locked buttons drop the event entirely, so they never fire their handler.
			if (state == STATE_LOCKED) return;
			super.handleTouch(event);
		}
		
		@Override
		public void render(GL10 gl) {
			super.render(gl);
			levelNumberSprite.render(gl);
		}
		
	}
	
}
