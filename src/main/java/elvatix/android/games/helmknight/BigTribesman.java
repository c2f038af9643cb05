/*
 * Shared behaviour for the large tribesmen: the inherited stand and walk loop, two jump states
 * added here, and a periodic hook for actions. Each update adds up time, and once
 * actionTimeInterval passes with the player in range, it calls the subclass's decideAction. The
 * first time the player comes in range after a stand, the boss music starts and a laugh plays. A
 * jump goes ascend, then descend, then stand, and landing drops rocks. Removal destroys the
 * level's walls and stops the music.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public abstract class BigTribesman extends Tribesman
{
	public static final double STAND_TIME = 0.5;
	public static final float WALK_SPEED = 70.0f;
	public static final float JUMP_SPEED = -400.0f;
	public static final int MAX_HIT_POINTS = 25;
	
	private double actionTimer;
	private double actionTimeInterval;
	private JumpAscending jumpAscendState;
	private JumpDescending jumpDescendState;
	private int jumpAscendStateIndex;
	private int jumpDescendStateIndex;
	private int sfxHurt;
	private int sfxLaugh;
	private boolean active;
	
	/**
	 * The jump states are built here but only registered in init.
	 */
	public BigTribesman(int numberOfAnimations, Game parent)
	{	
		super(numberOfAnimations, parent);
		jumpAscendState = new JumpAscending(this);
		jumpDescendState = new JumpDescending(this);
	}
	
	@Override
	public void init()
	{
		super.init();
		actionTimer = 0.0;
		setScale(90.0f, 90.0f);
		Rect r = getRect();
		setCollideRect(r.left + 5, r.top + 5, r.right - 5, r.bottom - 5);
		setWeakness(WEAKNESS_STRENGTH_NONE);
		setStrength(WEAKNESS_STRENGTH_NONE);
		setMaxHitPoints(MAX_HIT_POINTS);
		setHitPoints(MAX_HIT_POINTS);
		setStandTime(STAND_TIME);
		setWalkSpeed(WALK_SPEED);
		setKnockBackSpeed(0.0f);
		setKnockBackTime(0.0);
		setActionTimeInterval(4.0);
		// State indices are only known once addState returns, so the jump states are linked after
		// they are registered: ascend needs the descend index and descend needs the stand index.
		jumpAscendStateIndex = addState(jumpAscendState);
		jumpDescendStateIndex = addState(jumpDescendState);
		int standStateIndex = getStandStateIndex();
		jumpDescendState.setStandStateIndex(standStateIndex);
		jumpAscendState.setJumpDescendStateIndex(jumpDescendStateIndex);
		DataStore store = DataStore.getInstance();
		sfxHurt = (Integer) store.getObject(GameView.SFX_BOSS_HURT);
		sfxLaugh = (Integer) store.getObject(GameView.SFX_BOSS_LAUGH);
		active = false;
		setCurrentState(standStateIndex);
	}
	
	public int getJumpAscendStateIndex()
	{
		return jumpAscendStateIndex;
	}
	
	public int getJumpDescendStateIndex()
	{
		return jumpDescendStateIndex;
	}
	
	public JumpAscending getJumpAscendState()
	{
		return jumpAscendState;
	}
	
	public JumpDescending getJumpDescendState()
	{
		return jumpDescendState;
	}
	
	public void setJumpAscendTexture(Texture tex)
	{
		jumpAscendState.setJumpAscendTexture(tex);
	}
	
	public void setJumpDescendTexture(Texture tex)
	{
		jumpDescendState.setJumpDescendTexture(tex);
	}
	
	@Override
	public void onStandStateCompleted()
	{
		// While the player is out of range it keeps re-entering stand, so it idles in place.
		if(isPlayerInRange(400.0f, 180.0f))
		{
			// The active flag limits the music switch and the laugh to the first sighting.
			if(!active)
				becomeActive();
			setCurrentState(getWalkStateIndex());
		}
		else
			setCurrentState(getStandStateIndex());
	}
	
	private void becomeActive()
	{
		active = true;
		parent.playBGM(GameView.BGM_BOSS);
		SoundManager.getInstance().playSFX(sfxLaugh, 0, 1.0f);
	}
	
	@Override
	public void onWalkStateCompleted()
	{
		setCurrentState(getStandStateIndex());
	}
	
	@Override
	public void onTakeHitStateCompleted()
	{
		// After a hit it recovers into stand or walk with equal chance.
		double rand = Math.random();
		if(rand < 0.5)
			setCurrentState(getStandStateIndex());
		else
			setCurrentState(getWalkStateIndex());
	}
	
	public abstract void decideAction();
	
	public void setActionTimeInterval(double actionTimeInterval)
	{
		this.actionTimeInterval = actionTimeInterval;
	}
	
	public void takeHit(int direction)
	{
		super.takeHit(direction);
		SoundManager.getInstance().playSFX(sfxHurt, 0, 1.0f);
	}
	
	public void update(double deltaTime)
	{
		actionTimer += deltaTime;
		// The timer resets whether or not the player is in range. With the default 4.0 s, a boss
		// whose player is out of range waits a full interval before it checks again.
		if(actionTimer >= actionTimeInterval)
		{
			actionTimer = 0.0;
			if(isPlayerInRange(400.0f, 180.0f))
				decideAction();
		}
		super.update(deltaTime);
	}
	
	public void onRemove()
	{
		super.onRemove();
		parent.destroyWalls();
		MainScene.stopMusic();
	}

	public String toString()
	{
		return "BigTribesman";
	}
	
	private static class JumpAscending extends EnemyState
	{
		private int jumpDescendStateIndex;
		private Texture jumpAscendTexture;
		private int sfxJump;
		
		public JumpAscending(Enemy enemy)
		{
			super(enemy);
			sfxJump = (Integer) DataStore.getInstance().getObject(GameView.SFX_BOSS_JUMP);
		}
		
		public void setJumpAscendTexture(Texture tex)
		{
			jumpAscendTexture = tex;
		}
		
		public void setJumpDescendStateIndex(int index)
		{
			jumpDescendStateIndex = index;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			enemy.setTexture(jumpAscendTexture);
			Vector2 v = enemy.getVelocity();
			// Horizontal speed is kept; JUMP_SPEED is negative, so the jump starts at 400 units
			// per second against positive y.
			enemy.setVelocity(v.x, JUMP_SPEED);
			SoundManager.getInstance().playSFX(sfxJump, 0, 1.0f);
		}
		
		@Override
		public void update(double deltaTime)
		{
			Vector2 v = enemy.getVelocity();
			// Once vertical velocity is no longer negative, the rise is over and the descending
			// state takes over.
			if(v.y >= 0.0f)
				enemy.setCurrentState(jumpDescendStateIndex);
			super.update(deltaTime);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
		}
	}
	
	private static class JumpDescending extends EnemyState
	{
		private int standStateIndex;
		private Texture jumpDescendTexture;
		
		public JumpDescending(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setJumpDescendTexture(Texture tex)
		{
			jumpDescendTexture = tex;
		}
		
		public void setStandStateIndex(int index)
		{
			standStateIndex = index;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			enemy.setTexture(jumpDescendTexture);
		}
		
		@Override
		public void update(double deltaTime)
		{
			// Landed once the bottom is no longer walkable.
			if(!enemy.walkables[WALKABLE_DOWN])
			{
				// Landing is what triggers the level's rock drop, so each landing drops rocks once
				// before the return to stand.
				enemy.parent.dropRocks();
				enemy.setCurrentState(standStateIndex);
			}
			super.update(deltaTime);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
		}
	}
}
