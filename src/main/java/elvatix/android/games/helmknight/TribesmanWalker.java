package elvatix.android.games.helmknight;

/**
 * Tribesman with no attack. It only walks and stands.
 */
public class TribesmanWalker extends Tribesman
{
	public TribesmanWalker(Game g) 
	{
		super(1, g);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
	
		// Get animation textures
		SpriteSheet s = (SpriteSheet)DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture standTex = s.get("tribesman_standing.png");
		Texture[] walkTextures = new Texture[3];
		// The standing texture is also the first walk frame.
		walkTextures[0] = standTex;
		walkTextures[1] = s.get("tribesman_move1.png");	
		walkTextures[2] = s.get("tribesman_move2.png");
		short[] walkIndices = new short[4];
		walkIndices[0] = 0;
		walkIndices[1] = 1;
		walkIndices[2] = 0;
		walkIndices[3] = 2;
		setWalkAnimIndex(createAnimation(walkTextures, walkIndices, ANIMATION_INTERVAL, true));
		setStandStateTexture(standTex);
	}
}
