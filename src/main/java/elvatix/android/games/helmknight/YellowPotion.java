/*
 * Pickup that gives the player 3 hit points and 3 magic points on contact and then hands over to
 * Item's own collision handling.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class YellowPotion extends Item
{
	public YellowPotion(Game game)
	{
		super(0, game);
	}
	
	@Override
	public void init()
	{
		super.init();
		setScale(22.0f, 22.0f);
		Rect bounds = getRect();
		// The collide box is the full 22 by 22 scaled bounds, with no trimming.
		setCollideRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	@Override
	public void assignTextures()
	{
		// Get texture
		SpriteSheet s = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		setTexture(s.get("yellow_potion.png"));
	}
	
	@Override
	public void onCollidePlayer(Player pl)
	{
		pl.incrementHitPoints(3);
		pl.incrementMagicPoints(3);
		
		super.onCollidePlayer(pl);
	}
}
