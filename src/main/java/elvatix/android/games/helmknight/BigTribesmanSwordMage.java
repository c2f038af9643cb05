/*
 * A sword tribesman that also casts fire and has 45 hit points. On each action tick it jumps half
 * the time; otherwise it swings if the player is close, or it enters a casting state that fires
 * projectiles. Update checks the casting state for completion and returns to stand.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class BigTribesmanSwordMage extends BigTribesmanSword
{
	public static final double TOTAL_CAST_TIME = 0.75;
	public static final double CAST_DELAY = TOTAL_CAST_TIME / 2;
	
	private BigTribesmanCasting castState;
	private int castStateIndex;
	
	public BigTribesmanSwordMage(Game parent)
	{
		super(parent);
		castState = new BigTribesmanCasting(this);
	}
	
	@Override
	public void init()
	{
		// The cast state is added after the inherited states, so its index follows theirs.
		super.init();
		setMaxHitPoints(BigTribesmanSword.MAX_HIT_POINTS + 20);
		setHitPoints(BigTribesmanSword.MAX_HIT_POINTS + 20);
		castState.setTotalTime(TOTAL_CAST_TIME);
		castState.setCastDelay(CAST_DELAY);
		castState.setCastPointOffset(45.0f, 0.0f);
		castStateIndex = addState(castState);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		castState.setCastTexture(sheet.get("big_tribesman_sword_casting.png"));
	}
	
	@Override
	public void update(double deltaTime)
	{
		if(getCurrentState() == castStateIndex)
		{
			if(castState.isComplete())
				setCurrentState(getStandStateIndex());
		}
		super.update(deltaTime);
	}
	
	@Override
	public void decideAction()
	{
		facePlayer();
		double rand = Math.random();
		// This uses <= rather than <, so a roll of exactly 0.5 also jumps.
		if(rand <= 0.5)
			setCurrentState(getJumpAscendStateIndex());
		else
		{
			if(isPlayerInRange(BigTribesmanAttacker.ATTACK_DISTANCE_X, BigTribesmanAttacker.ATTACK_DISTANCE_Y))
			{
				facePlayer();
				setCurrentState(getAttackStateIndex());
			}
			else
				setCurrentState(castStateIndex);
		}
	}
	
	private static class BigTribesmanCasting extends EnemyState
	{
		private double castDelay;
		private float castDx;
		private float castDy;
		private Texture castTexture;
		private double castTimer;
		
		public BigTribesmanCasting(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setCastTexture(Texture tex)
		{
			castTexture = tex;
		}
		
		public void setCastDelay(double castDelay)
		{
			this.castDelay = castDelay;
		}
		
		public void setCastPointOffset(float dx, float dy)
		{
			castDx = dx;
			castDy = dy;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			castTimer = 0.0;
			enemy.setTexture(castTexture);
		}
		
		@Override
		public void update(double deltaTime)
		{
			// The timer resets at each shot, so a fire spell spawns each time 0.375 s of casting
			// builds up, until update ends the 0.75 s state.
			castTimer += deltaTime;
			if(castTimer >= castDelay)
			{
				castTimer = 0.0;
				Game parent = enemy.parent;
				int direction = enemy.getDirection();
				Rect r = enemy.getCollideRect();
				// The spawn point sits castDx ahead in the facing direction: with direction 1 and
				// a centre x of 200, it is at 245.
				float x = r.exactCenterX() + direction * castDx;
				float y = r.exactCenterY() + castDy;
				parent.addProjectile(GameDataHelper.PlayerData.SPELL_FIRE, x, y, direction, Projectile.SPAWNER_ENEMY);
			}
			super.update(deltaTime);
		}
	}
}
