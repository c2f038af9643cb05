/*
 * A crawling enemy with 4 hit points and faster crawl speeds (75 and 125). No weakness is set
 * here. It goes back to crawling after each hit state ends.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;

public class Snake extends Crawler {
    public static final float SPEED = 125.0f;
    public static final float LESSER_SPEED = 75.0f;

    public Snake(Game game) {
        super(1, game);
    }

    @Override
    public void init() {
        super.init();

        Rect rect = getRect();
        // Inset 10 pixels left and right and 5 pixels top and bottom.
        setCollideRect(rect.left + 10, rect.top + 5, rect.right - 10, rect.bottom - 5);

        int maxHP = 4;
        setMaxHitPoints(maxHP);
        setHitPoints(maxHP);

        setCrawlSpeeds(LESSER_SPEED, SPEED);

        setCurrentState(getCrawlStateIndex());
    }

    @Override
    public void assignTextures() {
        super.assignTextures();

        SpriteSheet objectSheet = (SpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_OBJECTS);
        Texture crawlTextures[] = {
                objectSheet.get("snake_stand.png"),
                objectSheet.get("snake_front.png"),
                objectSheet.get("snake_back.png")
        };
        // Six steps: stand, front twice, stand, back twice. The crawl period below is three
        // intervals, half the sequence.
        short crawlSequence[] = {0, 1, 1, 0, 2, 2};
        int crawlAnimIndex = createAnimation(crawlTextures, crawlSequence, ANIMATION_INTERVAL, true);
        setCrawlStateAnimIndex(crawlAnimIndex);
        setCrawlPeriod(ANIMATION_INTERVAL * 3);
    }

    @Override
    public void onTakeHitStateCompleted() {
        setCurrentState(getCrawlStateIndex());
    }
}
