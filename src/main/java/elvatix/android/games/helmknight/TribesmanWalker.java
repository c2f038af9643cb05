/*
 * Tribesman without an attack that only walks and stands. It asks for one animation slot and
 * assigns the looping walk cycle and its stand texture.
 */
package elvatix.android.games.helmknight;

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
		Texture[] walkTextures = {
			standTex,
			s.get("tribesman_move1.png"),
			s.get("tribesman_move2.png")
		};
		// The sequence stand, move1, stand, move2 reuses the standing texture between steps.
		short[] walkIndices = {0, 1, 0, 2};
		setWalkAnimIndex(createAnimation(walkTextures, walkIndices, ANIMATION_INTERVAL, true));
		setStandStateTexture(standTex);
	}
}
