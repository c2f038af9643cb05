/*
 * Abstract collectible sprite that removes itself from its parent Game both when the player
 * collides with it and when it falls down.
 */
package elvatix.android.games.helmknight;

/** Base class for items that can be collected by the player
 */
public abstract class Item extends GameSprite implements PlayerCollidable
{
	public Item(int numberOfAnimations, Game parent)
	{
		super(numberOfAnimations, parent);
	}
	
	@Override
	public void onCollidePlayer(Player player)
	{
		parent.removeItem(this);
	}
	
	@Override
	public void onFallDown()
	{
		parent.removeItem(this);
	}
}
