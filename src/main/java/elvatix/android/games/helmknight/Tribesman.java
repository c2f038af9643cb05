/*
 * Base for the tribesman enemies: it adds a timed standing state to the walking state from Walker,
 * shrinks the collide box, sets snow as weakness and fire as strength with 5 hit points, and
 * starts the enemy walking. Each update first checks whether the current walk or stand state has
 * run out and swaps to the other one, so the enemy alternates 4 seconds of walking with 1.5
 * seconds of standing. Only then does the parent update run. Subclasses provide textures through
 * setStandStateTexture and may override the completion callbacks.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public abstract class Tribesman extends Walker
{
	public static final float WALK_SPEED = 75.0f;
	public static final double WALK_TIME = 4.0;
	public static final double STAND_TIME = 1.5;
	
	private EnemyStanding standState = new EnemyStanding(this); 
	private int standStateIndex;
	
	public Tribesman(int numberOfAnimations, Game game)
	{
		super(numberOfAnimations, game);
	}

	@Override
	public void init()
	{
		super.init();
		
		// Set collide rectangle
		Rect bounds = getRect();
		// Trims 10 px from the left and right and 5 px from the top and bottom, so 64x64 bounds
		// give a 44x54 hit box.
		setCollideRect(bounds.left + 10, bounds.top + 5, bounds.right - 10, bounds.bottom - 5);
	
		// Adjust speed
		setWalkSpeed(WALK_SPEED);
		setWalkStateTime(WALK_TIME);
		standState.setTotalTime(STAND_TIME);
		// addState returns the index that update compares against getCurrentState, so it has to be
		// stored here before the first update.
		standStateIndex = addState(standState);
		
		// Combat characteristics
		setWeakness(GameDataHelper.PlayerData.SPELL_SNOW);
		setStrength(GameDataHelper.PlayerData.SPELL_FIRE);
		setMaxHitPoints(5);
		setHitPoints(5);
		setCurrentState(getWalkStateIndex());
	}
	
	public void setStandTime(double time)
	{
		standState.setTotalTime(time);
	}
	
	public void setStandStateTexture(Texture tex)
	{
		standState.setStandTexture(tex);	
	}
	
	// Need these accessors for child class
	public Enemy.EnemyStanding getStandState()
	{
		return standState;
	}
	
	public int getStandStateIndex()
	{
		return standStateIndex;
	}
	
	@Override
	public void update(double dt)
	{
		int state = getCurrentState();
		// Transitions are decided before super.update, so the parent update runs on the newly
		// chosen state in the same frame.
		if(state == getWalkStateIndex() && getWalkState().isComplete())
		{
			onWalkStateCompleted();		
		}
		else if(state == standStateIndex && standState.isComplete())
		{
			onStandStateCompleted();
		}
			
		super.update(dt);
	}
	
	public void onStandStateCompleted()
	{
		setCurrentState(getWalkStateIndex());
	}
	
	public void onWalkStateCompleted()
	{
		setCurrentState(getStandStateIndex());
	}
	
	@Override
	public void onTakeHitStateCompleted()
	{
		// After a hit, the enemy resumes walking or standing with equal odds.
		if(Math.random() < 0.5)
			setCurrentState(getWalkStateIndex());
		else
			setCurrentState(getStandStateIndex());
	}
	
	@Override
	public String toString()
	{
		return "Tribesman";
	}
}
