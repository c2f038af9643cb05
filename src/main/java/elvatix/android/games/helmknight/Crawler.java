/*
 * Crawler is a base for enemies that own a single crawling state, which init registers with
 * unlimited duration. Its setters pass the animation index, time, period and speeds straight to
 * that state object, so they keep working before or after registration.
 */
package elvatix.android.games.helmknight;

public abstract class Crawler extends Enemy {
    private EnemyCrawling crawlState;
    private int crawlStateIndex;

    public Crawler(int numberOfAnimations, Game parent) {
        super(numberOfAnimations, parent);
        crawlState = new EnemyCrawling(this);
    }

    @Override
    public void init() {
        super.init();
        crawlState.setTotalTime(EnemyState.TOTAL_TIME_INFINITE);
        // Keeps the index returned by addState, so other code can refer to this state through
        // getCrawlStateIndex.
        crawlStateIndex = addState(crawlState);
    }

    public EnemyCrawling getCrawlState() { return crawlState; }

    public int getCrawlStateIndex() {
        return crawlStateIndex;
    }

    public void setCrawlStateAnimIndex(int idx) {
        crawlState.setAnimIndex(idx);
    }

    public void setCrawlTime(double time) {
        crawlState.setTotalTime(time);
    }

    public void setCrawlPeriod(double period) {
        crawlState.setPeriod(period);
    }

    /**
     * Parameters arrive as lesser, then greater. The greater value becomes the state's main speed,
     * and the lesser one goes to setLesserSpeed.
     */
    public void setCrawlSpeeds(float lesser, float greater) {
        crawlState.setSpeed(greater);
        crawlState.setLesserSpeed(lesser);
    }
}
