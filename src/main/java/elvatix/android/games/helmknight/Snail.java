/*
 * A slow crawling enemy with 3 hit points that is weak to the poison spell. It starts in the crawl
 * state and goes back to crawling after each hit state ends.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class Snail extends Crawler {

    public static final float SNAIL_SPEED = 60.0f;
    public static final float SNAIL_LESSER_SPEED = 30.0f;

    public Snail(Game game) {
        super(1, game);
    }

    @Override
    public void init() {
        super.init();

        Rect rect = getRect();
        // The collision box is 5 pixels smaller than the sprite on every side.
        setCollideRect(rect.left + 5, rect.top + 5, rect.right - 5, rect.bottom - 5);
        // Crawl speeds are 30 and 60, passed as lesser then normal.
        setCrawlSpeeds(SNAIL_LESSER_SPEED, SNAIL_SPEED);
        setCurrentState(getCrawlStateIndex());
        setWeakness(GameDataHelper.PlayerData.SPELL_POISON);

        int maxHP = 3;
        setMaxHitPoints(maxHP);
        setHitPoints(maxHP);
    }

    @Override
    public void assignTextures() {
        super.assignTextures();

        SpriteSheet objectSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);

        Texture crawlTextures[] = {
                objectSheet.get("snail_standing.png"),
                objectSheet.get("snail_front.png"),
                objectSheet.get("snail_back.png")
        };
        // Ten steps: stand twice, front three times, stand twice, back three times.
        short crawlSequence[] = {0, 0, 1, 1, 1, 0, 0, 2, 2, 2};
        int crawlAnimIndex = createAnimation(crawlTextures, crawlSequence, ANIMATION_INTERVAL, true);
        setCrawlStateAnimIndex(crawlAnimIndex);
        // Five animation intervals, half the length of the ten-step sequence.
        setCrawlPeriod(ANIMATION_INTERVAL * 5);
    }

    @Override
    public void onTakeHitStateCompleted() {
        setCurrentState(getCrawlStateIndex());
    }
}
