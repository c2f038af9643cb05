/*
 * Checks that, after frames(3), the shown scene is a MainScene whose title and buttons all have
 * textures, with background music playing and exactly one launch counted.
 */
package elvatix.android.games.helmknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {

	@Test
	public void startShowsMainMenuWithTexturesAndMusic() throws Exception {
		frames(3);
		Scene scene = scene();
		System.out.println("Scene shown: " + scene.getClass().getSimpleName());
		assertTrue(scene instanceof MainScene);
		for (String name : new String[] { "title", "startButton", "settingsButton", "aboutButton", "moreButton", "soundButton" }) {
			// Reads private fields by reflection, so a renamed or removed field throws
			// NoSuchFieldException and fails the test.
			java.lang.reflect.Field field = MainScene.class.getDeclaredField(name);
			field.setAccessible(true);
			assertNotNull(name, ((GraphicObject) field.get(scene)).getTexture());
		}
		assertTrue(SoundManager.getInstance().isBGMPlaying());
		// The default of 0 makes a missing count fail, as does any count other than one.
		assertEquals(1, activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
	}
}
