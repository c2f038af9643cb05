/*
 * A collectible coin worth one. It plays a looping shimmer, hangs in place without gravity and, on
 * touching the player, adds a coin, plays its sound and then runs Item's collide handling.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

/**
 * Represents a small coin item that can be collected in
 * a game.
 *
 */
public class SmallCoin extends Item {

    private int sfxCollected;

    public SmallCoin(Game game) {
        super(1, game);
    }

    @Override
    public void assignTextures() {
        super.assignTextures();

        SpriteSheet sheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);

        Texture textures[] = {
                sheet.get("small_coin.png"),
                sheet.get("small_coin1.png"),
                sheet.get("small_coin2.png"),
                sheet.get("small_coin3.png")
        };

        // Steps 0‑1‑2‑3 and back through 2‑1, so the loop turns around without repeating the end
        // frames.
        short sequence[] = {0, 1, 2, 3, 2, 1};
        playAnimation(createAnimation(textures, sequence, ANIMATION_INTERVAL, true));
    }

    @Override
    public void init() {
        super.init();

        // Zero gravity keeps the coin where it was placed.
        setGravity(0.0f, 0.0f);
        setScale(22.0f, 22.0f);
        Rect rect = getRect();
        // The collision box equals the drawn area, so it must be read after setScale.
        setCollideRect(rect.left, rect.top, rect.right, rect.bottom);
        // The sound id comes from DataStore and is cast to Integer, so it must be stored there
        // before init.
        sfxCollected = (Integer) DataStore.getInstance().getObject(GameView.SFX_SMALL_COIN);
    }

    @Override
    public void onCollidePlayer(Player player) {
        player.incrementCoinsCollectedBy(1);
        SoundManager.getInstance().playSFX(sfxCollected, 0, 1.0f);
        super.onCollidePlayer(player);
    }
}
