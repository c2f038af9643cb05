/*
 * A pickup of kind 0 that sizes itself to 22 by 22 and uses its whole drawn rectangle as its
 * collision box. It shows the red potion image from the shared objects sheet. On contact it gives
 * the player 3 hit points before the base Item handling runs.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class RedPotion extends Item {

    public RedPotion(Game parent) {
        super(0, parent);
    }
    
    @Override
    public void init() {
        super.init();
        
        setScale(22, 22);
        
        Rect rect = getRect();
        // The collision box is the drawn rectangle with no inset, unlike Rock and Rocky, which
        // shrink theirs by 5 on every side.
        setCollideRect(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    @Override
    public void assignTextures() {
        SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
        
        setTexture(sheet.get("red_potion.png"));
    }
    
    @Override
    public void onCollidePlayer(Player player) {
        player.incrementHitPoints(3);
        
        super.onCollidePlayer(player);
    }

}
