/*
 * Tests the menu scenes by tapping fixed points in the 480x320 game space. Intents the scenes
 * start are taken from the Robolectric application shadow. Settings writes are checked by reading
 * the settings file, and tilt control is checked by feeding shadow accelerometer events. Level
 * select is tested for its pages, help windows and button textures, and the shop for buying.
 * GameButton's touch handling is also exercised alone, outside any scene.
 */
package elvatix.android.games.helmknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MenusTest extends GameTestSupport {

	private Intent nextStarted() {
		// Removes and returns the next intent recorded as started, so each call sees only the
		// newest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private GraphicObject object(Object scene, String name) {
		return field(scene, name);
	}

	@Test
	public void mainMenuButtons() {
		frames(2);
		MainScene main = (MainScene) scene();
		// The about window opens, and the about button must not stay in its touched state
		// afterwards.
		tap(380, 160);
		GraphicObject window = object(main, "window");
		assertTrue(window.getVisible());
		assertFalse(((GameButton) object(main, "aboutButton")).isTouched());
		// The two buttons in the window each start an intent; Back then closes the window without
		// finishing the activity.
		tap(240, 213);
		assertTrue(nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
		tap(240, 258);
		assertEquals("http://blog.example/", nextStarted().getDataString());
		activity.onBackPressed();
		assertFalse(window.getVisible());
		assertFalse(activity.isFinishing());

		tap(240, 205);
		assertTrue(nextStarted().getDataString().startsWith("market://"));
		SoundManager sound = SoundManager.getInstance();
		// One tap on the sound button turns off both music and effects and stops the music, and a
		// second tap turns all three back on.
		tap(450, 30);
		assertFalse(sound.getBGMEnabled());
		assertFalse(sound.getSFXEnabled());
		assertFalse(sound.isBGMPlaying());
		tap(450, 30);
		assertTrue(sound.getBGMEnabled() && sound.getSFXEnabled() && sound.isBGMPlaying());

		tap(100, 160);
		assertTrue(scene() instanceof LevelSelectScene);
		// The first Back closes the story window that opens with level select, and the second
		// returns to the main menu.
		activity.onBackPressed();
		activity.onBackPressed();
		tap(240, 160);
		assertTrue(scene() instanceof SettingsScene);
		activity.onBackPressed();
		assertTrue(scene() instanceof MainScene);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonTouchRectTakesCornerAndSizeAndFollowsItsFinger() {
		final int[] clicks = new int[1];
		GameButton button = new GameButton();
		MainScene.initGameButton(button, 20, 20, new GameButton.ButtonHandler() {
			public void onButtonDown() { }
			public void onButtonUp() {
				clicks[0]++;
			}
		});
		// The touch rect spans x 200 to 280 and y 100 to 140, replacing the 20, 20 given at setup.
		// A press and release at (270, 130) clicks once, and one at (20, 20) does not.
		button.setTouchRect(200, 100, 80, 40);
		for (float[] at : new float[][] { { 270, 130 }, { 20, 20 } }) {
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				MotionEvent event = MotionEvent.obtain(0, 0, action,
						at[0] * GLDriverShadow.WIDTH / SceneManager.WIDTH, at[1] * GLDriverShadow.HEIGHT / SceneManager.HEIGHT, 0);
				button.handleTouch(event);
				event.recycle();
			}
		}
		assertEquals(1, clicks[0]);

		// Held by a second finger while the first rests elsewhere, it is released by sliding off.
		button.handleTouches(twoFingerEvent(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] { { 20, 20 }, { 270, 130 } }));
		button.handleTouches(twoFingerEvent(MotionEvent.ACTION_MOVE, new float[][] { { 20, 20 }, { 300, 200 } }));
		assertEquals(2, clicks[0]);
	}

	@Test
	public void tiltChosenInSettingsIsWrittenAndDrivesTheGame() throws Exception {
		frames(2);
		tap(240, 160);
		tap(240, 210);
		activity.onBackPressed();
		// Leaving settings writes the control choice as the first int of the settings file.
		DataInputStream in = new DataInputStream(activity.openFileInput(GameDataHelper.SETTINGS_DATA_FILE));
		assertEquals(SettingsScene.CONTROL_TILT, in.readInt());
		in.close();

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the level starts, so the game can register
		// InputManager as its listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Game game = startLevel(1);
		assertTrue(shadowOf(sensors).hasListener(InputManager.getInstance()));
		float x = player(game).getTranslate().x;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 7, 6 }).build());
		frames(10);
		// The reading 0, 7, 6 must walk the player right at fast speed for 10 frames, within 3
		// units.
		assertEquals(x + 10 * FRAME * Player.WALK_SPEED_FAST, player(game).getTranslate().x, 3);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, -2, 9 }).build());
		x = player(game).getTranslate().x;
		frames(10);
		float moved = x - player(game).getTranslate().x;
		// The reading 0, -2, 9 moves the player left, more slowly than medium speed would for the
		// same 10 frames.
		assertTrue(moved > 0 && moved < 10 * FRAME * Player.WALK_SPEED_MEDIUM);
		activity.onBackPressed();
		// Quitting the level must unregister the listener.
		tap(240, 230);
		assertFalse(shadowOf(sensors).hasListener(InputManager.getInstance()));
	}

	@Test
	public void levelSelectPagesLevelsHelpAndMessages() {
		frames(2);
		tap(100, 160);
		LevelSelectScene select = (LevelSelectScene) scene();
		GraphicObject window = object(select, "window");
		assertTrue(window.getVisible());
		SpriteSheet backgrounds = (SpriteSheet) DataStore.getInstance().getObject("BackgroundsSheet");
		assertSame(backgrounds.get("story_window1.png"), window.getTexture());
		// Three taps on next move through the story to the second instructions page, where next is
		// hidden; previous goes back one page.
		for (int i = 0; i < 3; i++)
			tap(375, 160);
		assertSame(backgrounds.get("instructions_window2.png"), window.getTexture());
		assertFalse(object(select, "nextButton").getVisible());
		tap(105, 160);
		assertSame(backgrounds.get("instructions_window1.png"), window.getTexture());
		activity.onBackPressed();
		assertFalse(window.getVisible());

		GameDataHelper data = GameDataHelper.getInstance();
		// Level 1 is set completed and level 2 unlocked, which the buttons show as complete,
		// unlocked and locked. The 42 coins appear as two digit sprites.
		data.setLevelData(0, true, true);
		data.setLevelData(1, false, true);
		data.changeCoinsCollectedBy(42);
		data.commitLevelData();
		data.commitPlayerData();
		// The flag makes level select open with the area-unlocked window on the next visit.
		LevelSelectScene.showNewAreaUnlockedMessage = true;
		activity.onBackPressed();
		tap(100, 160);
		select = (LevelSelectScene) scene();
		window = object(select, "window");
		assertSame(DataStore.getInstance().getObject("AreaUnlockedWindow"), window.getTexture());
		assertTrue(window.getVisible());
		activity.onBackPressed();
		GameButton[] levels = field(select, "levelButtons");
		SpriteSheet objects = (SpriteSheet) DataStore.getInstance().getObject("ObjectsSheet");
		assertSame(objects.get("level_complete_button.png"), levels[0].getTexture());
		assertSame(objects.get("level_unlocked_button.png"), levels[1].getTexture());
		assertSame(objects.get("level_locked_button.png"), levels[2].getTexture());
		assertEquals(2, ((java.util.List<?>) field(field(select, "coinsCollectedSprite"), "sprites")).size());

		// Tapping the locked third level keeps the scene.
		tap(240, 210);
		assertSame(select, scene());
		// The second page's first level is locked; back on page 0, the second button starts level
		// 2.
		tap(450, 160);
		assertEquals(1, (int) field(select, "pageNumber"));
		assertSame(objects.get("level_locked_button.png"), levels[0].getTexture());
		tap(30, 160);
		assertEquals(0, (int) field(select, "pageNumber"));
		tap(170, 210);
		assertTrue(scene() instanceof GameScene);
		assertEquals(2, (int) field(field(scene(), "game"), "levelNumber"));

		activity.onBackPressed();
		// Quitting the game returns to level select without reopening its window, and (75, 145)
		// there opens the shop.
		tap(240, 230);
		assertFalse(object(scene(), "window").getVisible());
		tap(75, 145);
		assertTrue(scene() instanceof ShopScene);
	}

	@Test
	public void shopBuysWithEnoughCoinsOnly() {
		frames(2);
		GameDataHelper data = GameDataHelper.getInstance();
		data.changeCoinsCollectedBy(150);
		data.commitPlayerData();
		tap(100, 160);
		activity.onBackPressed();
		tap(75, 145);
		assertTrue(scene() instanceof ShopScene);

		// Buying at (400, 100) with 150 coins leaves 50 and unlocks fire. A second tap there
		// leaves 50 coins and snow still locked; initialize rereads the file, so both checks see
		// saved data.
		tap(400, 100);
		data.initialize();
		assertEquals(50, data.getPlayerData().coinsCollected);
		assertTrue(data.getPlayerData().spellUnlocked[GameDataHelper.PlayerData.SPELL_FIRE]);
		tap(400, 100);
		data.initialize();
		assertEquals(50, data.getPlayerData().coinsCollected);
		assertFalse(data.getPlayerData().spellUnlocked[GameDataHelper.PlayerData.SPELL_SNOW]);

		activity.onBackPressed();
		assertTrue(scene() instanceof LevelSelectScene);
	}
}
