/*
 * Melee tribesman that adds a wind-up state and a strike state to the walk and stand cycle. When
 * it is not recharging and not already attacking, a player it faces within 90 by 45 units triggers
 * the pre-attack state. After that state's 0.5 s, the attack state runs for four frame intervals.
 * The enemy then stands and recharges for 4 s before it can wind up again. Damage is dealt only in
 * onCollidePlayer, while the attack state is current and an offset attack box overlaps the player.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public abstract class TribesmanAttacker extends Tribesman 
{
	// Cooldown for attack
	public static final double PRE_ATTACK_DELAY = .2;
	public static final double RECHARGE_TIME = 4.0;
	public static final double ATTACK_FRAME_INTERVAL = .06f;
	/**
	 * 4 x 0.06 gives about 0.24 s, one interval for each entry of the four-entry attack index
	 * arrays the subclasses animate.
	 */
	public static final double TOTAL_ATTACK_TIME = 4 * ATTACK_FRAME_INTERVAL;

	private EnemyAttacking attackState = new EnemyAttacking(this);
	private EnemyPreAttack preAttackState = new EnemyPreAttack(this);

	/**
	 * Seconds gathered while recharging; it goes back to 0 once it reaches RECHARGE_TIME, and any
	 * overshoot is dropped.
	 */
	private double rechargeTimer;
	private int preAttackStateIndex;
	private int attackStateIndex;
	private int attackRectIndex;
	private boolean recharging;
	
	public TribesmanAttacker(int numberOfAnimations, Game game)
	{
		super(numberOfAnimations, game);
	}

	public void setAttackAnimIndex(int idx)
	{
		attackState.setAttackAnimIndex(idx);
	}
	
	public void setPreAttackTexture(Texture tex)
	{
		preAttackState.setPreAttackTexture(tex);
	}
	
	public int getPreAttackStateIndex()
	{
		return preAttackStateIndex;
	}
	
	public int getAttackStateIndex()
	{
		return attackStateIndex;
	}
	
	public EnemyPreAttack getPreAttackState()
	{
		return preAttackState;
	}
	
	public EnemyAttacking getAttackState()
	{
		return attackState;
	}
	
	@Override
	public void init()
	{
		super.init();	
		
		// Set up attack collide rects
		allocateRectList(1);
		
		// Adjust speed
		attackState.setTotalTime(TOTAL_ATTACK_TIME);
		attackState.setAttackScale(90.0f, 45.0f);
		preAttackState.setTotalTime(0.5);
		attackStateIndex = addState(attackState);
		preAttackStateIndex = addState(preAttackState);

		// Set collide rectangle
		Rect attackRect = new Rect(getRect());
		attackRect.inset(10, 10);
		attackRect.offset(35, 0);
		// Copies the sprite bounds, insets them by 10 px on every side and moves them 35 px right;
		// for example, bounds 0,0,64,64 become 45,10,89,54.
		attackRectIndex = addRectInList(attackRect);
	}
	
	@Override
	public void update(double dt)
	{
		int state = getCurrentState();
		if(state == attackStateIndex)
		{
			if(attackState.isComplete())
			{
				setCurrentState(getStandStateIndex());
				// The cooldown starts only when a strike finishes, so the 4 s are counted from the
				// end of the attack.
				recharging = true;
			}
		}
		else if(state == preAttackStateIndex)
		{
			if(preAttackState.isComplete())
				setCurrentState(getAttackStateIndex());
		}
		
		if(!recharging)
		{
			// Uses the state read at the top, so the frame that leaves pre-attack cannot start a
			// new wind-up; the frame that leaves the attack state has already set recharging.
			if((state != attackStateIndex) && (state != preAttackStateIndex))
			{	
				if (isFacingPlayer() && isPlayerInRange(90.0f, 45.0f))
					setCurrentState(preAttackStateIndex);	
			}
		}
		else
		{
			rechargeTimer += dt;
			if(rechargeTimer >= RECHARGE_TIME)
			{
				rechargeTimer = 0.0;
				recharging = false;
			}
		}
		
		super.update(dt);
	}
	
	@Override
	public void onCollidePlayer(Player pl)
	{
		// Must update parent collisions *first*
		super.onCollidePlayer(pl);
		
		// Can only attack when in attack state
		Rect attackRect = getRectFromList(attackRectIndex);
		if(getCurrentState() == attackStateIndex)
		{
			if(Rect.intersects(attackRect, pl.getCollideRect()))
				pl.takeHit();
		}
	}
}
