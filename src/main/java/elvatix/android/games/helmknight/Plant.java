/*
 * A stationary enemy that cycles through hover, pre-attack and attack states, driven each frame by
 * update, with a 2 second recharge after every attack. init builds the collide rect and a separate
 * attack rect, registers the three states and starts in hover. assignTextures supplies the hover
 * texture, the four-frame attack animation and the pre-attack texture. onCollidePlayer uses the
 * attack rect only during the attack state, and a finished hit sends the plant back to hover.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class Plant extends Enemy {

	public static final float ATTACK_DISTANCE_X = 135.0f;
	public static final float ATTACK_DISTANCE_Y = 45.0f;
	public static final double RECHARGE_TIME_INTERVAL = 2.0;
	public static final double ATTACK_FRAME_INTERVAL = 0.04f;
	public static final double PRE_ATTACK_DELAY = 0.60;
	
	private int attackAnim;
	private int attackRectIndex;
	
	private Texture hoverTexture;
	
	private PlantHovering hoverState;
	private EnemyPreAttack preAttackState;
	private EnemyAttacking attackState;
	
	private int hoverStateIndex;
	private int attackStateIndex;
	private int preAttackStateIndex;
	
	private boolean recharge;
	private double rechargeTimer;
	
	public Plant(Game game) {
		super(2, game);
		
		attackState = new EnemyAttacking(this);
		hoverState = new PlantHovering(this);
		preAttackState = new EnemyPreAttack(this);
		
	}

	@Override
	public void init() {
		super.init();
		
		// Collide rects
		Rect thisRect = getRect();
		
		// The collide rect is the sprite rect shrunk by 5 on each side, so (0,0,100,100) gives
		// (5,5,95,95).
		setCollideRect(thisRect.left + 5, thisRect.top + 5, thisRect.right - 5, thisRect.bottom - 5);
		
		// The attack rect is a copy shifted 30 to the right, then shrunk by 5 horizontally and 10
		// vertically on each side, so (0,0,100,100) gives (35,10,125,90).
		Rect attackRect = new Rect(thisRect);
		attackRect.offset(30, 0);
		attackRect.inset(5, 10);
		
		allocateRectList(1);
		
		attackRectIndex = this.addRectInList(attackRect);
		
		// flags
		recharge = false;
		rechargeTimer = 0.0;
		
		// set state times
		hoverState.setTotalTime(EnemyState.TOTAL_TIME_INFINITE);
		preAttackState.setTotalTime(PRE_ATTACK_DELAY);
		// Gives an attack scale of 90 by 45.
		attackState.setAttackScale(2.0f*ATTACK_DISTANCE_Y, ATTACK_DISTANCE_Y);
		
		// add states
		preAttackStateIndex = addState(preAttackState);
		// addState returns the indices that update and onCollidePlayer compare against the current
		// state.
		attackStateIndex = addState(attackState);
		hoverStateIndex = addState(hoverState);
		
		// attributes
		setKnockBackSpeed(0.0f);
		setWeakness(GameDataHelper.PlayerData.SPELL_FIRE);
		setStrength(GameDataHelper.PlayerData.SPELL_POISON);
		
		setCurrentState(hoverStateIndex);
		
	}
	
	@Override
	public void assignTextures() {
		
		super.assignTextures();
		
		SpriteSheet objectSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		
		hoverTexture = objectSheet.get("plant_hover1.png");
		
		Texture [] frames = {
			objectSheet.get("plant_attack1.png"),
			objectSheet.get("plant_attack2.png"),
			objectSheet.get("plant_attack3.png"),
			objectSheet.get("plant_attack4.png")
		};
		
		short [] order = { 0, 1, 2, 3 };
		
		attackAnim = createAnimation(frames, order, ATTACK_FRAME_INTERVAL);
		attackState.setAttackAnimIndex(attackAnim);
		// Four frames at 0.04 s each make the attack state last 0.16 s, matching the length of the
		// animation.
		attackState.setTotalTime(4.0*ATTACK_FRAME_INTERVAL);
		
		preAttackState.setPreAttackTexture(objectSheet.get("plant_ready_attack.png"));
	}
	
	@Override
	public void update(double delta) {
		
		int currentState = getCurrentState();
		
		// recharge timer
		if(recharge) {
			// The recharge timer counts up only while the flag is set; after 2 s it resets and
			// clears the flag, so the plant can attack again.
			rechargeTimer += delta;
			if(rechargeTimer >= RECHARGE_TIME_INTERVAL) {
				rechargeTimer = 0.0;
				recharge = false;
			}
		}
		
		// Cycle: hover until the player is within 135 by 45, wait 0.6 s in pre-attack, attack for
		// four frames, then hover again for 2 s before the next attack.
		if(currentState == hoverStateIndex) {
			
			facePlayer();
			
			if(!recharge && isPlayerInRange(ATTACK_DISTANCE_X, ATTACK_DISTANCE_Y)) {
				setCurrentState(preAttackStateIndex);
			} else {
				setCurrentState(hoverStateIndex);
			}
			
		} else if(currentState == preAttackStateIndex) {
			
			if(preAttackState.isComplete()) {
				setCurrentState(attackStateIndex);
			}
			
		} else if(currentState == attackStateIndex) {
			if(attackState.isComplete()) {
				setCurrentState(hoverStateIndex);
				// Set as the attack ends, so the next pre-attack must wait a full recharge
				// interval.
				recharge = true;
			}
		}
		
		super.update(delta);
	}
	
	@Override
	public void onCollidePlayer(Player player) {
		
		super.onCollidePlayer(player);
		
		int currentState = getCurrentState();
		
		Rect playerRect = player.getCollideRect();
		Rect attackRect = getRectFromList(attackRectIndex);
		
		// The attack area matters only while attacking. It hurts the player on contact; otherwise
		// an attacking player whose attack rect overlaps it hits the plant.
		if(currentState == attackStateIndex) {
			
			if(Rect.intersects(playerRect, attackRect)) {
				player.takeHit();
			} else {
				
				int playerState = player.getCurrentState();
				
				if(playerState == Player.STATE_ATTACKING) {
					
					if(Rect.intersects(player.getAttackRect(), attackRect)) {
						takeHit(player.getDirection());
					}
				}
			}
			
		}
		
	}
	
	@Override
	public void onTakeHitStateCompleted() {
		// Once a hit finishes, the plant always returns to hover, whatever state the hit
		// interrupted.
		setCurrentState(hoverStateIndex);
	}

	private class PlantHovering extends EnemyState {

		public PlantHovering(Enemy e) {
			super(e);
		}

		@Override
		public void onEnter() {
			
			// Entering hover swaps in the still hover texture.
			setTexture(hoverTexture);
			
		}
		
		@Override
		public void onExit() {
			stopCurrentAnimation();
		}
		
	}
	
}
