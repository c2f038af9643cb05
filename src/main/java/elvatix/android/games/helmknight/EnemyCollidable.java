/*
 * Callback contract for objects that react to touching an enemy.
 */
package elvatix.android.games.helmknight;

public interface EnemyCollidable
{
	public void onCollideEnemy(Enemy enemy);
}
