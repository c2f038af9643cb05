/*
 * Enemy base that owns a walking state and registers it in init with unlimited time until a
 * subclass sets a duration. The setters let subclasses tune its speed, duration and animation, and
 * the stored index lets them recognise it as the current state.
 */
package elvatix.android.games.helmknight;

public abstract class Walker extends Enemy
{
	private EnemyWalking walkState = new EnemyWalking(this); 
	private int walkStateIndex;
	
	public Walker(int numberOfAnimations, Game game)
	{
		super(numberOfAnimations, game);
	}
	
	@Override
	public void init()
	{
		super.init();
			
		// Add walking state
		walkState.setTotalTime(EnemyState.TOTAL_TIME_INFINITE);
		walkStateIndex = addState(walkState);
	}
	
	// Need these accessors for child class
	public void setWalkStateTime(double time)
	{
		// Tribesman calls this after super.init, which replaces the unlimited time set above.
		walkState.setTotalTime(time);
	}
	
	public void setWalkSpeed(float speed)
	{
		walkState.setSpeed(speed);
	}
	
	public void setWalkAnimIndex(int idx)
	{
		walkState.setAnimIndex(idx);
	}
	
	public int getWalkStateIndex()
	{
		return walkStateIndex;
	}
	
	public EnemyWalking getWalkState()
	{
		return walkState;
	}
}
