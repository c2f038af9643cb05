/*
 * A potion pickup that gives 3 magic points when the player touches it. It uses its whole
 * 22-square rect as the hitbox, then passes on to Item's collision handling.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class BluePotion extends Item
{
	public BluePotion(Game parent)
	{
		super(0, parent);
	}

	@Override
	public void init()
	{
		super.init();
		setScale(22.0f, 22.0f);
		Rect r = getRect();
		setCollideRect(r.left, r.top, r.right, r.bottom);
	}

	@Override
	public void assignTextures()
	{
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture tex = sheet.get("blue_potion.png");
		setTexture(tex);
	}
	
	public void onCollidePlayer(Player p)
	{
		p.incrementMagicPoints(3);
		super.onCollidePlayer(p);
	}
}
