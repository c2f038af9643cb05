/*
 * A walking enemy of kind 1 with 5 hit points, a collision box inset by 5 on each side and a walk
 * speed of 120. It starts in the walk state and returns to it each time a hit reaction finishes.
 * Its walk animation loops standing, step, standing, step, using three frames from the shared
 * objects sheet.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class Rocky extends Walker {
    
    public static final float WALK_SPEED = 120.0f;
    
    
    public Rocky(Game game) {
        super(1, game);
    }
        
    
    public void init() {
        super.init();
        
        Rect rect = getRect();
        setCollideRect(rect.left + 5, rect.top + 5, rect.right - 5, rect.bottom - 5);
        
        setMaxHitPoints(5);
        setHitPoints(5);
        
        setWalkSpeed(WALK_SPEED);
        setCurrentState(getWalkStateIndex());
    }

    public void assignTextures() {
        // The base Walker textures are assigned first, and then the walk animation index is set to
        // this enemy's own looping animation.
        super.assignTextures();
        
        SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
        
        Texture standing = sheet.get("rocky_standing.png");
        Texture move1 = sheet.get("rocky_move1.png");
        Texture move2 = sheet.get("rocky_move2.png");
        
        Texture[] textures = {
                standing,
                move1,
                move2,
        };
        
        // Indexes into textures: standing, move1, standing, move2, so the pose alternates between
        // the two steps with standing in between.
        short[] seq = {
                0, 1, 0, 2,
        };
        
        setWalkAnimIndex(createAnimation(textures, seq, ANIMATION_INTERVAL, true));
    }


    public void onTakeHitStateCompleted() {
        setCurrentState(getWalkStateIndex());
    }
    
}
