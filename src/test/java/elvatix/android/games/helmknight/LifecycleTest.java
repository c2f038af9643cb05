/*
 * Covers what must survive the activity lifecycle: reloading GL resources and music after pause
 * and resume, and restoring scene, settings and game state after the activity is recreated. It
 * also checks that uncaught exceptions are passed on, that progress files are read and extended,
 * and that backing out of the main menu stops the update thread and clears every singleton. These
 * tests drive the activity through GameTestSupport's controller and check the results through
 * DataStore, SoundManager and private fields.
 */
package elvatix.android.games.helmknight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends GameTestSupport {

	@Test
	public void pauseAndResumeReloadTexturesAndMusic() {
		Game game = startLevel(1);
		SpriteSheet oldSheet = (SpriteSheet) DataStore.getInstance().getObject("ObjectsSheet");
		// Pausing the activity pauses the game and stops the music.
		controller.pause();
		assertTrue(game.getPaused());
		assertFalse(SoundManager.getInstance().isBGMPlaying());

		// After resume, the sheet under ObjectsSheet is a new object, and the HUD, the buttons and
		// the world's tile atlas must all point at the reloaded textures, not the old ones.
		controller.resume();
		findView();
		frames(1);
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject("ObjectsSheet");
		assertNotSame(oldSheet, sheet);
		assertSame(sheet.get("heart.png"), ((GraphicObject[]) field(game, "hearts"))[0].getTexture());
		assertSame(sheet.get("quit_button.png"), ((GraphicObject) field(scene(), "quitButton")).getTexture());
		TextureAtlas tiles = field(field(game, "world"), "tileAtlas");
		assertSame(DataStore.getInstance().getObject("TilesetTexture"), tiles.getTexture());
		assertTrue(SoundManager.getInstance().isBGMPlaying());
	}

	@Test
	public void recreateBringsBackSceneStateStoreAndSound() {
		frames(2);
		// On the main menu this turns sound off, opens settings and picks tilt control; all three
		// must still hold after recreate.
		tap(450, 30);
		tap(240, 160);
		tap(240, 210);
		recreate();
		assertTrue(scene() instanceof SettingsScene);
		assertEquals(SettingsScene.CONTROL_TILT, ((GameMenu) field(scene(), "controlsMenu")).getSelectedIndex());
		assertFalse(SoundManager.getInstance().getBGMEnabled());

		activity.onBackPressed();
		Game game = startLevel(3);
		tap(450, 30);
		assertTrue(SoundManager.getInstance().isBGMPlaying());
		walkRightTo(game, 250, 100);
		float x = player(game).getTranslate().x;
		int enemies = ((List<?>) field(game, "enemies")).size();
		// Recreating mid-level must bring back the same level, the player within 1 unit of where
		// it was, and the same number of enemies, with the game paused and the music playing.
		recreate();
		Game restored = field(scene(), "game");
		assertEquals(3, (int) field(restored, "levelNumber"));
		assertEquals(x, player(restored).getTranslate().x, 1);
		assertEquals(enemies, ((List<?>) field(restored, "enemies")).size());
		assertTrue(restored.getPaused());
		assertTrue(SoundManager.getInstance().isBGMPlaying());
		// (240, 130) continues the paused game.
		tap(240, 130);
		frames(5);
		assertFalse(restored.getPaused());
	}

	@Test
	public void uncaughtExceptionsReachThePreviousHandler() {
		final List<Throwable> caught = new java.util.ArrayList<Throwable>();
		// The test's handler is set before recreate, so whatever handler the activity installs
		// must forward the crash to it exactly once. The finally block restores the default.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> caught.add(ex));
		try {
			recreate();
			RuntimeException crash = new RuntimeException("update thread");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), caught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void progressFilesAreWrittenExtendedAndDeleted() throws Exception {
		frames(1);
		GameDataHelper data = GameDataHelper.getInstance();
		// A first run writes all three data files.
		assertTrue(data.isFirstRun());
		List<String> files = Arrays.asList(activity.fileList());
		assertTrue(files.containsAll(Arrays.asList(GameDataHelper.LEVEL_DATA_FILE, GameDataHelper.PLAYER_DATA_FILE,
				GameDataHelper.SETTINGS_DATA_FILE)));

		// The level file holds a count of 12 and then two booleans per level; only entry 5 has its
		// second boolean false. Levels 4 and 11 come back completed and level 5 does not, so that
		// boolean is the completed flag.
		DataOutputStream out = new DataOutputStream(activity.openFileOutput(GameDataHelper.LEVEL_DATA_FILE, 0));
		out.writeInt(12);
		for (int i = 0; i < 12; i++) {
			out.writeBoolean(true);
			out.writeBoolean(i != 5);
		}
		out.close();
		GameDataHelper.releaseInstance();
		data = GameDataHelper.getInstance();
		data.initialize();
		assertFalse(data.isFirstRun());
		assertTrue(data.getLevelData(4).completed);
		assertFalse(data.getLevelData(5).completed);
		assertTrue(data.getLevelData(11).completed);
		// Entries 12 to 14 are not in the file: level 12 is unlocked because 11 is completed, and
		// 13 and 14 stay locked.
		assertTrue(data.getLevelData(12).unlocked);
		assertFalse(data.getLevelData(13).unlocked);
		assertFalse(data.getLevelData(14).unlocked);

		// Deleting game data removes progress but keeps the settings file.
		data.deleteGameData();
		assertArrayEquals(new String[] { GameDataHelper.SETTINGS_DATA_FILE }, activity.fileList());
	}

	@Test
	public void backFromMainMenuLeavesAndReleasesEverything() throws Exception {
		frames(1);
		// The update thread is taken before Back, because destroy ends it and it gets 2 seconds to
		// finish.
		Thread loop = field(view, "gameThread");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		loop.join(2000);
		assertFalse(loop.isAlive());
		for (Class<?> singleton : new Class<?>[] { SceneManager.class, DataStore.class, SoundManager.class,
				ResourceManager.class, InputManager.class, TweenManager.class, GameDataHelper.class }) {
			java.lang.reflect.Field instance = null;
			// Each singleton's instance is found as a static field of the class's own type, and it
			// must be null after destroy.
			for (java.lang.reflect.Field f : singleton.getDeclaredFields())
				if (f.getType() == singleton)
					instance = f;
			instance.setAccessible(true);
			assertNull(singleton.getSimpleName(), instance.get(null));
		}
	}
}
