/*
 * Callback for objects that handle a possible contact with the player.
 */
package elvatix.android.games.helmknight;

public interface PlayerCollidable
{
	public void onCollidePlayer(Player collidingPlayer);
}
