/*
 * Ranged tribesman that casts fire projectiles instead of striking. If it is not recharging and
 * not already casting, facing a player within 135 by 45 units switches it to the casting state and
 * starts a 5 s cooldown at once. When the cast finishes, the mage goes back to walking. init sets
 * the projectile offset and type, and assignTextures sets the cast animation and its timings.
 */
package elvatix.android.games.helmknight;

public class TribesmanMage extends Tribesman
{
	public static final double RECHARGE_TIME = 5.0;
	public static final float CAST_DISTANCE_X = 135.0f;
	public static final float CAST_DISTANCE_Y = 45.0f;
	
	private EnemyCasting castingState = new EnemyCasting(this);
	private double rechargeTimer;
	private int walkingStateIndex;
	private int castingStateIndex;
	private boolean recharging;
	
	public TribesmanMage(Game g) 
	{
		super(2, g);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		// Adjust speed
		setWalkSpeed(WALK_SPEED);
		setWalkStateTime(WALK_TIME);
		setStandTime(STAND_TIME);
		// Cached so that update can compare the current state against the walk state index from
		// Walker.
		walkingStateIndex = getWalkStateIndex();
		castingState.setProjectileSpawnOffset(22.0f, 0.0f);
		castingState.setProjectileType(GameDataHelper.PlayerData.SPELL_FIRE);
		castingStateIndex = addState(castingState);
		setCurrentState(walkingStateIndex);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		
		// Get animation textures
		SpriteSheet s = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture standTex = s.get("tribesman_mage_standing.png");
		setStandStateTexture(standTex);
		Texture[] walkTextures = {
			standTex,
			s.get("tribesman_mage_move1.png"),
			s.get("tribesman_mage_move2.png")
		};
		short[] walkIndices = {0, 1, 0, 2};
		setWalkAnimIndex(createAnimation(walkTextures, walkIndices, ANIMATION_INTERVAL, true));
		Texture[] castTextures = {
			s.get("tribesman_mage_ready_attack.png"),
			s.get("tribesman_mage_attack.png")
		};
		short[] castIndices = {0, 0, 1, 1};
		int castingAnimIndex = createAnimation(castTextures, castIndices, ANIMATION_INTERVAL);
		castingState.setAnimIndex(castingAnimIndex);
		// Four entries at ANIMATION_INTERVAL each; for example, an interval of 0.1 s gives a total
		// of 0.4 s and a cast delay of 0.3 s, which is the start of the last entry.
		float totalTime = castIndices.length * ANIMATION_INTERVAL;
		castingState.setTotalTime(totalTime);
		castingState.setCastDelay(totalTime * 0.75f);
	}
	
	@Override
	public void update(double dt)
	{
		int state = getCurrentState();
		// A finished cast always leads back to walking, never to standing.
		if(state == castingStateIndex && castingState.isComplete())
			setCurrentState(walkingStateIndex);	
		
		if(recharging)
		{
			rechargeTimer += dt;
			if(rechargeTimer >= RECHARGE_TIME)
			{
				rechargeTimer = 0.0;
				recharging = false;
			}
		}
		else 
		{
			if(state != castingStateIndex)
			{
				if (isFacingPlayer() && isPlayerInRange(CAST_DISTANCE_X, CAST_DISTANCE_Y))
				{
					setCurrentState(castingStateIndex);
					// Unlike the melee attacker, the cooldown starts when the cast begins, so the
					// 5 s include the cast itself.
					recharging = true;
				}
			}
		}
		super.update(dt);
	}
}
