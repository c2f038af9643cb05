/*
 * A floating pickup worth five coins. It loops a four-frame animation, and when it touches the
 * player it adds to the coin count, plays its sound and passes on to Item's collision handling.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class BigCoin extends Item
{
	private int sfxCollected;
	
	public BigCoin(Game parent)
	{
		super(1, parent);
	}
	
	@Override
	public void init()
	{
		super.init();
		Rect r = getRect();
		setCollideRect(r.left, r.top, r.right, r.bottom);
		setGravity(0.0f, 0.0f);
		// The cast needs an Integer stored under this key; a missing entry fails when it is
		// unboxed.
		sfxCollected = (Integer) DataStore.getInstance().getObject(GameView.SFX_BIG_COIN);
	}

	@Override
	public void assignTextures()
	{
		super.assignTextures();
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture[] frames = new Texture[]
		{
				sheet.get("big_coin.png"),
				sheet.get("big_coin1.png"),
				sheet.get("big_coin2.png"),
				sheet.get("big_coin3.png")
		};
		// Ping-pong order: frames 0 to 3, then back through 2 and 1, so the loop joins without
		// repeating a frame.
		short[] order = new short[]{0,1,2,3,2,1};
		double timeInterval = ANIMATION_INTERVAL;
		int anim = createAnimation(frames, order, timeInterval, true);
		playAnimation(anim);
	}

	@Override
	public void onCollidePlayer(Player p)
	{
		p.incrementCoinsCollectedBy(5);
		SoundManager.getInstance().playSFX(sfxCollected, 0, 1.0f);
		super.onCollidePlayer(p);
	}
}
