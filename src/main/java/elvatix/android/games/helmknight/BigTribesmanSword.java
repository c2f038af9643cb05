/*
 * A sword-wielding tribesman with 35 hit points. On each action tick it either swings when the
 * player is close or jumps.
 */
package elvatix.android.games.helmknight;

public class BigTribesmanSword extends BigTribesmanAttacker
{
	public BigTribesmanSword(Game parent)
	{
		// Capacity for the two animations created in assignTextures: walk and attack.
		super(2, parent);
	}
	
	@Override
	public void init()
	{
		super.init();
		setMaxHitPoints(MAX_HIT_POINTS + 10);
		setHitPoints(MAX_HIT_POINTS + 10);
		// Replaces the attacker defaults: attacks last 0.36 s and the wind-up 0.75 s.
		setTotalAttackTime(TOTAL_ATTACK_TIME);
		setPreAttackStateTotalTime(TOTAL_PRE_ATTACK_TIME);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture tex1 = sheet.get("big_tribesman_sword_standing.png");
		setStandStateTexture(tex1);
		// The walk loops as stand, step, stand, other step.
		setWalkAnimIndex(createAnimation(
				new Texture[]{
						tex1,
						sheet.get("big_tribesman_sword_move1.png"),
						sheet.get("big_tribesman_sword_move2.png")
					}, 
				new short[]{0,1,0,2}, ANIMATION_INTERVAL, true));
		setAttackAnimIndex(createAnimation(
				new Texture[]{
						sheet.get("big_tribesman_sword_attack1.png"),
						sheet.get("big_tribesman_sword_attack2.png"),
						sheet.get("big_tribesman_sword_attack3.png")
					},
				new short[]{0,1,2}, ATTACK_ANIMATION_INTERVAL));
		setJumpAscendTexture(sheet.get("big_tribesman_sword_jump_ascend.png"));
		setJumpDescendTexture(sheet.get("big_tribesman_sword_jump_descend.png"));
	}
	
	@Override
	public void decideAction()
	{
		facePlayer();
		double rand = Math.random();
		// A swing needs both a roll under 0.5 and the player within 180 by 45; in any other case
		// it jumps.
		if(rand < 0.5 && isPlayerInRange(BigTribesmanAttacker.ATTACK_DISTANCE_X, BigTribesmanAttacker.ATTACK_DISTANCE_Y))
		{
			facePlayer();
			setCurrentState(getAttackStateIndex());
		}
		else
			setCurrentState(getJumpAscendStateIndex());
	}
}
