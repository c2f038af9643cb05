/*
 * Runs the shop screen, where the player spends collected coins to unlock spells or raise maximum
 * hit or magic points. init reads the saved player data and builds one row for each purchase still
 * on offer. It then lays the rows out top to bottom, loads their textures and sends touch input to
 * this scene. When a row's buy button is released, the row deducts its cost, applies the purchase,
 * drops itself from the list and has the rest re-laid and the coin count refreshed. Back returns
 * to level select.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ShopScene implements Scene, InputManager.TouchHandler {

    /**
     * One purchasable row: icon, description image, cost digits and buy button. setRow puts all
     * four at the same height. setTextureKeys must run before assignTextures, and setBuyHandler
     * before the button can buy anything.
     */
    private static class ShopItem {
        /**
         * Holds the purchase flow shared by every row; subclasses only apply the effect. setParent
         * must be called, through setBuyHandler, before a release, because onButtonUp reads the
         * parent's cost.
         */
        public static abstract class ShopItemHandler implements GameButton.ButtonHandler {
            private ShopItem parent;

            public void setParent(ShopItem parent) {
                this.parent = parent;
            }

            @Override
            public void onButtonDown() {

            }

            @Override
            public void onButtonUp() {
                GameDataHelper helper = GameDataHelper.getInstance();
                GameDataHelper.PlayerData data = helper.getPlayerData();
                int cost = parent.getCost();
                // A purchase needs at least the full cost in coins. With 100 coins a 100-cost
                // spell leaves 0; with 99 nothing happens.
                if (data.coinsCollected >= cost) {
                    // Coins are deducted before onItemBought, so the coin display refreshed when
                    // the row is removed already shows the new balance. The commit then saves both
                    // changes together.
                    helper.changeCoinsCollectedBy(-cost);
                    onItemBought(helper);
                    helper.commitPlayerData();
                }
            }

            public abstract void onItemBought(GameDataHelper helper);
        }

        private GraphicObject icon;
        private GraphicObject description;
        private int cost;
        private GameButton buyButton;
        private NumberSprite costSprite;
        private String iconTextureKey;
        private String descTextureKey;

        public ShopItem() {
            icon = new GraphicObject();
            description = new GraphicObject();
            buyButton = new GameButton();
            costSprite = new NumberSprite();
        }

        /**
         * Sets sizes only; position comes from setRow and images from assignTextures.
         */
        public void init() {
            icon.setScale(ICON_SCALE, ICON_SCALE);
            description.setScale(DESC_SCALE_X, DESC_SCALE_Y);
            buyButton.setScale(75.0f, 25.0f);
            costSprite.setDigitScale(13.0f, 18.0f);
        }

        /**
         * Keeps the stored price and the displayed digits in step.
         */
        public void setCost(int cost) {
            this.cost = cost;
            costSprite.setNumber(cost);
        }
        public int getCost() {
            return cost;
        }

        /**
         * Row 0 sits at y 100 and each later row 40 lower; row 2, for example, is at 100 + 40 × 2
         * = 180.
         */
        public void setRow(int row) {
            float height = BASE_Y + SPACING_Y * row;

            icon.setTranslate(ICON_X, height);
            description.setTranslate(DESCRIPTION_X, height);

            buyButton.setTranslate(BUY_BUTTON_X, height);

            costSprite.setFirstDigitLocation(COST_X, height);
        }

        public void setTextureKeys(String icon, String description) {
            this.iconTextureKey = icon;
            this.descTextureKey = description;
        }
        /**
         * Reads the objects sprite sheet from DataStore, which must already be loaded. The button
         * uses one texture for both up and down.
         */
        public void assignTextures() {
            SpriteSheet objectSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
            icon.setTexture(objectSheet.get(iconTextureKey));
            description.setTexture(objectSheet.get(descTextureKey));

            Texture buyButtonTexture = objectSheet.get("buy_button.png");
            buyButton.setTextureUp(buyButtonTexture);
            buyButton.setTextureDown(buyButtonTexture);
        }

        /**
         * Links the handler back to this row so it can read the cost when bought.
         */
        public void setBuyHandler(ShopItemHandler handler) {
            handler.setParent(this);
            buyButton.setHandler(handler);
        }

        public void handleTouch(MotionEvent event) {
            buyButton.handleTouch(event);
        }

        public void render(GL10 gl) {
            icon.render(gl);
            description.render(gl);

            buyButton.render(gl);
            costSprite.render(gl);
        }
    }


    /**
     * List order is row order on screen; bought rows are removed.
     */
    private ArrayList<ShopItem> shopItemList;
    private GraphicObject backgroundShop;
    private GraphicObject backgroundSky;

    private GraphicObject coinIcon;
    private NumberSprite coinsCollectedSprite;

    /**
     * Flat price of each spell.
     */
    public static final int SPELL_COST = 100;

    public static final float ICON_X = 70.0f;
    public static final float DESCRIPTION_X = 180.0f;
    public static final float BUY_BUTTON_X = 400.0f;
    public static final float COST_X = 300.0f;
    public static final float BASE_Y = 100.0f;
    public static final float SPACING_Y = 40.0f;
    public static final float ICON_SCALE = 35.0f;
    public static final float DESC_SCALE_X = 150.0f;
    public static final float DESC_SCALE_Y = 30.0f;

    public ShopScene() {
        shopItemList = new ArrayList<ShopItem>();
        backgroundShop = new GraphicObject();
        backgroundSky = new GraphicObject();
        coinIcon = new GraphicObject();
        coinsCollectedSprite = new NumberSprite();
    }

    @Override
    public void update(double delta) {

    }

    /**
     * Stores texture keys only; textures are set later in assignTextures. No buy handler is
     * attached, so callers must add one.
     */
    private ShopItem createShopItem(String icon, String desc, int cost) {
        ShopItem item = new ShopItem();

        item.setTextureKeys(icon, desc);
        item.setCost(cost);
        item.init();

        return item;
    }

    @Override
    public void init() {
        // Ads are hidden while the shop is open; cleanup shows them again.
        SceneManager.getInstance().hideAd();

        backgroundShop.setScale(SceneManager.WIDTH, SceneManager.HEIGHT);
        backgroundShop.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);
        backgroundSky.setScale(SceneManager.WIDTH, SceneManager.HEIGHT);
        backgroundSky.setTranslate(SceneManager.WIDTH_BY_2, SceneManager.HEIGHT_BY_2);

        coinIcon.setScale(30.0f, 30.0f);
        coinIcon.setTranslate(400.0f, 50);

        GameDataHelper helper = GameDataHelper.getInstance();
        final GameDataHelper.PlayerData data  = helper.getPlayerData();

        coinsCollectedSprite.setNumber(data.coinsCollected);
        coinsCollectedSprite.setDigitScale(13.0f, 18.0f);
        coinsCollectedSprite.setFirstDigitLocation(428.0f, 50);

        // Each spell row is offered only while that spell is locked. Adding fire, snow, poison,
        // then hit and magic points fixes the top-to-bottom row order.
        if (!data.spellUnlocked[GameDataHelper.PlayerData.SPELL_FIRE]) {
            ShopItem item = createSpellItem("scroll.png", "fire_spell_desc.png", GameDataHelper.PlayerData.SPELL_FIRE);
            shopItemList.add(item);
        }
        if (!data.spellUnlocked[GameDataHelper.PlayerData.SPELL_SNOW]) {
            ShopItem item = createSpellItem("scroll.png", "snow_spell_desc.png", GameDataHelper.PlayerData.SPELL_SNOW);
            shopItemList.add(item);
        }
        if (!data.spellUnlocked[GameDataHelper.PlayerData.SPELL_POISON]) {
            ShopItem item = createSpellItem("scroll.png", "poison_spell_desc.png", GameDataHelper.PlayerData.SPELL_POISON);
            shopItemList.add(item);
        }
        if (data.maxHitPoints < Player.HIT_POINTS_CAP) {
            // Price grows with the current maximum: at 4 hit points the next one costs 4 × 25 =
            // 100. After one purchase the row is removed, so the higher price only appears when
            // init runs again.
            final ShopItem si = createShopItem("heart.png", "hp_increment_desc.png", data.maxHitPoints*25);
            si.setBuyHandler(new ShopItem.ShopItemHandler() {
                @Override
                public void onItemBought(GameDataHelper helper) {
                    helper.setMaxHitPoints(helper.getPlayerData().maxHitPoints + 1);
                    removeShopItemFromList(si);
                }
            });
            shopItemList.add(si);
        }
        if (data.maxMagicPoints < Player.MAGIC_POINTS_CAP) {
            // Priced like the hit point row: current maximum magic points times 25.
            final ShopItem si = createShopItem("orb.png", "mp_increment_desc.png", data.maxMagicPoints*25);
            si.setBuyHandler(new ShopItem.ShopItemHandler() {
                @Override
                public void onItemBought(GameDataHelper helper) {
                    helper.setMaxMagicPoints(helper.getPlayerData().maxMagicPoints + 1);
                    removeShopItemFromList(si);
                }
            });
            shopItemList.add(si);
        }

        // Gives each row its position and sets the coin display.
        updateShopItemList();

        // Runs after the list is built so every row gets its images.
        assignTextures();
        InputManager.getInstance().setTouchHandler(this);
    }

    /**
     * The spell index is captured by the handler, which unlocks that spell and removes its row.
     */
    private ShopItem createSpellItem(String icon, String desc, final int spell) {
        final ShopItem si = createShopItem(icon, desc, SPELL_COST);
        si.setBuyHandler(new ShopItem.ShopItemHandler() {
            @Override
            public void onItemBought(GameDataHelper helper) {
                helper.unlockSpell(spell);
                removeShopItemFromList(si);
            }
        });
        return si;
    }

    private void assignTextures() {
        for(ShopItem item : shopItemList) {
            item.assignTextures();
        }

        SpriteSheet backgroundSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_BACKGROUNDS);
        backgroundShop.setTexture(backgroundSheet.get("background_shop.png"));
        backgroundSky.setTexture(backgroundSheet.get("background_sky.png"));

        SpriteSheet objectSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
        coinIcon.setTexture(objectSheet.get("small_coin.png"));
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled.
        SceneManager.getInstance().replaceScene(new LevelSelectScene());
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Fetches textures again from the sprite sheets, both for the rows and for the
        // backgrounds.
        assignTextures();
    }

    @Override
    public void saveState(Bundle outData) {

    }

    @Override
    public void loadState(Bundle data) {

    }

    @Override
    public void render(GL10 gl) {
        // Sky is drawn first, with the shop background over it, then the coin counter, then the
        // rows.
        backgroundSky.render(gl);
        backgroundShop.render(gl);

        coinIcon.render(gl);
        coinsCollectedSprite.render(gl);

        for(ShopItem item : shopItemList) {
            item.render(gl);
        }
    }

    @Override
    public void cleanup() {
        // Dropping the rows releases their handlers; ads hidden in init are shown again.
        shopItemList.clear();
        SceneManager.getInstance().showAd();
    }

    /**
     * Called from buy handlers after a purchase.
     */
    public void removeShopItemFromList(ShopItem item) {
        shopItemList.remove(item);
        updateShopItemList();
    }

    /**
     * Renumbers the rows 0 to n−1 so gaps close. Removing row 1 of three moves the old row 2 up
     * from y 180 to 140.
     */
    private void updateShopItemList() {
        int size = shopItemList.size();

        for (int i = 0; i < size; ++i) {
            ShopItem item = shopItemList.get(i);
            item.setRow(i);
        }

        // Reads the saved coin count so the display matches any deduction just made.
        coinsCollectedSprite.setNumber(GameDataHelper.getInstance().getPlayerData().coinsCollected);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // size() is read on every pass, so the index stays within range if a buy handler removes a
        // row while this loop runs.
        for(int i = 0; i < shopItemList.size(); ++i) {
            ShopItem item = shopItemList.get(i);
            item.handleTouch(event);
        }
    }
}
