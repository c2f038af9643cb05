/*
 * Checks rules that Game decides on the shipped levels: tile collision, contact between sprites,
 * the plant's attack timing, and what level completion records. Each test starts a level through
 * GameTestSupport, which steps ten frames so the level's sprites exist and have settled. Sprites
 * are then moved directly, frames are stepped at a fixed length, and private state is read through
 * field(). Results depend only on those fixed steps, so the same input always gives the same
 * outcome.
 */
package elvatix.android.games.helmknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules Game decides, on the shipped levels. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends GameTestSupport {

	@Test
	public void tilesBlockAndSetWalkables() {
		Game game = startLevel(1);
		Player player = player(game);
		// Level 1's layout puts y 300 inside solid tiles and y 200 in open air; a negative x also
		// counts as unwalkable, so the left edge of the level blocks like a wall.
		assertTrue(game.pointInUnwalkable(100, 300));
		assertFalse(game.pointInUnwalkable(100, 200));
		assertTrue(game.pointInUnwalkable(-10, 200));
		// The numbers here assume 45-unit tiles: columns 18 to 20 then span x 810 to 945, so 19 *
		// 45 = 855 is inside the platform, and row 4 begins at y 180.
		assertTrue(game.pointInUnwalkable(19 * 45, 190));
		// After startLevel's frames the player stands on ground, so down is closed while both
		// sides are open.
		assertFalse(player.walkables[GameSprite.WALKABLE_DOWN]);
		assertTrue(player.walkables[GameSprite.WALKABLE_LEFT]);
		assertTrue(player.walkables[GameSprite.WALKABLE_RIGHT]);

		// Against the right side of the platform (columns 18-20, row 4): pushed out, blocked left.
		player.alignSpriteUsingCollideRectPosition(945 + 17 - 5, 200);
		frames(1);
		// One frame is enough for the overlap to be undone, leaving the rect's left edge exactly
		// on the platform's right edge at 945.
		Rect rect = player.getCollideRect();
		assertEquals(945, rect.left);
		assertFalse(player.walkables[GameSprite.WALKABLE_LEFT]);
		assertTrue(player.walkables[GameSprite.WALKABLE_DOWN]);

		// Falling onto its top: lands with the rect on the tiles and stops falling.
		player.alignSpriteUsingCollideRectPosition(880, 120);
		// Twenty frames give the player time to fall from y 120 onto row 4.
		frames(20);
		// rect was fetched before the move, so this only passes if getCollideRect hands back the
		// rect the player keeps updating.
		assertEquals(180, rect.bottom);
		assertFalse(player.walkables[GameSprite.WALKABLE_DOWN]);
		assertEquals(0, player.getVelocity().y, 0);
	}

	/**
	 * Uses the first enemy of level 1 as the snail and the first item as a coin; the list sizes
	 * are the observable signal that a pickup or a projectile was removed.
	 */
	@Test
	public void contactBetweenPlayerEnemiesItemsAndProjectiles() {
		Game game = startLevel(1);
		Player player = player(game);
		List<Enemy> enemies = field(game, "enemies");
		List<Item> items = field(game, "items");
		List<Projectile> projectiles = field(game, "projectiles");
		Enemy snail = enemies.get(0);
		int itemCount = items.size();

		// An item is taken only when its rect meets the player's.
		Item coin = items.get(0);
		// At 30 units left of the coin's centre the two rects do not meet, so the item count stays
		// put; at 15 units they overlap and the coin is taken.
		player.alignSpriteUsingCollideRectPosition(coin.getCollideRect().centerX() - 30, player.getCollideRect().centerY());
		frames(1);
		assertEquals(itemCount, items.size());
		player.alignSpriteUsingCollideRectPosition(coin.getCollideRect().centerX() - 15, player.getCollideRect().centerY());
		frames(1);
		assertEquals(itemCount - 1, items.size());
		assertEquals(1, player.getCoinsCollected());

		// An enemy projectile passes enemies and hurts the player.
		Vector2 at = snail.getTranslate();
		// The enemy projectile starts on the snail itself; after one frame it still exists and the
		// snail keeps its 3 hit points, so enemy shots ignore enemies.
		game.addProjectile(0, at.x, at.y, GameSprite.DIRECTION_LEFT, Projectile.SPAWNER_ENEMY);
		frames(1);
		assertEquals(1, projectiles.size());
		assertEquals(3, snail.getHitPoints());
		// The player is placed 30 units left of the projectile, which flies left into it within
		// two frames, costing one hit point and removing the shot.
		player.alignSpriteUsingCollideRectPosition(projectiles.get(0).getTranslate().x - 30, projectiles.get(0).getTranslate().y);
		frames(2);
		assertEquals(player.getMaxHitPoints() - 1, player.getHitPoints());
		assertTrue(projectiles.isEmpty());

		// A player projectile hits the enemy it meets and is gone; the snail's weakness costs more.
		frames(100);
		game.addProjectile(GameDataHelper.PlayerData.SPELL_POISON, snail.getTranslate().x - 30, snail.getTranslate().y,
				GameSprite.DIRECTION_RIGHT, Projectile.SPAWNER_PLAYER);
		frames(10);
		assertTrue(projectiles.isEmpty());
		// The poison spell takes the snail from 3 to 1, two points for one hit.
		assertEquals(1, snail.getHitPoints());

		// The enemy's body hurts the player, who is then safe while blinking.
		int hitPoints = player.getHitPoints();
		player.alignSpriteUsingCollideRectPosition(snail.getCollideRect().centerX(), snail.getCollideRect().centerY());
		frames(1);
		// The first frame of overlap costs one point; the second frame, still overlapping, costs
		// nothing more.
		assertEquals(hitPoints - 1, player.getHitPoints());
		frames(1);
		assertEquals(hitPoints - 1, player.getHitPoints());
	}

	@Test
	public void plantRestsTwoSecondsAfterEachAttack() {
		Game game = startLevel(4);
		Player player = player(game);
		// The plant is level 4's first enemy, and attackStateIndex is the state index that marks
		// an attack.
		Plant plant = (Plant) ((List<?>) field(game, "enemies")).get(0);
		int attack = field(plant, "attackStateIndex");
		int first = -1, second = -1;
		// Each frame the player's health is refilled and the player is held 120 units left of the
		// plant, so the plant keeps attacking and the player cannot die. first and second record
		// the frames on which the attack state is entered; the loop stops at the second entry or
		// after 150 frames (5.25 seconds).
		for (int i = 0; i < 150 && second < 0; i++) {
			player.setHitPoints(player.getMaxHitPoints());
			player.setTranslate(plant.getTranslate().x - 120, player.getTranslate().y);
			boolean wasAttacking = plant.getCurrentState() == attack;
			frames(1);
			if (!wasAttacking && plant.getCurrentState() == attack) {
				if (first < 0)
					first = i;
				else
					second = i;
			}
		}
		assertTrue(first >= 0);
		// The gap is in frames, so it is multiplied by FRAME. For a 2-second interval, 58 frames
		// give 2.03 seconds and pass, while 57 frames give 1.995 and fail.
		assertTrue((second - first) * FRAME >= Plant.RECHARGE_TIME_INTERVAL);
	}

	@Test
	public void completionUnlocksTheNextAreaOnceAndTheLastLevelEndsTheGame() {
		Game game = startLevel(5);
		// Completing level 5 unlocks level data 5 and raises the new-area message.
		game.setLevelComplete(true);
		GameDataHelper data = GameDataHelper.getInstance();
		assertTrue(data.getLevelData(5).unlocked);
		assertTrue(LevelSelectScene.showNewAreaUnlockedMessage);

		// The flag is cleared by hand so the next two completions can show they do not raise it:
		// level 5 again, and level 4, both find nothing new to unlock.
		LevelSelectScene.showNewAreaUnlockedMessage = false;
		startLevel(5).setLevelComplete(true);
		assertFalse(LevelSelectScene.showNewAreaUnlockedMessage);
		startLevel(4).setLevelComplete(true);
		assertFalse(LevelSelectScene.showNewAreaUnlockedMessage);

		// Level 15 is the last level: completing it marks the game complete, and continuing goes
		// back to level select instead of to a next level.
		game = startLevel(15);
		game.setLevelComplete(true);
		assertTrue(data.getPlayerData().gameComplete);
		assertTrue(LevelSelectScene.showGameEndMessage);
		game.continueNextLevel();
		assertTrue(scene() instanceof LevelSelectScene);
	}
}
