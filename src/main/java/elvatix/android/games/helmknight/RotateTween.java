/*
 * Turns a GraphicObject from a start angle to an end angle over a given time at a constant rate,
 * then snaps it to the exact end angle on completion. The static helpers start from the object's
 * current angle and add or subtract the requested amount.
 */
package elvatix.android.games.helmknight;

public class RotateTween extends Tween {

	private GraphicObject object;
	private float end, speed;
	
	public RotateTween(GraphicObject object, float start, float end, double totalTime) {
		super(totalTime);
		
		set(object, start, end, totalTime);
		
		this.object.setRotate(start);
	}
	
	public void set(GraphicObject object, float start, float end, double totalTime) {
		this.object = object;
		this.end = end;
		
		// Constant rate per second: start 0, end 90 and 0.5 seconds give a speed of 180.
		this.speed = (end - start) / (float) totalTime;
		
		setTotalTime(totalTime);
	}
	
	@Override
	public void update(double dt) {
		// dt is capped to the time left so the last step does not overshoot; with 0.1 left and a
		// dt of 0.3, only 0.1 is applied.
		double newdt = Math.min(dt, Math.abs(getTotalTime() - getTimeCounter()));
		super.update(newdt);
		
		object.setRotate(object.getRotate() + speed * (float) newdt);
	}
	
	@Override
	public void onComplete() {
		// Setting the exact end value removes any float drift left over from summing many small
		// steps.
		object.setRotate(end);
		
		super.onComplete();
	}
	
	public static RotateTween CounterClockWise(GraphicObject object, float angle, double totalTime) {
		float start = object.getRotate();
		
		return new RotateTween(object, start, start - angle, totalTime);
	}
	
	public static RotateTween ClockWise(GraphicObject object, float angle, double totalTime) {
		float start = object.getRotate();
		
		return new RotateTween(object, start, start + angle, totalTime);
	}
}
