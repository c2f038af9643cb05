/*
 * Club-wielding tribesman that gets all its fighting behaviour from TribesmanAttacker. It only
 * loads its sprites from the shared object sprite sheet, building a looping walk cycle and a
 * one-shot attack animation.
 */
package elvatix.android.games.helmknight;

public class TribesmanClubber extends TribesmanAttacker 
{
	public TribesmanClubber(Game game)
	{
		super(2, game);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		
		// Get animation textures
		SpriteSheet s = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);		
		setPreAttackTexture(s.get("tribesman_club_ready_attack.png"));	
		Texture standTex = s.get("tribesman_club_standing.png");
		setStandStateTexture(standTex);
		Texture[] walkTextures = {
			standTex,
			s.get("tribesman_club_move1.png"),
			s.get("tribesman_club_move2.png")
		};
		// The sequence stand, move1, stand, move2 makes a four-step stepping loop out of three
		// textures.
		short[] walkIndices = {0, 1, 0, 2};
		setWalkAnimIndex(createAnimation(walkTextures, walkIndices, ANIMATION_INTERVAL, true));
		Texture[] attackTextures = {
			s.get("tribesman_club_attack1.png"),
			s.get("tribesman_club_attack2.png"),
			s.get("tribesman_club_attack3.png")
		};
		// The last frame appears twice so that four entries fill TOTAL_ATTACK_TIME at
		// ATTACK_FRAME_INTERVAL each.
		short[] attackIndices = {0, 1, 2, 2};
		setAttackAnimIndex(createAnimation(attackTextures, attackIndices, ATTACK_FRAME_INTERVAL));
	}
}
