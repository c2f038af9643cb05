/*
 * Crystal is a collectible item with a type index and a sprite-sheet key. On contact it marks that
 * crystal on the player, plays a sound and then hands off to Item's own collision handling. Both
 * fields are written to and read back from the save Bundle alongside the Item state.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.os.Bundle;

public class Crystal extends Item {
    private int type;
    private String textureKey;
    private int sfxCrystal;
    public Crystal(Game parent) {
        super(0, parent);
    }

    @Override
    public void init() {
        super.init();
        // Zero gravity keeps the crystal floating in place.
        setGravity(0, 0);
        setScale(45, 45);
        Rect collideRect = getRect();
        // Shrinks the hit box by 10 on the left and right and by 5 on the top and bottom. A 45x45
        // rect becomes 25 wide and 35 tall.
        setCollideRect(collideRect.left + 10, collideRect.top + 5, collideRect.right - 10, collideRect.bottom - 5);
        sfxCrystal = (Integer)DataStore.getInstance().getObject(GameView.SFX_CRYSTAL);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTextureKey(String textureKey) {
        this.textureKey = textureKey;
    }

    @Override
    public void assignTextures() {
        SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
        // textureKey must already be set, through setTextureKey or loadState, before this call.
        setTexture(sheet.get(textureKey));
    }

    @Override
    public void onCollidePlayer(Player player) {
        // Passes type to the player as the crystal index before the base class runs.
        player.setCrystalCollected(type);
        SoundManager.getInstance().playSFX(sfxCrystal, 0, 1.0f);
        super.onCollidePlayer(player);
    }

    @Override
    public void loadState(String tag, Bundle data) {
        super.loadState(tag, data);
        textureKey = data.getString(tag + "textureKey");
        type = data.getInt(tag + "type");
    }

    @Override
    public void saveState(String tag, Bundle data) {
        super.saveState(tag, data);
        data.putString(tag + "textureKey", textureKey);
        data.putInt(tag + "type", type);
    }
}
