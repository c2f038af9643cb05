/*
 * Drives the player character through a state machine of seven states. Callers set input flags
 * with setAction, and each update spends them in manageActions, which picks the next state. Each
 * inner State class sets its texture or animation on entry and times its own return to standing.
 * The class also holds health, magic, coins, crystals and the selected spell, and each setter
 * tells parent to refresh. Blink and combo timers advance before input is read. init registers the
 * states and reloads stats, assignTextures supplies the textures those states draw, and saveState
 * and loadState mirror each other through prefixed Bundle keys.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.os.Bundle;

public class Player extends StatefulSprite
{
	/**
	 * State objects are built once here; init only re-registers them, so init can run again on the
	 * same instance.
	 */
	public Player(final Game theGame)
	{
		super(4, theGame);

		// Crystal flags are cleared only here, not in init, so collected crystals survive a
		// re-init.
		for (int i = 0; i < 3; i++)
			crystalCollected[i] = false;
		
		sfxSpell = new int[3];

		stateStanding = new StateStanding();
		stateWalking = new StateWalking();
		stateJumpAscending = new StateJumpAscending();
		stateJumpDescending = new StateJumpDescending();
		stateTakingHit = new StateTakingHit();
		stateAttacking = new StateAttacking();
		stateCasting  = new StateCasting();	
	}

	public static final int		STATE_STANDING			= 0;
	public static final int		STATE_WALKING			= 1;
	public static final int		STATE_JUMP_ASCENDING	= 2;
	public static final int		STATE_JUMP_DESCENDING	= 3;
	public static final int		STATE_TAKING_HIT		= 4;
	public static final int		STATE_ATTACKING			= 5;
	public static final int		STATE_CASTING			= 6;
	public static final int		TOTAL_STATES			= 7;

	public static final int		ACTION_LEFT				= 0;
	public static final int		ACTION_RIGHT			= 1;
	public static final int		ACTION_JUMP				= 2;
	public static final int		ACTION_ATTACK			= 3;
	public static final int		ACTION_CAST				= 4;
	public static final int		ACTION_CHANGE_SPELL		= 5;
	public static final int		TOTAL_ACTIONS			= 6;

	/**
	 * Negative because upward is negative y: StateJumpAscending treats a y velocity of zero or
	 * more as the top of the jump.
	 */
	public static final float	JUMP_SPEED				= -475;
	/**
	 * The three walk speeds are 43.75, 113.75 and 175.
	 */
	public static final float	WALK_SPEED_SLOW			= 175 / 4f;
	public static final float	WALK_SPEED_MEDIUM		= 175 * 0.65f;
	public static final float	WALK_SPEED_FAST			= 175;

	public static final float	CAST_POINT_X_OFFSET		= 22;

	/**
	 * Three attack frames at ATTACK_ANIMATION_INTERVAL (3 × 0.04) fill this time. It is also the
	 * frame interval of the walk animation.
	 */
	public static final double	TOTAL_ATTACK_TIME		= 0.12f;
	public static final double	ATTACK_ANIMATION_INTERVAL	= 0.04f;
	public static final double	CAST_TIME				= 0.35;
	public static final double	TAKE_HIT_TIME			= 0.1;

	public static final int 	HIT_POINTS_CAP			= 8;
	public static final int 	MAGIC_POINTS_CAP		= 8;

	/**
	 * After an attack ends, another attack started within this many seconds advances the combo
	 * instead of restarting it.
	 */
	public static final double	COMBO_DELAY				= 0.2;

	public static final int		SELECTED_PROJECTILE_TYPE_NONE	= -1;

	/**
	 * While blinking, visibility flips each time this much time has built up.
	 */
	public static final double	BLINK_PERIOD = 0.04;

	/**
	 * Indexed by ACTION_*. Jump, attack, cast and change-spell are cleared once handled, so each
	 * press acts once. Left and right stay set until setAction clears them.
	 */
	private boolean[]	actions			= new boolean[TOTAL_ACTIONS];
	private int			coinsCollected;
	int			walkAnim;
	int[]		attackAnims		= new int[3];
	Texture		standTexture;
	Texture		takeHitTexture;
	Texture		jumpAscendTexture;
	Texture		jumpDescendTexture;
	Texture		castTexture;

	/**
	 * Ranges over 0..2 and picks the entry of attackAnims played by StateAttacking.
	 */
	int			currentAttackIndex;
	private int	attackRectIndex;

	private boolean		comboTimerOn;
	private double		comboTimer;

	private double		blinkTimer;
	private double		blinkPeriodTimer;

	/**
	 * Either 0..2, which indexes sfxSpell and goes to parent.addProjectile, or
	 * SELECTED_PROJECTILE_TYPE_NONE.
	 */
	int			selectedProjectileType;
	boolean[]	projectileTypeUnlocked	= new boolean[3];
	private boolean[]	crystalCollected		= new boolean[3];

	int			magicPoints;
	private int			maxMagicPoints;

	private float		walkSpeed;

	private int			hitPoints;
	private int			maxHitPoints;
	
	private int sfxHurt, sfxJump;
	private int[] sfxSpell;
	
	private boolean dead;

	public void incrementCoinsCollectedBy(final int delta)
	{
		this.coinsCollected += delta;
		parent.updateCoinsCollected();
	}

	public void setCoinsCollected(final int newValue)
	{
		this.coinsCollected = newValue;
		parent.updateCoinsCollected();
	}

	public int getCoinsCollected()
	{
		return this.coinsCollected;
	}

	public void setSelectedProjectileType(final int selectedType)
	{
		this.selectedProjectileType = selectedType;
		parent.updateSpellSelectedGraphic();
	}

	@Override
	public void init()
	{
		super.init();

		dead = false;
		setVelocity(0, 0);

		blinkTimer = 0;
		blinkPeriodTimer = 0;

		for (int i = 0; i < TOTAL_ACTIONS; i++)
		{
			actions[i] = false;
		}

		// Shrinks the sprite rect by 5 px on the left and right and 2 px on the top and bottom.
		// For example, (0,0,64,64) becomes (5,2,59,62).
		final Rect theRect = getRect();
		setCollideRect(
				theRect.left + 5,
				theRect.top + 2,
				theRect.right - 5,
				theRect.bottom - 2);

		allocateRectList(1);
		walkSpeed = WALK_SPEED_FAST;

		// inset(5,10) then offset(30,0). For example, (0,0,64,64) becomes (5,10,59,54) and then
		// (35,10,89,54).
		final Rect attackRect = new Rect(theRect);
		attackRect.inset(5, 10);
		attackRect.offset(30, 0);
		attackRectIndex = addRectInList(attackRect);

		// States are added in the same order as the STATE_* numbering, which setCurrentState
		// takes.
		this.removeAllStates();
		this.addState(this.stateStanding);
		this.addState(this.stateWalking);
		this.addState(this.stateJumpAscending);
		this.addState(this.stateJumpDescending);
		this.addState(this.stateTakingHit);
		this.addState(this.stateAttacking);
		this.addState(this.stateCasting);
		this.setCurrentState(STATE_STANDING);

		this.currentAttackIndex = 0;

		// Adding zero leaves the count as it is but makes parent refresh the coin display; coins
		// are not reset here.
		incrementCoinsCollectedBy(0);

		final GameDataHelper.PlayerData theData = GameDataHelper.getInstance()
				.getPlayerData();
		
		hitPoints = maxHitPoints = theData.maxHitPoints;
		magicPoints = maxMagicPoints = theData.maxMagicPoints;

		projectileTypeUnlocked[0] = theData.spellUnlocked[0];
		projectileTypeUnlocked[1] = theData.spellUnlocked[1];
		projectileTypeUnlocked[2] = theData.spellUnlocked[2];

		// Picks the first unlocked spell in the order 0, 1, 2, or none if no spell is unlocked.
		if (projectileTypeUnlocked[0])
			selectedProjectileType = 0;
		else if (projectileTypeUnlocked[1])
			selectedProjectileType = 1;
		else if (projectileTypeUnlocked[2])
			selectedProjectileType = 2;
		else
			selectedProjectileType = SELECTED_PROJECTILE_TYPE_NONE;
		
		final DataStore ds = DataStore.getInstance();
		
		// Each key must hold an Integer. A missing entry unboxes null and throws
		// NullPointerException.
		sfxJump = (Integer) ds.getObject(GameView.SFX_PLAYER_JUMP);
		sfxHurt = (Integer) ds.getObject(GameView.SFX_PLAYER_HURT);
		sfxSpell[0] = (Integer) ds.getObject(GameView.SFX_PLAYER_FIRE);
		sfxSpell[1] = (Integer) ds.getObject(GameView.SFX_PLAYER_SNOW);
		sfxSpell[2] = (Integer) ds.getObject(GameView.SFX_PLAYER_POISON);
	}

	@Override
	public void assignTextures()
	{
		super.assignTextures();

		final SpriteSheet objectsSheet =
				(SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);

		castTexture = objectsSheet.get("player_casting.png");
		standTexture = objectsSheet.get("player_standing.png");
		takeHitTexture = objectsSheet.get("player_take_hit.png");
		jumpAscendTexture = objectsSheet.get("player_jump_ascend.png");
		jumpDescendTexture = objectsSheet.get("player_jump_descend.png");

		// The walk loop shows standing, move1, standing, move2, each for 0.12 s.
		walkAnim = createAnimation(new Texture[] {
				standTexture,
				objectsSheet.get("player_move1.png"),
				objectsSheet.get("player_move2.png")
		}, new short[] { 0, 1, 0, 2 }, TOTAL_ATTACK_TIME, true);

		// Each attack animation runs three frames at 0.04 s, 0.12 s in all. This matches the time
		// StateAttacking waits before returning to standing.
		attackAnims[0] = createAnimation(new Texture[] {
				objectsSheet.get("player_attack11.png"),
				objectsSheet.get("player_attack12.png"),
				objectsSheet.get("player_attack13.png")
		}, new short[] { 0, 1, 2 }, ATTACK_ANIMATION_INTERVAL);

		attackAnims[1] = createAnimation(new Texture[] {
				objectsSheet.get("player_attack21.png"),
				objectsSheet.get("player_attack22.png"),
				objectsSheet.get("player_attack23.png")
		}, new short[] { 0, 1, 2 }, ATTACK_ANIMATION_INTERVAL);

		attackAnims[2] = createAnimation(new Texture[] {
				objectsSheet.get("player_attack31.png"),
				objectsSheet.get("player_attack32.png"),
				objectsSheet.get("player_attack33.png")
		}, new short[] { 0, 1, 2 }, ATTACK_ANIMATION_INTERVAL);
		
	}

	/**
	 * type must be an ACTION_* index; there is no range check.
	 */
	public void setAction(final int type, final boolean value)
	{
		actions[type] = value;
	}

	@Override
	public void update(final double delta)
	{
		// Once dead, nothing runs, not even super.update, until init or loadState clears the flag.
		if (dead)
			return;
		
		// Blinking for 3 s with a 0.04 s period flips visibility about 75 times. The period timer
		// is reset on expiry before the flip check, so the last frame cannot hide the sprite again
		// after it was forced visible.
		if (blinkTimer > 0)
		{
			blinkTimer -= delta;
			blinkPeriodTimer += delta;

			if (blinkTimer <= 0)
			{
				blinkPeriodTimer = 0;
				setVisible(true);
			}

			if (blinkPeriodTimer >= BLINK_PERIOD)
			{
				blinkPeriodTimer = 0;
				setVisible(!getVisible());
			}
		}

		if (comboTimerOn)
		{
			comboTimer += delta;

			if (comboTimer >= COMBO_DELAY)
			{
				comboTimerOn = false;
			}
		}

		// Input is handled before super.update.
		manageActions();

		super.update(delta);
	}

	public void setWalkSpeed(final float speed)
	{
		walkSpeed = speed;
	}

	/**
	 * dir is DIRECTION_LEFT or DIRECTION_RIGHT, and index WALKABLE_LEFT or WALKABLE_RIGHT. When that
	 * walkables slot is false, x velocity is left unchanged.
	 */
	private void manageDirectionAction(final int dir, final int index)
	{
		// Only the standing state turns into walking. In a jump state the x velocity changes but
		// the state stays.
		final int theState = this.getCurrentState();

		if (getDirection() != dir)
			setDirection(dir);

		if (walkables[index])
		{
			final Vector2 curVel = getVelocity();
			setVelocity(dir * walkSpeed, curVel.y);
		}

		if (theState == STATE_STANDING)
		{
			setCurrentState(STATE_WALKING);
		}
	}

	private void manageActions()
	{
		// theState is read once, so every check below uses the state from before this frame's
		// transitions.
		final int theState = this.getCurrentState();

		// In these three states no flag is consumed. A jump or cast pressed during an attack stays
		// set and fires as soon as the player is back in another state.
		if (theState == STATE_TAKING_HIT)
		{
			// Input is ignored in this state.
		}
		else if (theState == STATE_ATTACKING)
		{
			// Input is ignored in this state.
		}
		else if (theState == STATE_CASTING)
		{
			// Input is ignored in this state.
		}
		else
		{
			if (actions[ACTION_LEFT])
			{
				manageDirectionAction(DIRECTION_LEFT, WALKABLE_LEFT);
			}
			else if (actions[ACTION_RIGHT])
			{
				manageDirectionAction(DIRECTION_RIGHT, WALKABLE_RIGHT);
			}
			else
			{
				// With no direction held, horizontal speed drops to zero at once, in the air too.
				setVelocity(0, getVelocity().y);

				if (theState == STATE_WALKING)
				{
					setCurrentState(STATE_STANDING);
				}
			}

			if (actions[ACTION_JUMP])
			{
				// The flag is cleared even when the jump is refused, so a press is not kept for
				// later.
				actions[ACTION_JUMP] = false;

				if (!walkables[WALKABLE_DOWN] && theState != STATE_JUMP_ASCENDING
						&& theState != STATE_JUMP_DESCENDING)
				{
					setCurrentState(STATE_JUMP_ASCENDING);
					SoundManager.getInstance().playSFX(sfxJump, 0, 1);
				}
			}

			if (actions[ACTION_ATTACK])
			{
				actions[ACTION_ATTACK] = false;

				// When walkables[WALKABLE_DOWN] is false, horizontal motion stops for the attack.
				// Otherwise the x velocity is kept.
				if (!walkables[WALKABLE_DOWN]) 
					setVelocity(0, getVelocity().y);
				
				// Within the combo window the index steps 0→1→2→0, so a fourth quick press starts
				// again at 0. Outside the window it always restarts at 0.
				if (comboTimerOn)
				{
					if (currentAttackIndex < 2)
						currentAttackIndex++;
					else
						currentAttackIndex = 0;
				}
				else
				{
					currentAttackIndex = 0;
				}

				// This overrides a jump state set earlier in the same call.
				setCurrentState(STATE_ATTACKING);
			}
			else if (actions[ACTION_CAST])
			{
				actions[ACTION_CAST] = false;

				if (!walkables[WALKABLE_DOWN]) 
					setVelocity(0, getVelocity().y);
				
				// The cast state is entered, and the sound plays, even with zero magic.
				// StateCasting alone decides whether a projectile is spawned.
				setCurrentState(STATE_CASTING);
				
				if (selectedProjectileType != SELECTED_PROJECTILE_TYPE_NONE)
					SoundManager.getInstance().playSFX(sfxSpell[selectedProjectileType], 0, 1);
			}
			
			// With no spell selected, a change-spell press is not consumed.
			if (selectedProjectileType != SELECTED_PROJECTILE_TYPE_NONE)
			{
				if (actions[ACTION_CHANGE_SPELL])
				{
					actions[ACTION_CHANGE_SPELL] = false;

					int newSelection;
					int oldSelection = selectedProjectileType;
					
					// Step to the next unlocked type; if none is unlocked,
					// select none.
					for (int i = 1; i <= 3; i++)
					{
						// Tries the next types in turn and ends on the current one at i == 3. For
						// example, from 2 with only type 0 unlocked, i=1 gives (2+1)%3 = 0, which
						// is selected.
						newSelection = (oldSelection + i) % 3;

						if (projectileTypeUnlocked[newSelection])
						{
							setSelectedProjectileType(newSelection);
							break;
						}
						else if (i == 3)
						{
							setSelectedProjectileType(SELECTED_PROJECTILE_TYPE_NONE);
						}
					}
				}
			}
			
			// When walkables[WALKABLE_DOWN] is set outside a jump, the player falls without a jump sound.
			if (walkables[WALKABLE_DOWN] && theState != STATE_JUMP_ASCENDING
					&& theState != STATE_JUMP_DESCENDING)
			{
				setCurrentState(STATE_JUMP_DESCENDING);
			}
		}
	}
	
	public int getSelectedProjectileType()
	{
		return selectedProjectileType;
	}

	@Override
	public void onFallDown()
	{
		// Falling off ends the player at once, whatever the hit points.
		die();
	}
	
	private void startComboTimer()
	{
		comboTimerOn = true;
		comboTimer = 0;
	}

	private void blinkForTime(final double theTime)
	{
		blinkTimer = theTime;
		blinkPeriodTimer = 0;
	}

	public Rect getAttackRect()
	{
		return getRectFromList(attackRectIndex);
	}

	public boolean isBlinking()
	{
		return blinkTimer > 0;
	}

	/**
	 * While blinking, hits are ignored. StateTakingHit starts a 3 s blink, so each hit that is
	 * survived gives 3 s of immunity. The last point (1 → 0) goes through setHitPoints to die,
	 * with no hurt state or sound.
	 */
	public void takeHit()
	{
		if (isBlinking())
		{
			return;
		}
		
		if (hitPoints > 0)
		{
			setHitPoints(hitPoints - 1);
			
			if (hitPoints != 0)
			{
				setCurrentState(STATE_TAKING_HIT);
				SoundManager.getInstance().playSFX(sfxHurt, 0, 1);
			}
		}
	}
	
	public void setMaxMagicPoints(final int theMaxMagic)
	{
		maxMagicPoints = theMaxMagic;
	}
	
	public int getMaxMagicPoints()
	{
		return maxMagicPoints;
	}

	public void incrementMagicPoints(final int delta)
	{
		setMagicPoints(magicPoints + delta);
	}
	
	/**
	 * Clamps to [0, maxMagicPoints]. setMaxMagicPoints does not re-clamp, so lowering the max
	 * leaves a higher value in place until the next set.
	 */
	public void setMagicPoints(final int newValue)
	{
		magicPoints = newValue;
		
		if (magicPoints <= 0)
			magicPoints = 0;
		else if (magicPoints > maxMagicPoints)
			magicPoints = maxMagicPoints;
		
		parent.updateMagicBar();
	}

	public int getMagicPoints()
	{
		return magicPoints;
	}
	
	public void setMaxHitPoints(final int theMaxHealth)
	{
		maxHitPoints = theMaxHealth;
	}

	public int getMaxHitPoints()
	{
		return maxHitPoints;
	}
	
	public void incrementHitPoints(final int delta)
	{
		setHitPoints(hitPoints + delta);
	}
	
	/**
	 * Hides the sprite and sets dead, which stops update, after placing smoke at the centre of the
	 * collide rect.
	 */
	public void die()
	{
		Rect collideRect = getCollideRect();
		parent.smokeAt(collideRect.centerX(), collideRect.centerY());
		
		setVisible(false);
		dead = true;
		
		parent.stopBGM();
	}
	
	/**
	 * Clamps to [0, maxHitPoints]. Any value of 0 or less calls die, even if the player is already
	 * dead.
	 */
	public void setHitPoints(final int newValue)
	{
		hitPoints = newValue;
		
		if (hitPoints <= 0)
		{
			hitPoints = 0;
			die();
		}
		else if (hitPoints > maxHitPoints)
			hitPoints = maxHitPoints;
		
		parent.updateHealthBar();
	}

	public int getHitPoints()
	{
		return hitPoints;
	}
	
	/**
	 * crystalType must be 0..2.
	 */
	public void setCrystalCollected(int crystalType)
	{
		crystalCollected[crystalType] = true;
		parent.updateCrystalsCollected();
	}
	
	public boolean isCrystalCollected(int crystalType)
	{
		return crystalCollected[crystalType];
	}

	/**
	 * The max values are restored before the current ones so the clamps use the saved limits.
	 * Coins are zeroed and then incremented so parent is told. Crystals are only set to true,
	 * never cleared, so flags already true stay true.
	 */
	@Override
	public void loadState(String prefix, Bundle bundle)
	{
		super.loadState(prefix, bundle);
		
		comboTimerOn = bundle.getBoolean(prefix + "comboTimerOn");
		comboTimer = bundle.getDouble(prefix + "comboTimer");
		blinkPeriodTimer = bundle.getDouble(prefix + "blinkPeriodTimer");
		blinkTimer = bundle.getDouble(prefix + "blinkTimer");
		
		setMaxHitPoints(bundle.getInt(prefix + "maxHitPoints"));
		setHitPoints(bundle.getInt(prefix + "hitPoints"));
		
		setMaxMagicPoints(bundle.getInt(prefix + "maxMagicPoints"));
		setMagicPoints(bundle.getInt(prefix + "magicPoints"));
		
		coinsCollected = 0;
		incrementCoinsCollectedBy(bundle.getInt(prefix + "coinsCollected"));
		
		setSelectedProjectileType(bundle.getInt(prefix + "selectedProjectileType"));
		
		boolean[] crystalLoad = bundle.getBooleanArray(prefix + "crystalCollected");
		
		for (int i = 0; i < 3; i++)
		{
			if (crystalLoad[i])
				setCrystalCollected(i);
		}

		// Restored last, so it replaces the flag that setHitPoints may have set through die when
		// the saved hit points were 0.
		dead = bundle.getBoolean(prefix + "dead");
	}

	@Override
	public void saveState(String prefix, Bundle bundle)
	{
		// Every key written here must match one read in loadState.
		super.saveState(prefix, bundle);
		
		bundle.putBoolean(prefix + "comboTimerOn", comboTimerOn);
		bundle.putDouble(prefix + "comboTimer", comboTimer);
		bundle.putDouble(prefix + "blinkTimer", blinkTimer);
		bundle.putDouble(prefix + "blinkPeriodTimer", blinkPeriodTimer);
		
		bundle.putInt(prefix + "maxHitPoints", maxHitPoints);
		bundle.putInt(prefix + "hitPoints", hitPoints);
		
		bundle.putInt(prefix + "maxMagicPoints", maxMagicPoints);
		bundle.putInt(prefix + "magicPoints", magicPoints);
		
		bundle.putInt(prefix + "coinsCollected", coinsCollected);
		
		bundle.putInt(prefix + "selectedProjectileType", selectedProjectileType);
		
		bundle.putBooleanArray(prefix + "crystalCollected", crystalCollected);
		
		bundle.putBoolean(prefix + "dead", dead);
	}
	
	public boolean isDead()
	{
		return dead;
	}
	
	private StateStanding 			stateStanding;
	private StateWalking			stateWalking;
	private StateJumpAscending 		stateJumpAscending;
	private StateJumpDescending 	stateJumpDescending;
	private StateTakingHit 			stateTakingHit;
	private StateAttacking 			stateAttacking;
	private StateCasting			stateCasting;
	
	private class StateStanding extends State
	{	
		@Override
		public void onEnter()
		{
			setTexture(standTexture);
		}
		
		@Override
		public void onExit()
		{	
		}
		
		@Override
		public void update(final double delta)
		{
		}
	}
	
	/**
	 * Stops whatever animation was running first, then plays the walk loop; leaving stops it
	 * again.
	 */
	private class StateWalking extends State
	{
		@Override
		public void onEnter()
		{
			stopCurrentAnimation();
			playAnimation(walkAnim);
		}
		
		@Override
		public void onExit()
		{
			stopCurrentAnimation();
		}
		
		@Override
		public void update(final double delta)
		{	
		}
	}
	
	/**
	 * Keeps the x velocity and sets the y velocity to JUMP_SPEED. Leaves for descending once the y
	 * velocity reaches zero or more.
	 */
	private class StateJumpAscending extends State
	{
		@Override
		public void onEnter()
		{
			setTexture(jumpAscendTexture);
			final Vector2 velocity = getVelocity();
			setVelocity(velocity.x, JUMP_SPEED);
		}
		
		@Override
		public void onExit()
		{	
		}
		
		@Override
		public void update(final double delta)
		{
			if (getVelocity().y >= 0)
				setCurrentState(STATE_JUMP_DESCENDING);
		}
	}
	
	/**
	 * Lands back in standing as soon as walkables[WALKABLE_DOWN] is false.
	 */
	private class StateJumpDescending extends State
	{
		@Override
		public void onEnter()
		{
			setTexture(jumpDescendTexture);
		}
		
		@Override
		public void onExit()
		{	
		}
		
		@Override
		public void update(final double delta)
		{
			if (!walkables[WALKABLE_DOWN])
				setCurrentState(STATE_STANDING);
		}
	}
	
	
	
	/**
	 * Stops horizontal motion and starts a 3 s blink. Returns to standing once more than
	 * TAKE_HIT_TIME (0.1 s) has passed.
	 */
	private class StateTakingHit extends State
	{
		private double takeHitTimer;
		
		@Override
		public void onEnter()
		{
			final Vector2 velocity = getVelocity();
			setVelocity(0, velocity.y);
			
			setTexture(takeHitTexture);
			takeHitTimer = 0;
			blinkForTime(3);
		}
		
		@Override
		public void onExit()
		{	
		}
		
		@Override
		public void update(final double delta)
		{
			takeHitTimer += delta;
			
			if (takeHitTimer > TAKE_HIT_TIME)
				setCurrentState(STATE_STANDING);
		}
	}
	
	/**
	 * While attacking, the x scale is doubled and signed by direction. The top-left corner is read
	 * before each rescale and written back after it, so that corner stays put on entry and exit.
	 */
	private class StateAttacking extends State
	{
		private double attackTimer;
		private Vector2 temp = new Vector2();
		
		@Override
		public void onEnter()
		{
			stopCurrentAnimation();
			
			final int theDir = getDirection();
			getTopLeft(temp);
			setScale(theDir * GAME_SPRITE_SCALE_X * 2, GAME_SPRITE_SCALE_Y);
			setTopLeft(temp);
			
			playAnimation(attackAnims[currentAttackIndex],
					ATTACK_ANIMATION_INTERVAL);
			attackTimer = 0;
		}
		
		@Override
		public void onExit()
		{
			// The combo window is counted from the end of the attack, not its start.
			startComboTimer();
			final int theDir = getDirection();
			getTopLeft(temp);
			setScale(theDir * GAME_SPRITE_SCALE_X, GAME_SPRITE_SCALE_Y);
			setTopLeft(temp);
			
			stopCurrentAnimation();
		}
		
		@Override
		public void update(final double delta)
		{
			attackTimer += delta;
			
			if (attackTimer >= TOTAL_ATTACK_TIME)
			{
				setCurrentState(STATE_STANDING);
			}
		}
	}
	
	/**
	 * A projectile spawns only when magic is above zero and a spell is selected, at a cost of one
	 * point. Its x is offset by theDir × 22 from the position. The state lasts CAST_TIME (0.35 s)
	 * whether or not anything was fired.
	 */
	private class StateCasting extends State
	{
		private double timer;
		
		@Override
		public void onEnter()
		{
			timer = 0;
			setTexture(castTexture);
			
			if (magicPoints > 0)
			{
				if (selectedProjectileType != SELECTED_PROJECTILE_TYPE_NONE)
				{
					final Vector2 position = getTranslate();
					final int theDir = getDirection();
					
					setMagicPoints(magicPoints - 1);
					parent.addProjectile(selectedProjectileType,
							position.x + theDir * CAST_POINT_X_OFFSET,
							position.y, theDir, Projectile.SPAWNER_PLAYER);
				}
			}
		}
		
		@Override
		public void onExit()
		{	
		}
		
		@Override
		public void update(final double delta)
		{
			timer += delta;
			
			if (timer >= CAST_TIME)
			{
				setCurrentState(STATE_STANDING);
			}
		}
	}
}
