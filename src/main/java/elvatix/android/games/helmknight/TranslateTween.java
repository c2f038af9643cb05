/*
 * Tween that moves a GraphicObject along a straight line at constant velocity from a start to an
 * end point over a set time, then snaps it to the end on completion.
 */
package elvatix.android.games.helmknight;

public class TranslateTween extends Tween {

    private GraphicObject object;
    private Vector2 velocity;
    private Vector2 temp;
    private Vector2 to;

    public TranslateTween() {
        init();
    }

    private void init() {
        velocity = new Vector2();
        temp = new Vector2();
    }

     public TranslateTween(GraphicObject object, Vector2 from, Vector2 to, double maxTime) {
        super(maxTime);
        init();
        set(object, from, to, maxTime);
    }

    public void set(GraphicObject object, Vector2 from, Vector2 to, double maxTime) {
        reset();
        setTotalTime(maxTime);
        this.object = object;
        this.to = to;
        Vector2.subtract(to, from, temp);
        // Velocity is (to − from) / maxTime: moving from (0,0) to (10,4) over 2 gives (5,2) per
        // time unit.
        Vector2.scalarDivide(temp, (float)maxTime, velocity);
        object.setTranslate(from);
    }

    public void update(double dt) {
        //clip the update value to prevent overshooting
        dt = (float)Math.min(dt, getTotalTime() - getTimeCounter());
        Vector2.scalarProduct(velocity, (float)dt, temp);
        Vector2 pos = object.getTranslate();
        Vector2.add(pos, temp, temp);
        object.setTranslate(temp);
        super.update(dt);
    }

    public void onComplete() {
        object.setTranslate(to);
        super.onComplete();
    }

}
