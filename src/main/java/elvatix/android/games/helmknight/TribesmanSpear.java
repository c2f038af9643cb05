package elvatix.android.games.helmknight;

/**
 * Spear attacker. All textures come from the shared "ObjectsSheet" sprite sheet.
 */
public class TribesmanSpear extends TribesmanAttacker
{	
	public TribesmanSpear(Game game)
	{
		super(2, game);
	}

	@Override
	public void assignTextures()
	{
		super.assignTextures();
		
		// Get animation textures
		SpriteSheet s = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		setPreAttackTexture(s.get("tribesman_spear_ready_attack.png"));
		Texture standTex = s.get("tribesman_spear_standing.png");
		setStandStateTexture(standTex);
		Texture[] walkTextures = new Texture[3];
		walkTextures[0] = standTex;
		walkTextures[1] = s.get("tribesman_spear_move1.png");
		walkTextures[2] = s.get("tribesman_spear_move2.png");
		// The walk loops stand, move1, stand, move2 at 0.12 s per frame.
		short[] walkIndices = new short[4];
		walkIndices[0] = 0;
		walkIndices[1] = 1;
		walkIndices[2] = 0;
		walkIndices[3] = 2;
		setWalkAnimIndex(createAnimation(walkTextures, walkIndices, ANIMATION_INTERVAL, true));
		Texture[] attackTextures = new Texture[3];
		attackTextures[0] = s.get("tribesman_spear_attack1.png");
		attackTextures[1] = s.get("tribesman_spear_attack2.png");
		attackTextures[2] = s.get("tribesman_spear_attack3.png");
		short[] attackIndices = new short[4];
		attackIndices[0] = 0;
		attackIndices[1] = 1;
		attackIndices[2] = 2;
		// The last frame is repeated so the four entries span TOTAL_ATTACK_TIME (4 x 0.06 s).
		attackIndices[3] = 2;
		setAttackAnimIndex(createAnimation(attackTextures, attackIndices, ATTACK_FRAME_INTERVAL));
	}
}
