/*
 * Adds a melee attack: a wind-up state and an attack state, which update chains as pre-attack,
 * then attack, then stand. A hit is dealt only in the attack state, and only when the player
 * overlaps a separate attack rectangle.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public abstract class BigTribesmanAttacker extends BigTribesman
{	
	public static final float ATTACK_DISTANCE_X = 180.0f;
	public static final float ATTACK_DISTANCE_Y = 45.0f;
	public static final double TOTAL_PRE_ATTACK_TIME = 0.75;
	/**
	 * 3 × 0.12 s = 0.36 s, one pass through a three-frame attack animation.
	 */
	public static final float TOTAL_ATTACK_TIME = 3 * BigTribesmanAttacker.ATTACK_ANIMATION_INTERVAL;
	public static final float ATTACK_ANIMATION_INTERVAL = 0.12f;
	
	private EnemyPreAttack preAttackState;
	private EnemyAttacking attackState;
	private int attackRectIndex;
	private int preAttackStateIndex;
	private int attackStateIndex;
	
	public BigTribesmanAttacker(int numberOfAnimations, Game parent)
	{
		super(numberOfAnimations, parent);
		preAttackState = new EnemyPreAttack(this);
		attackState = new EnemyAttacking(this);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		// These defaults (attack height 90, wind-up 1.5 s) can be replaced by subclasses after
		// super.init.
		attackState.setAttackScale(ATTACK_DISTANCE_X, ATTACK_DISTANCE_Y * 2);
		preAttackState.setTotalTime(TOTAL_PRE_ATTACK_TIME * 2);

		preAttackStateIndex = addState(preAttackState);
		attackStateIndex = addState(attackState);
		
		// The attack rectangle is a copy of the body rect, shrunk by 20 px on every side and
		// shifted 67 px right, so the object's own rect is left unchanged.
		Rect r = new Rect(getRect());
		r.inset(20, 20);
		r.offset(67, 0);
		allocateRectList(1);
		attackRectIndex = addRectInList(r);
	}
	
	public void setTotalAttackTime(double totalTime)
	{
		attackState.setTotalTime(totalTime);
	}
	
	public void setAttackAnimIndex(int index)
	{
		attackState.setAttackAnimIndex(index);
	}
	
	public void setPreAttackStateTotalTime(double totalTime)
	{
		preAttackState.setTotalTime(totalTime);
	}
	
	public EnemyAttacking getAttackState()
	{
		return attackState;
	}
	
	public int getAttackStateIndex()
	{
		return attackStateIndex;
	}
	
	public EnemyPreAttack getPreAttackState()
	{
		return preAttackState;
	}
	
	public int getPreAttackStateIndex()
	{
		return preAttackStateIndex;
	}
	
	@Override
	public void update(double deltaTime)
	{
		int curState = getCurrentState();
		if(curState == preAttackStateIndex)
		{
			if(preAttackState.isComplete())
				setCurrentState(attackStateIndex);
		}
		else if(curState == attackStateIndex)
		{
			if(attackState.isComplete())
				setCurrentState(getStandStateIndex());
		}
		super.update(deltaTime);
	}
	
	@Override
	public void onCollidePlayer(Player p)
	{
		super.onCollidePlayer(p);
		Rect rect = getRectFromList(attackRectIndex);
		// Body contact is handled by super first; the extra hit needs both the attack state and an
		// overlap with the attack rectangle.
		if(getCurrentState() == getAttackStateIndex() && Rect.intersects(rect, p.getCollideRect()))
			p.takeHit();
	}
}
