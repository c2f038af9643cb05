/*
 * Plays through whole features by sending touches at points of the 480x320 game space and stepping
 * frames, the way a player would. Button positions are fixed points such as the attack button at
 * (430, 255), the jump button at (350, 275) and the pad's right side at (100, 255). Game state is
 * read through field(). Tests cover walking, jumping and fighting, the touch pad's finger
 * tracking, level completion and saving, death and checkpoint restart, pausing, and the two
 * bosses.
 */
package elvatix.android.games.helmknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameTestSupport {

	@Test
	public void playLevelOneByTouch() {
		// Progress is reset and the fire spell unlocked and saved first, so the spell tap below
		// has a spell to cast.
		GameDataHelper.getInstance().initialize();
		GameDataHelper.getInstance().unlockSpell(GameDataHelper.PlayerData.SPELL_FIRE);
		GameDataHelper.getInstance().commitPlayerData();
		// Taps level select, closes the story window that opens with it, then taps the first
		// level's button.
		frames(2);
		tap(100, 160);
		activity.onBackPressed();
		tap(100, 210);
		assertTrue(scene() instanceof GameScene);
		Game game = field(scene(), "game");
		Player player = player(game);
		frames(10);
		float startX = player.getTranslate().x;
		// The HUD's first coin count, 0, stands where the digits go and at their size.
		GraphicObject zero = (GraphicObject) ((List<?>) field(field(game, "coinsSprite"), "sprites")).get(0);
		// The first HUD digit must sit at x 310 and be 18 units tall.
		assertEquals(310, zero.getTranslate().x, 0);
		assertEquals(18, zero.getScale().y, 0);

		// Walking right for up to 100 frames, past x 300, picks up the level's first three coins.
		walkRightTo(game, 300, 100);
		assertTrue(player.getTranslate().x > startX + 200);
		assertEquals(3, player.getCoinsCollected());
		List<?> coinDigits = field(field(game, "coinsSprite"), "sprites");
		assertNotNull(((GraphicObject) coinDigits.get(0)).getTexture());

		float groundY = player.getTranslate().y;
		// A jump must lift the player more than 40 units within 8 frames and land back on the same
		// ground, within 1 unit, after 40 more.
		tap(350, 275);
		frames(8);
		assertTrue(player.getTranslate().y < groundY - 40);
		frames(40);
		assertEquals(groundY, player.getTranslate().y, 1);

		// One cast creates one projectile and spends one magic point.
		tap(430, 185);
		List<Projectile> projectiles = field(game, "projectiles");
		assertEquals(1, projectiles.size());
		assertEquals(player.getMaxMagicPoints() - 1, player.getMagicPoints());
		frames(10);

		List<Enemy> enemies = field(game, "enemies");
		// Each round walks to 55 units left of the first remaining enemy, attacks and waits 8
		// frames; 40 rounds are the limit for clearing every enemy.
		for (int i = 0; i < 40 && !enemies.isEmpty(); i++) {
			walkRightTo(game, enemies.get(0).getTranslate().x - 55, 60);
			tap(430, 255);
			frames(8);
		}
		assertTrue(enemies.isEmpty());
		assertTrue(player.getHitPoints() > 0);

		// The blue potion at column 12 gives the spent magic point back, and the HUD shows it.
		walkRightTo(game, 600, 100);
		assertEquals(player.getMaxMagicPoints(), player.getMagicPoints());
		GraphicObject[] orbs = field(game, "orbs");
		// The last orb stands for the highest magic point, so a first colour component of 1 shows
		// it is drawn as full again.
		assertEquals(1, orbs[player.getMaxMagicPoints() - 1].getColor()[0], 0);
	}

	/**
	 * Checks that the pad follows the finger that pressed it, not the first finger on the screen.
	 */
	@Test
	public void padFollowsItsOwnFingerAndSkipsDirectionsWithoutHandlers() {
		Game game = startLevel(1);
		Player player = player(game);
		// Up has no handler: pressing and lifting there does nothing.
		touch(MotionEvent.ACTION_DOWN, 65, 215);
		touch(MotionEvent.ACTION_UP, 65, 215);

		// A first finger rests away from the pad while a second walks right, then slides left.
		touch(MotionEvent.ACTION_DOWN, 240, 120);
		// The action code carries pointer index 1 in its index bits, so it is the second finger
		// that goes down, on the pad's right side.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { 240, 120 }, { 100, 255 } });
		frames(10);
		float x = player.getTranslate().x;
		// Only finger 1 moves, from x 100 to x 30, so the player walking left proves the pad
		// tracks that finger.
		twoFingers(MotionEvent.ACTION_MOVE, new float[][] { { 240, 120 }, { 30, 255 } });
		frames(10);
		assertTrue(player.getTranslate().x < x);
	}

	@Test
	public void bigCrystalCompletesLevelAndSavesProgress() {
		Game game = startLevel(1);
		GameDataHelper data = GameDataHelper.getInstance();
		int coinsBefore = data.getPlayerData().coinsCollected;
		// walkRightTo stops as soon as the level is complete, so 600 frames is only an upper bound
		// for reaching the big crystal.
		walkRightTo(game, 5000, 600);
		assertTrue(game.isLevelComplete());
		assertTrue(((GraphicObject) field(scene(), "nextLevelButton")).getVisible());

		// initialize reads the saved files again, so these checks prove that progress was written
		// out and is not only held in memory.
		data.initialize();
		// Level 1 is stored at index 0: it is completed, level 2 at index 1 is unlocked, and level
		// 3 stays locked.
		assertTrue(data.getLevelData(0).completed);
		assertTrue(data.getLevelData(1).unlocked);
		assertFalse(data.getLevelData(2).unlocked);
		assertEquals(coinsBefore + player(game).getCoinsCollected(), data.getPlayerData().coinsCollected);

		// (240, 130) is the next-level button, which starts level 2.
		tap(240, 130);
		assertEquals(2, (int) field(field(scene(), "game"), "levelNumber"));
	}

	@Test
	public void deathGivesGameOverAndCheckpointRestartPutsPlayerThere() {
		Game game = startLevel(2);
		Player player = player(game);
		// The player walks to x 585, then keeps walking right while a second finger taps jump, for
		// up to 100 frames, until past x 800 and the checkpoint.
		walkRightTo(game, 585, 200);
		touch(MotionEvent.ACTION_DOWN, 100, 255);
		tapWithSecondFinger(350, 275);
		for (int i = 0; i < 100 && player.getTranslate().x < 800; i++)
			frames(1);
		touch(MotionEvent.ACTION_UP, 100, 255);
		Checkpoint checkpoint = field(game, "lastCheckpoint");
		assertNotNull(checkpoint);
		assertTrue(checkpoint.isActivated());
		// Crystal 1 is marked as collected after the checkpoint was reached, so a restart must
		// drop it while crystal 0 stays.
		player.setCrystalCollected(1);

		// Holding the pad's left side for up to 150 frames must end in death and game over.
		touch(MotionEvent.ACTION_DOWN, 30, 255);
		for (int i = 0; i < 150 && !game.isGameOver(); i++)
			frames(1);
		touch(MotionEvent.ACTION_UP, 30, 255);
		assertTrue(player.isDead());
		assertTrue(game.isGameOver());
		assertTrue(((GraphicObject) field(scene(), "restartCheckpointButton")).getVisible());

		// The player is read again after the restart instead of reusing player, and must stand at
		// the checkpoint within 1 unit.
		tap(240, 130);
		Player restarted = player(game);
		assertFalse(game.isGameOver());
		assertFalse(restarted.isDead());
		assertEquals(checkpoint.getTranslate().x, restarted.getTranslate().x, 1);
		assertTrue(restarted.isCrystalCollected(0));
		assertFalse(restarted.isCrystalCollected(1));
		assertTrue(((Checkpoint) field(game, "lastCheckpoint")).isActivated());
	}

	@Test
	public void pauseContinueAndBack() {
		Game game = startLevel(1);
		Player player = player(game);
		// (400, 30) is the pause button, and (240, 130) continues.
		tap(400, 30);
		assertTrue(game.getPaused());
		float x = player.getTranslate().x;
		// While the game is paused, holding the pad for 20 frames leaves the player exactly where
		// it was.
		walkRightTo(game, 1000, 20);
		assertEquals(x, player.getTranslate().x, 0);
		tap(240, 130);
		assertFalse(game.getPaused());
		// Back toggles the pause in both directions; once the game is over, Back leaves for the
		// main menu.
		activity.onBackPressed();
		assertTrue(game.getPaused());
		activity.onBackPressed();
		assertFalse(game.getPaused());

		player.setHitPoints(0);
		frames(20);
		assertTrue(game.isGameOver());
		activity.onBackPressed();
		assertTrue(scene() instanceof MainScene);
	}

	@Test
	public void bossWakesDropsRocksAndItsDefeatOpensTheWalls() {
		Game game = startLevel(5);
		Player player = player(game);
		List<Enemy> enemies = field(game, "enemies");
		// The boss is the last enemy of level 5, and its wall blocks the way until the boss dies.
		Enemy boss = enemies.get(enemies.size() - 1);
		assertTrue(boss instanceof BigTribesmanWalker);
		List<GraphicObject> walls = field(game, "walls");
		float wallX = walls.get(0).getTranslate().x;
		assertTrue(game.pointInUnwalkable(wallX, 100));

		// Thirty frames with the player far away leave the boss asleep.
		frames(30);
		assertFalse((boolean) field(boss, "active"));
		player.setTranslate(boss.getTranslate().x - 300, player.getTranslate().y);
		List<Rock> rocks = field(game, "rocks");
		boolean rocksFell = false;
		// The player is put back 200 units left of the boss every 20 frames, so it stays close
		// enough to wake it; any frame with a rock in the list counts.
		for (int i = 0; i < 200; i++) {
			if (i % 20 == 0)
				player.setTranslate(boss.getTranslate().x - 200, player.getTranslate().y);
			frames(1);
			rocksFell |= !rocks.isEmpty();
		}
		assertTrue((boolean) field(boss, "active"));
		assertTrue(rocksFell);
		SoundManager sound = SoundManager.getInstance();
		Object[] players = field(sound, "mediaPlayerStore");
		// DataStore holds the index of the boss music under BGM_BOSS, and the player at that index
		// must be the one now playing.
		assertTrue(field(sound, "currentMediaPlayer") == players[(Integer) DataStore.getInstance().getObject(GameView.BGM_BOSS)]);

		player.setHitPoints(player.getMaxHitPoints());
		boss.setHitPoints(1);
		// With the boss at 1 hit point, each round reads the current player again, places it 60
		// units left of the boss facing it, attacks and waits 6 frames, for up to 40 rounds.
		for (int i = 0; i < 40 && enemies.contains(boss); i++) {
			Player current = player(game);
			current.setTranslate(boss.getTranslate().x - 60, boss.getTranslate().y + 22);
			current.setDirection(GameSprite.DIRECTION_RIGHT);
			tap(430, 255);
			frames(6);
		}
		// The boss's defeat removes every wall and clears the tile that blocked at wallX.
		assertFalse(enemies.contains(boss));
		assertTrue(walls.isEmpty());
		assertFalse(game.pointInUnwalkable(wallX, 100));
	}

	@Test
	public void swordMageBossCastsAgainOnEveryCast() {
		Game game = startLevel(15);
		List<Enemy> enemies = field(game, "enemies");
		BigTribesmanSwordMage boss = (BigTribesmanSwordMage) enemies.get(enemies.size() - 1);
		List<Projectile> projectiles = field(game, "projectiles");
		// The player stays at the start, out of the boss's range, so it makes no decisions of its own.
		for (int cast = 0; cast < 2; cast++) {
			projectiles.clear();
			boss.setCurrentState((Integer) field(boss, "castStateIndex"));
			boolean fired = false;
			for (int i = 0; i < 30; i++) {
				frames(1);
				fired |= !projectiles.isEmpty();
			}
			assertTrue(fired);
			assertEquals(boss.getStandStateIndex(), boss.getCurrentState());
		}
	}
}
