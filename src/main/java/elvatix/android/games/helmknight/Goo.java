/*
 * Crawling enemy that spits poison: it crawls through the base crawl state and switches to an
 * added casting state when the player is near and facing another way. init registers the casting
 * state and keeps both state indices, which update compares with the current state each frame. A
 * recharge flag and timer, set when a cast starts, block the next cast for RECHARGE_TIME seconds.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class Goo extends Crawler
{	
	public static final float SPEED = 100.0f;
	public static final float LESSER_SPEED = 50.0f;
	
	/**
	 * The cast window is a box around the goo's position, checked on each axis. With the goo at
	 * (200,30) and the player at (100,0), diffX is 100 <= 135 and diffY is 30 <= 45, so it may
	 * cast.
	 */
	public static final float CAST_DISTANCE_X = 135.0f;
	public static final float CAST_DISTANCE_Y = 45.0f;
	
	public static final double RECHARGE_TIME = 2.5;
	
	private EnemyCasting castingState;
	private int crawlStateIndex;
	private int castingStateIndex;

	private boolean recharging;
	private double rechargeTimer;
	
	public Goo(Game game)
	{
		super(2, game);
		castingState = new EnemyCasting(this);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		SpriteSheet sheet = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture[] crawlTextures = new Texture[] {
			sheet.get("goober_standing.png"),
			sheet.get("goober_front.png"),
			sheet.get("goober_back.png")
		};
		short[] crawlAnimation = new short[] {
			0, 1, 1, 0, 2, 2
		};
		int animIndex = createAnimation(crawlTextures, crawlAnimation, ANIMATION_INTERVAL, true);
		setCrawlPeriod(.36f);
		setCrawlStateAnimIndex(animIndex);
		
		Texture[] castTextures = new Texture[] {
			sheet.get("goober_attack1.png"),
			sheet.get("goober_attack2.png")
		};
		short[] castAnimation = new short[] {
			0, 0, 1, 1, 0, 0
		};
		animIndex = createAnimation(castTextures, castAnimation, ANIMATION_INTERVAL);
		
		castingState.setAnimIndex(animIndex);
		castingState.setTotalTime(.72f);
		castingState.setCastDelay(.36f);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		crawlStateIndex = getCrawlStateIndex();
		setCrawlSpeeds(LESSER_SPEED, SPEED);
		castingState.setProjectileType(GameDataHelper.PlayerData.SPELL_POISON);
		castingState.setProjectileSpawnOffset(25.0f, 0.0f);
		castingStateIndex = addState(castingState);
		
		Rect rect = getRect();
		// The collision box is the current rect inset by 5 on the left and right, 6 at the top and
		// 4 at the bottom. A 0..32 square therefore gives 5..27 across by 6..28 down.
		setCollideRect(rect.left + 5, rect.top + 6, rect.right - 5, rect.bottom - 4);
		setStrength(GameDataHelper.PlayerData.SPELL_POISON);
		
		setCurrentState(getCrawlStateIndex());
	}
	
	@Override
	public void update(double dt)
	{
		if (recharging)
		{
			rechargeTimer += dt;
			// The timer starts with the cast, not after it. If the cast runs its .72 s total,
			// about 1.78 s of the 2.5 s remain once it ends.
			if (rechargeTimer >= RECHARGE_TIME)
			{
				rechargeTimer = 0;
				recharging = false;
			}
		}
		
		int currentIndex = getCurrentState();
		if (currentIndex == castingStateIndex)
		{
			if (castingState.isComplete())
				setCurrentState(crawlStateIndex);
		}
		else if(currentIndex == crawlStateIndex)
		{
			if (recharging)
			{
				// do nothing
			}
			else
			{
				int ourDirection = getDirection();
				int playerDirection = parent.getPlayerDirection();
				Vector2 playerLoc = parent.getPlayerLocation();
				Vector2 translate = getTranslate();
				
				float diffX = Math.abs(playerLoc.x - translate.x);
				float diffY = Math.abs(playerLoc.y - translate.y);
				
				if (playerDirection != ourDirection &&
					diffX <= CAST_DISTANCE_X &&
					diffY <= CAST_DISTANCE_Y)
				{
					recharging = true;
					setCurrentState(castingStateIndex);
				}
			}
		}
		
		// Called last so the base update runs in the state chosen above for this frame.
		super.update(dt);
	}
	
	@Override
	public void onTakeHitStateCompleted()
	{
		setCurrentState(getCrawlStateIndex());
	}
}
