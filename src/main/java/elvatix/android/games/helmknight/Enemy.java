/*
 * Base for hostile sprites. It tracks hit points, a short invincibility window and a timed tint,
 * and runs a knock-back state when the player's attack overlaps it. onCollidePlayer decides
 * whether the enemy or the player is hurt. takeHit enters the take-hit state, whose exit removes
 * one hit point, and reaching zero asks the parent game to remove the enemy. update advances the
 * timers, reports a finished take-hit state to the subclass, then defers to the superclass. The
 * nested states share a timer base and act on the owning enemy's velocity, texture, scale and
 * animations. init must run first, since it registers the take-hit state and loads the hurt sound.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.os.Bundle;

public abstract class Enemy extends StatefulSprite implements PlayerCollidable
{
	/**
	 * Sets both the length of the invincibility window and the length of the tint applied by
	 * takeHit, in the same units as update's elapsedTime.
	 */
	public static final double HIT_RECOVERY_TIME = 0.2;
	public static final float DEFAULT_KNOCK_BACK_SPEED = 375;
	public static final double DEFAULT_KNOCK_BACK_TIME = 0.075;
	public static final int DEFAULT_MAX_HP = 3;
	/**
	 * Holds the index returned by addState in init; update compares the current state against it,
	 * and takeHit uses it to enter the state.
	 */
	private int takeHitStateIndex;
	/**
	 * Created together with the enemy, but its knock-back time and speed are only applied in init.
	 */
	private EnemyTakeHit takeHitState = new EnemyTakeHit(this);
	private int hitPoints;
	private int strength;
	/**
	 * weakness and strength hold projectile types, or WEAKNESS_STRENGTH_NONE after init; this
	 * class only stores them and hands them out.
	 */
	private int weakness;
	private int maxHitPoints;
	private boolean invincible;
	private double invincibleTimer;
	private boolean isRed;
	private double redTimer;
	/**
	 * Chance that onRemove spawns a potion, so about 35 removals in 100 drop one.
	 */
	public static final double DROP_PROBABILITY = 0.35;
	private int sfxHurt;
	
	public static final int WEAKNESS_STRENGTH_NONE = -1;
	
	public Enemy(int numberOfAnimations, Game parent)
	{
		super(numberOfAnimations, parent);
	}
	
	@Override
	public void init()
	{
		super.init();
		weakness = WEAKNESS_STRENGTH_NONE;
		strength = WEAKNESS_STRENGTH_NONE;
		takeHitState.setTotalTime(DEFAULT_KNOCK_BACK_TIME);
		takeHitState.setKnockBackSpeed(DEFAULT_KNOCK_BACK_SPEED);
		takeHitStateIndex = this.addState(takeHitState);
		
		// The maximum is set before the hit points because setHitPoints clamps against it. On a
		// fresh object with the two calls swapped, maxHitPoints would still be 0, so 3 would be
		// clamped to 0.
		this.setMaxHitPoints(DEFAULT_MAX_HP);
		this.setHitPoints(DEFAULT_MAX_HP);
		
		DataStore ds = DataStore.getInstance();
		// The hurt sound reuses the id stored under the player-hit key. Unboxing the Integer
		// throws a NullPointerException if nothing was stored under that key.
		sfxHurt = (Integer) ds.getObject(GameView.SFX_PLAYER_HIT);
	}
	
	public void setWeakness(int projectileType)
	{
		weakness = projectileType;
	}
	
	public int getWeakness()
	{
		return weakness;
	}
	
	public void setStrength(int projectileType)
	{
		strength = projectileType;
	}
	
	public int getStrength()
	{
		return strength;
	}
	
	public int getTakeHitStateIndex()
	{
		return takeHitStateIndex;
	}
	
	public EnemyTakeHit getTakeHitState()
	{
		return takeHitState;
	}
	
	public void setKnockBackTime(double knockBackTime)
	{
		takeHitState.setTotalTime(knockBackTime);
	}
	
	public void setKnockBackSpeed(float speed)
	{
		takeHitState.setKnockBackSpeed(speed);
	}
	
	/**
	 * Exactly 0 asks the parent to remove the enemy. A value above the maximum is clamped, so max
	 * 3 and input 5 store 3. A negative value is stored as given and does not trigger removal.
	 */
	public void setHitPoints(int hp)
	{
		this.hitPoints = hp;
		if (hp == 0)
			parent.removeEnemy(this);
		else if (hp > maxHitPoints)
			this.hitPoints = maxHitPoints;
	}
	
	public int getHitPoints()
	{
		return hitPoints;
	}
	
	public void setMaxHitPoints(int hp)
	{
		this.maxHitPoints = hp;
	}
	
	public int getMaxHitPoints()
	{
		return maxHitPoints;
	}
	
	@Override
	public void onCollidePlayer(Player player)
	{
		Rect playerRect = player.getCollideRect();
		Rect attackRect = player.getAttackRect();
		Rect current = getCollideRect();
		
		// Damage lands on the enemy only while the player is attacking, the attack rect overlaps
		// the enemy, and the enemy is not invincible. In every other case, including an attack
		// during invincibility, body contact hurts the player instead.
		if (player.getCurrentState() == Player.STATE_ATTACKING &&
				Rect.intersects(current, attackRect) && !invincible)
		{
			takeHit(player.getDirection());
			// Spark x is the middle of the horizontal overlap. For example, enemy 100..140 with
			// attack starting at 120 gives 120 + 20/2 = 130. The division is integer.
			float x = current.left < attackRect.left ? 
					attackRect.left + (current.right - attackRect.left) / 2 : current.left + (attackRect.right - current.left) / 2;
			// The spark's height follows the player's position rather than the overlap.
			float y = player.getTranslate().y;
			
			parent.sparksAt(x, y, player.getDirection());
		}
		else
		{
			if (Rect.intersects(current, playerRect))
			{
				player.takeHit();
			}
		}
	}
	
	/**
	 * The hit sets invincibility, so further attack frames overlapping within HIT_RECOVERY_TIME
	 * are ignored. The knock-back direction is the player's facing direction, not the side the
	 * enemy was struck from.
	 */
	public void takeHit(int direction)
	{
		invincible = true;
		takeHitState.setKnockBackDirection(direction);
		
		this.makeSpriteColoredForTime(0.8f, 0.2f, 0f, HIT_RECOVERY_TIME);
		// EnemyTakeHit.onEnter reads the knock-back direction, so the direction is set before this
		// state change.
		setCurrentState(takeHitStateIndex);
		SoundManager.getInstance().playSFX(sfxHurt, 0, 1.0f);
	}
	
	@Override
	public void update(double elapsedTime)
	{
		// The timer counts up and resets to 0 when it expires. With steps of 0.1, two updates
		// reach 0.2 and end the invincibility.
		if (invincible)
		{
			invincibleTimer += elapsedTime;
			if (invincibleTimer >= HIT_RECOVERY_TIME)
			{
				invincibleTimer = 0;
				invincible = false;
			}
		}
		
		// The tint counts down from the time given to makeSpriteColoredForTime, then the colour
		// returns to opaque white.
		if (isRed)
		{
			redTimer -= elapsedTime;
			if (redTimer <= 0)
			{
				setColor(1, 1, 1, 1);
				isRed = false;
			}
		}
		
		// This runs on every update while the take-hit state is current and complete. An
		// implementation that does not change state is therefore called again each frame.
		if (this.getCurrentState() == takeHitStateIndex)
		{
			if (takeHitState.isComplete())
			{
				this.onTakeHitStateCompleted();
			}
		}
		
		super.update(elapsedTime);
	}
	
	/**
	 * Any colour can be passed in; isRed only marks that a timed tint is active.
	 */
	public void makeSpriteColoredForTime(float red, float green, float blue, double time)
	{
		this.setColor(red, green, blue, 1);
		isRed = true;
		redTimer = time;
	}
	
	/**
	 * Box test with inclusive bounds on each axis. For example, an enemy at (100,50) and a player
	 * at (160,50) with an xRange of 60 give 60 <= 60, which is true.
	 */
	public boolean isPlayerInRange(float xRange, float yRange)
	{
		Vector2 current = getTranslate();
		Vector2 player = parent.getPlayerLocation();
		float xDist = Math.abs(current.x - player.x);
		float yDist = Math.abs(current.y - player.y);
		
		return (xDist <= xRange && yDist <= yRange);
	}
	
	public void facePlayer()
	{
		Vector2 current = getTranslate();
		Vector2 player = parent.getPlayerLocation();
		
		// When both x values are equal, the enemy faces left.
		if (current.x < player.x)
			this.setDirection(DIRECTION_RIGHT);
		else
			this.setDirection(DIRECTION_LEFT);
	}
	
	public abstract void onTakeHitStateCompleted();
	
	/**
	 * Smoke and any potion appear at the centre of the collision rect. The potion type is 0, 1 or
	 * 2 with equal chance, because Math.random is below 1 and the product is truncated.
	 */
	public void onRemove()
	{
		Rect bounds = this.getCollideRect();
		int x = bounds.centerX();
		int y = bounds.centerY();
		parent.smokeAt(x, y);
		
		if (Math.random() < DROP_PROBABILITY)
		{
			int type = (int) (Math.random() * 3);
			parent.addPotion(type, x, y);
		}
	}
	
	/**
	 * Falling out of the level removes the enemy at once, whatever its hit points.
	 */
	@Override
	public void onFallDown()
	{
		parent.removeEnemy(this);
	}
	
	/**
	 * Returns false when both x values are equal, whereas facePlayer turns left in that case.
	 */
	public boolean isFacingPlayer()
	{
		float playerX = parent.getPlayerLocation().x;
		float enemyX = this.getTranslate().x;
		int dir = this.getDirection();
		
		return ((dir == DIRECTION_RIGHT && enemyX < playerX) ||
				(dir == DIRECTION_LEFT && enemyX > playerX));
	}
	
	/**
	 * The prefix lets several enemies store their values in one bundle without their keys
	 * colliding.
	 */
	@Override
	public void saveState(String prefix, Bundle bundle)
	{
		super.saveState(prefix, bundle);
		bundle.putInt(prefix + "maxHitPoints", maxHitPoints);
		bundle.putInt(prefix + "hitPoints", hitPoints);
		bundle.putBoolean(prefix + "invincible", invincible);
		bundle.putDouble(prefix + "invincibleTimer", invincibleTimer);
		bundle.putBoolean(prefix + "isRed", isRed);
		bundle.putDouble(prefix + "redTimer", redTimer);
	}
	
	@Override
	public void loadState(String prefix, Bundle bundle)
	{
		super.loadState(prefix, bundle);
		// The fields are assigned directly, bypassing setHitPoints, so a restored 0 neither
		// removes the enemy nor gets clamped.
		hitPoints = bundle.getInt(prefix + "hitPoints");
		maxHitPoints = bundle.getInt(prefix + "maxHitPoints");
		invincible = bundle.getBoolean(prefix + "invincible");
		invincibleTimer = bundle.getDouble(prefix + "invincibleTimer");
		isRed = bundle.getBoolean(prefix + "isRed");
		redTimer = bundle.getDouble(prefix + "redTimer");
	}
	
	/**
	 * Timed state base. complete becomes true once the accumulated time reaches totalTime and
	 * stays true until the next onEnter. With the default totalTime of 0, the first update already
	 * completes it.
	 */
	public static abstract class EnemyState extends State
	{
		public static final double TOTAL_TIME_INFINITE = -1;
		private double totalTime;
		private double timer;
		protected Enemy enemy;
		private boolean complete;
		
		public EnemyState(Enemy enemy)
		{
			this.enemy = enemy;
		}
		
		public void setTotalTime(double time)
		{
			totalTime = time;
		}
		
		public boolean isComplete()
		{
			return complete;
		}
		
		@Override
		public void onEnter()
		{
			timer = 0;
			complete = false;
		}
		
		@Override
		public void update(double elapsedTime)
		{
			// TOTAL_TIME_INFINITE is matched exactly, so a state set to it never completes.
			if (totalTime == TOTAL_TIME_INFINITE)
				return;
			
			timer += elapsedTime;
			
			if (timer >= totalTime)
			{
				timer = 0;
				complete = true;
			}
		}
		
		@Override
		public void onExit(){}
	}
	
	/**
	 * Shows its texture on entry; how long it lasts comes only from the base timer.
	 */
	public static class EnemyPreAttack extends EnemyState
	{
		private Texture preAttackTexture;
		
		public EnemyPreAttack(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setPreAttackTexture(Texture texture)
		{
			preAttackTexture = texture;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			enemy.setTexture(preAttackTexture);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
		}
	}
	
	/**
	 * Changes the sprite's scale for the attack, with the x scale multiplied by the facing
	 * direction. onExit restores the scale recorded on entry.
	 */
	public static class EnemyAttacking extends EnemyState
	{
		private Vector2 temp = new Vector2();
		private Vector2 scale = new Vector2();
		private Vector2 normalScale = new Vector2();
		private int attackAnim;
		
		public EnemyAttacking(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setAttackAnimIndex(int anim)
		{
			attackAnim = anim;
		}
		
		public void setAttackScale(float x, float y)
		{
			scale.x = x;
			scale.y = y;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			
			int direction = enemy.getDirection();
			Vector2 s = enemy.getScale();
			
			normalScale.x = s.x;
			normalScale.y = s.y;
			
			// The top-left corner is read before rescaling and written back after, so the change
			// of scale does not move that corner. onExit does the same.
			enemy.getTopLeft(temp);
			enemy.setScale(direction * scale.x, scale.y);
			enemy.setTopLeft(temp);
			
			enemy.playAnimation(attackAnim);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
			
			enemy.stopCurrentAnimation();
			
			enemy.getTopLeft(temp);
			enemy.setScale(normalScale.x, normalScale.y);
			enemy.setTopLeft(temp);
		}
	}
	
	/**
	 * Plays an animation and fires one projectile after the cast delay. It uses its own timer,
	 * separate from the base timer that decides completion.
	 */
	public static class EnemyCasting extends EnemyState
	{
		private double delay;
		private int projectileType;
		private float spawnOffsetX, spawnOffsetY;
		private boolean casted;
		private int anim;
		private double timer;
		
		public EnemyCasting(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setCastDelay(double delay)
		{
			this.delay = delay;
		}
		
		public void setProjectileType(int type)
		{
			projectileType = type;
		}
		
		public void setProjectileSpawnOffset(float x, float y)
		{
			spawnOffsetX = x;
			spawnOffsetY = y;
		}
		
		public void setAnimIndex(int animIndex)
		{
			anim = animIndex;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			timer = 0;
			enemy.playAnimation(anim);
			casted = false;
		}
		
		@Override
		public void update(double elapsedTime)
		{
			// casted limits the state to one projectile per entry, however long it stays current.
			if (!casted)
			{
				timer += elapsedTime;
				
				if (timer >= delay)
				{
					casted = true;
					Game parent = enemy.parent;
					Vector2 loc = enemy.getTranslate();
					int dir = enemy.getDirection();
					// The x offset is multiplied by the direction, so the spawn point mirrors to
					// the side the enemy faces.
					parent.addProjectile(projectileType, 
							loc.x + (dir * spawnOffsetX), loc.y + spawnOffsetY, dir, Projectile.SPAWNER_ENEMY);
				}
			}
			
			super.update(elapsedTime);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
			enemy.stopCurrentAnimation();
		}
	}
	
	/**
	 * On entry it shows the stand texture and stops horizontal motion, keeping the vertical
	 * velocity.
	 */
	public static class EnemyStanding extends EnemyState
	{
		private Texture standTexture;
		
		public EnemyStanding(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setStandTexture(Texture standTexture)
		{
			this.standTexture = standTexture;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			enemy.setTexture(standTexture);
			
			enemy.setVelocity(0, enemy.getVelocity().y);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
		}
	}
	
	/**
	 * Damage is applied when the state is left, not when the hit lands. An enemy with 1 hit point
	 * is therefore removed only after its knock-back ends.
	 */
	public static class EnemyTakeHit extends EnemyState
	{
		private int knockBackDirection;
		private float knockBackSpeed;
		
		public EnemyTakeHit(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setKnockBackDirection(int direction)
		{
			knockBackDirection = direction;
		}
		
		public void setKnockBackSpeed(float speed)
		{
			knockBackSpeed = speed;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			Vector2 v = enemy.getVelocity();
			
			enemy.setVelocity(knockBackDirection * knockBackSpeed, v.y);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
			
			//reset velocity
			Vector2 v = enemy.getVelocity();
			enemy.setVelocity(0, v.y);
			
			// Goes through setHitPoints, so for example a drop from 1 to 0 triggers removal.
			enemy.setHitPoints(enemy.getHitPoints() - 1);
		}
	}
	
	/**
	 * Sets the walking velocity from the facing direction on entry, then reverses at edges during
	 * update.
	 */
	public static class EnemyWalking extends EnemyState
	{
		private float speed;
		private int walkAnim;
		
		public EnemyWalking(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setAnimIndex(int index)
		{
			walkAnim = index;
		}
		
		public void setSpeed(float speed)
		{
			this.speed = speed;
		}
		
		public float getSpeed()
		{
			return speed;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			enemy.playAnimation(walkAnim);
			
			int dir = enemy.getDirection();
			Vector2 v = enemy.getVelocity();
			enemy.setVelocity(dir * speed, v.y);
		}
		
		@Override
		public void update(double elapsedTime)
		{
			boolean detected = false;
			int dir = enemy.getDirection();
			Rect bounds = enemy.getCollideRect();
			final int CHECK_X_OFFSET = 10;
			final int CHECK_Y_OFFSET = 10;
			
			int checkX;
			// The probe point lies 10 past the leading edge and 10 below the bottom. For example,
			// with right 200 and bottom 300 while facing right, the probe is (210,310). The enemy
			// turns when that side is not walkable or the probe is not inside unwalkable ground.
			int checkY = bounds.bottom + CHECK_Y_OFFSET;
			int testDirection = DIRECTION_RIGHT;
			// turn around when the ground ahead ends
			if (!enemy.walkables[WALKABLE_DOWN])
			{
				if (dir == DIRECTION_LEFT)
				{
					checkX = bounds.left - CHECK_X_OFFSET;
					testDirection = DIRECTION_LEFT;
					if (!enemy.walkables[WALKABLE_LEFT] || !enemy.parent.pointInUnwalkable(checkX, checkY))
						detected = true;
				}
				else
				{
					checkX = bounds.right + CHECK_X_OFFSET;
					if (!enemy.walkables[WALKABLE_RIGHT] || !enemy.parent.pointInUnwalkable(checkX, checkY))
						detected = true;
				}
				
				if (detected)
				{
					// Reverses the direction that was tested and negates the current velocity
					// rather than rebuilding it from speed.
					enemy.setDirection(testDirection == DIRECTION_RIGHT ? DIRECTION_LEFT : DIRECTION_RIGHT);
					Vector2 v = enemy.getVelocity();
					enemy.setVelocity(-v.x, v.y);
				}
			}
			
			super.update(elapsedTime);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
			Vector2 v = enemy.getVelocity();
			enemy.setVelocity(0, v.y);
			enemy.stopCurrentAnimation();
		}
	}
	
	/**
	 * Moves like walking but switches between full speed and lesserSpeed every period.
	 */
	public static class EnemyCrawling extends EnemyWalking
	{
		private double period;
		private float lesserSpeed;
		private boolean contracted;
		private double timer;
		
		public EnemyCrawling(Enemy enemy)
		{
			super(enemy);
		}
		
		public void setLesserSpeed(float speed)
		{
			lesserSpeed = speed;
		}
		
		public void setPeriod(double period)
		{
			this.period = period;
		}
		
		@Override
		public void onEnter()
		{
			super.onEnter();
			timer = 0;
			contracted = false;
		}
		
		@Override
		public void update(double elapsedTime)
		{
			timer += elapsedTime;
			
			// The state starts uncontracted at full speed from the walking onEnter. With a period
			// of 0.5, it moves at full speed until 0.5, at lesserSpeed until 1.0, and so on.
			if (timer >= period)
			{
				int dir = enemy.getDirection();
				Vector2 v = enemy.getVelocity();
				
				timer = 0;
				if (contracted)
				{
					enemy.setVelocity(getSpeed() * dir, v.y);
					contracted = false;
				}
				else
				{
					enemy.setVelocity(lesserSpeed * dir, v.y);
					contracted = true;
				}
			}
			
			// The walking update still runs afterwards, so ledge turns keep working between speed
			// changes.
			super.update(elapsedTime);
		}
		
		@Override
		public void onExit()
		{
			super.onExit();
		}
	}
}
