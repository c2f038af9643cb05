/*
 * A falling, spinning rock. init shrinks its collision box by 5 on each side and sets a gravity of
 * (0, 500), and update adds rotation before the base movement runs. It hurts the player only when
 * the shrunk boxes really overlap. Hitting a tile removes it from the game and puts smoke where it
 * was, while falling off removes it without smoke.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class Rock extends GameSprite implements PlayerCollidable {    
    public static final float ROTATE_SPEED = 150.0f;

    public Rock(Game game) {
        super(0, game);
    }
        
    public void init() {
        super.init();
        
        Rect rect = getRect();
        setCollideRect(rect.left + 5, rect.top + 5, rect.right - 5, rect.bottom - 5);
        
        setGravity(0, 500);
    }
    
    public void assignTextures() {
        SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
        setTexture(sheet.get("rock.png"));
    }
        
    public void update(double dt) {
        // Rotation grows linearly with time: with dt of 0.02, 150 per second adds 3 to the angle
        // in that frame.
        setRotate((float)(getRotate() + ROTATE_SPEED * dt));
        
        super.update(dt);
    }
    
    public void onCollidePlayer(Player player) {
        Rect playerRect  = player.getCollideRect();
        
        if (Rect.intersects(playerRect, getCollideRect())) {
            player.takeHit();
        }
    }

    public void onCollideTile(int x, int y) {
        Vector2 trans = getTranslate();
        // The position is read before removal so the smoke appears where the rock struck the tile.
        parent.removeRock(this);
        parent.smokeAt(trans.x, trans.y);
    }

    @Override
    public void onFallDown() {
        parent.removeRock(this);        
    }
    
}
