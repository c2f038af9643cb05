/*
 * The plain big tribesman. It walks and stands like the base class, and every 4 s with the player
 * in range it turns to face them and jumps.
 */
package elvatix.android.games.helmknight;

public class BigTribesmanWalker extends BigTribesman
{
	public static final double JUMP_INTERVAL = 4.0;
	
	public BigTribesmanWalker(Game parent)
	{
		// Room for the single walk animation created in assignTextures.
		super(1, parent);
	}
	
	@Override
	public void init()
	{
		super.init();
		setActionTimeInterval(JUMP_INTERVAL);
	}
	
	@Override
	public void assignTextures()
	{
		super.assignTextures();
		SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
		Texture tex1 = sheet.get("big_tribesman_standing.png");
		setStandStateTexture(tex1);
		// The walk loops as stand, step, stand, other step.
		setWalkAnimIndex(createAnimation(
				new Texture[]{
						tex1,
						sheet.get("big_tribesman_move1.png"),
						sheet.get("big_tribesman_move2.png")
					}, 
				new short[]{0,1,0,2}, ANIMATION_INTERVAL, true));
		setJumpAscendTexture(sheet.get("big_tribesman_jump_ascend.png"));
		setJumpDescendTexture(sheet.get("big_tribesman_jump_descend.png"));
	}

	@Override
	public void decideAction()
	{
		facePlayer();
		setCurrentState(getJumpAscendStateIndex());
	}
}
