/*
 * Checkpoint is a collidable marker that, on its first contact with the player, switches to its
 * active texture, plays a sound and records which crystals the player holds. Its nested
 * PlayerState keeps a position and three crystal flags, and it can put them back onto a player.
 * init copies the checkpoint's current translate into that state, so the translate must be set
 * before init runs. saveState and loadState write the activation flag under the tag, and write the
 * snapshot only while the checkpoint is active.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;

public class Checkpoint extends GraphicObject implements PlayerCollidable {
    /**
     * Holds a position and three crystal flags, indexed 0 to 2. loadPlayerState only sets the
     * flags that are true, so it never clears a crystal the player already has.
     */
    public static class PlayerState {
        float x;
        float y;
        public boolean [] crystalsCollected;

        public PlayerState() {
            init();
        }

        public void init() {
            crystalsCollected = new boolean [3];
            for (int i = 0; i < 3; i++) {
                crystalsCollected[i] = false;
            }
        }

        public void setTranslate(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Copies the three crystal flags from the player. The position is left alone, so it stays
         * whatever setTranslate last stored.
         */
        public void savePlayerState(Player player) {
            crystalsCollected[0] = player.isCrystalCollected(0);
            crystalsCollected[2] = player.isCrystalCollected(2);
            crystalsCollected[1] = player.isCrystalCollected(1);
        }

        public void loadPlayerState(Player player) {
            player.setTranslate(x, y);
            for (int i = 0; i < 3; i++) {
                if (crystalsCollected[i]) {
                    player.setCrystalCollected(i);
                }
            }
        }

        /**
         * Keys are the tag, then "PlayerState", then a suffix, so loadState must be given the same
         * tag. For example, tag "cp1" gives the key "cp1PlayerStateX".
         */
        public void saveState(String tag, Bundle data) {
            tag += "PlayerState";
            data.putFloat(tag + "X", x);
            data.putFloat(tag + "Y", y);
            data.putBooleanArray(tag + "CrystalsCollected", crystalsCollected);
        }

        public void loadState(String tag, Bundle data) {
            tag += "PlayerState";
            x = data.getFloat(tag + "X");
            y = data.getFloat(tag + "Y");
            // Bundle.getBooleanArray returns null when the key is absent, so the flags array is
            // replaced outright rather than merged.
            crystalsCollected = data.getBooleanArray(tag + "CrystalsCollected");
        }
    }

    private int sfxCheckpoint;
    private boolean activated;
    private Game parent;
    private Texture notActivatedTexture;
    private Texture activatedTexture;
    private PlayerState playerState;

    public Checkpoint(Game parent) {
        this.parent = parent;
        playerState = new PlayerState();
    }

    /**
     * Resets the crystals, stores the current translate as the position loadPlayerState will
     * apply, and marks the checkpoint inactive. It does not call updateTexture, so the texture
     * only changes on a later setActivated or assignTextures.
     */
    public void init() {
        playerState.init();
        Vector2 translate = getTranslate();
        playerState.setTranslate(translate.x, translate.y);
        activated = false;
        setScale(45, 90);
        // The unboxing needs GameView.SFX_CHECKPOINT to be in DataStore before init runs.
        sfxCheckpoint = (Integer)DataStore.getInstance().getObject(GameView.SFX_CHECKPOINT);
    }

    /**
     * Refreshes the texture at once. Before assignTextures has run, both texture fields are still
     * null.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
        updateTexture();
    }

    public boolean isActivated() { return activated; }

    public PlayerState getPlayerState() { return playerState; }
    public void setPlayerState(PlayerState playerState) { this.playerState = playerState; }

    public void assignTextures() {
        DataStore ds = DataStore.getInstance();
        activatedTexture = (Texture)ds.getObject(GameRenderer.TEXTURE_KEY_CHECKPOINT_ACTIVE);
        notActivatedTexture = (Texture)ds.getObject(GameRenderer.TEXTURE_KEY_CHECKPOINT_INACTIVE);
        updateTexture();
    }

    private void updateTexture() {
        if (activated) {
            setTexture(activatedTexture);
        }
        else {
            setTexture(notActivatedTexture);
        }
    }

    @Override
    public void onCollidePlayer(Player player) {
        // Only the first contact counts. Later contacts do nothing until activated is cleared
        // again by init or by loading an inactive state.
        if (!activated) {
            setActivated(true);
            SoundManager.getInstance().playSFX(sfxCheckpoint, 0, 1.0f);
            playerState.savePlayerState(player);
        }
    }

    @Override
    public void saveState(String tag, Bundle data) {
        super.saveState(tag, data);
        data.putBoolean(tag + "Activated", activated);
        if (activated) {
            playerState.saveState(tag, data);
        }
    }

    @Override
    public void loadState(String tag, Bundle data) {
        super.loadState(tag, data);
        // Calls setActivated, which sets the texture to match before the snapshot is read in.
        setActivated(data.getBoolean(tag + "Activated"));
        if (activated) {
            playerState.loadState(tag, data);
        }
    }
}
