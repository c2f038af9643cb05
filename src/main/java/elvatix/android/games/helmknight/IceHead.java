/*
 * Walking enemy that casts snow projectiles. init adds a casting state beside the base walk state
 * and keeps both indices. update switches to casting when the player is within 135 by 45 of it and
 * facing a different way, then back to walking once the cast completes. A recharge timer, set when
 * the cast starts, blocks casting for 2 s counted from that start.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class IceHead extends Walker
{
	public static final float CAST_DISTANCE_X = 135.0f;
	public static final float CAST_DISTANCE_Y = 45.0f;
	
	public static final float WALK_SPEED = 90.0f;
	
	public static final double RECHARGE_TIME = 2.0;
	
	private EnemyCasting castState;
	private int walkStateIndex;
	private int castStateIndex;

	private boolean recharging;
	private double rechargeTimer;
	
	public IceHead(Game game)
	{
		super(2, game);
		castState = new EnemyCasting(this);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		Rect rect = getRect();
		// The collision box is the current rect shrunk by 5 on every side, so a 0..32 square
		// becomes 5..27.
		setCollideRect(rect.left + 5, rect.top + 5, rect.right - 5, rect.bottom - 5);
		setWalkSpeed(WALK_SPEED);
		
		walkStateIndex = getWalkStateIndex();
		castState.setProjectileType(GameDataHelper.PlayerData.SPELL_SNOW);
		castStateIndex = addState(castState);
		setMaxHitPoints(5);
		setHitPoints(5);
		setWeakness(GameDataHelper.PlayerData.SPELL_FIRE);
		setStrength(GameDataHelper.PlayerData.SPELL_SNOW);
		
		setCurrentState(getWalkStateIndex());
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		SpriteSheet sheet = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture []walkTextures = {
			sheet.get("ice_guy_standing.png"),
			sheet.get("ice_guy_move1.png"),
			sheet.get("ice_guy_move2.png")
		};
		short walkAnimation[] = {
			0, 1, 0, 2
		};
		int index = createAnimation(walkTextures, walkAnimation, ANIMATION_INTERVAL, true);
		setWalkAnimIndex(index);
		
		Texture textures[] = {
			sheet.get("ice_guy_ready_attack.png"),
			sheet.get("ice_guy_attack.png")
		};
		short animation[] = {
			0, 0, 1, 1, 0, 0
		};
		index = createAnimation(textures, animation, ANIMATION_INTERVAL);
		castState.setAnimIndex(index);
		castState.setTotalTime(.72f);
		castState.setCastDelay(.36f);
	}
	
	@Override
	public void update(double dt)
	{
		if (recharging)
		{
			rechargeTimer += dt;
			if (rechargeTimer >= RECHARGE_TIME)
			{
				rechargeTimer = 0;
				recharging = false;
			}
		}
		// Recharge is advanced before these checks, so a new cast may already start on the frame
		// where RECHARGE_TIME is reached.
		if (getCurrentState() == castStateIndex)
		{
			if (castState.isComplete())
				setCurrentState(walkStateIndex);
		}
		else
		{
			// Reached from any state other than casting, including states the base class adds, so
			// a cast can start from any of them once the recharge ends.
			if (recharging)
			{
				// do nothing
			}
			else
			{
				Vector2 playerLoc = parent.getPlayerLocation();
				
				int playerDirection = parent.getPlayerDirection();
				Vector2 translate = getTranslate();
				int ourDirection = getDirection();
				
				float diffX = Math.abs(playerLoc.x - translate.x);
				float diffY = Math.abs(playerLoc.y - translate.y);
				
				if (ourDirection != playerDirection &&
					diffX <= CAST_DISTANCE_X &&
					diffY <= CAST_DISTANCE_Y)
				{
					setCurrentState(castStateIndex);
					recharging = true;
				}
			}
		}
		// Runs after the state switch so the base update acts on the state chosen for this frame.
		super.update(dt);
	}
	
	@Override
	public void onTakeHitStateCompleted()
	{
		setCurrentState(walkStateIndex);
	}
}
