/*
 * A crystal that ends the level, with its texture chosen by key. setTextureKey must run before
 * assignTextures. Touching it marks the level complete and plays a sound. The key goes through
 * saveState and loadState so that a restored crystal shows the same texture.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.os.Bundle;

public class BigCrystal extends Item
{
	private String textureKey;
	private int sfxCrystal;
	
	public BigCrystal(Game parent)
	{
		super(0, parent);
	}

	@Override
	public void init()
	{
		super.init();
		setGravity(0.0f, 0.0f);
		setScale(67.5f, 67.5f);
		Rect r = getRect();
		// The hitbox is 10 px narrower and 5 px shorter on each side than the 67.5-square sprite.
		setCollideRect(r.left + 10, r.top + 5, r.right - 10, r.bottom - 5);
		sfxCrystal = (Integer) DataStore.getInstance().getObject(GameView.SFX_CRYSTAL);
	}
	
	public void setTextureKey(String key)
	{
		textureKey = key;
	}

	@Override
	public void assignTextures()
	{
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture t = sheet.get(textureKey);
		setTexture(t);
	}

	@Override
	public void onCollidePlayer(Player p)
	{
		parent.setLevelComplete(true);
		SoundManager.getInstance().playSFX(sfxCrystal, 0, 1.0f);
		super.onCollidePlayer(p);
	}
	
	public void saveState(String prepend, Bundle outState)
	{
		super.saveState(prepend, outState);
		outState.putString(prepend + "textureKey", textureKey);
	}
	
	public void loadState(String prepend, Bundle inState)
	{
		super.loadState(prepend, inState);
		textureKey = inState.getString(prepend + "textureKey");
	}
}
