/*
 * A GraphicObject whose scale and position change linearly at per-second speeds while a countdown
 * runs. update lowers the timer by delta, and isComplete reports true once the timer reaches zero
 * or below.
 */
package elvatix.android.games.helmknight;

public class Particle extends GraphicObject {

	/**
	 * A scratch vector shared by all particles and created by the first constructor.
	 */
	private static Vector2 temp;
	
	private Vector2 scaleSpeed;
	private Vector2 translateSpeed;
	private double timer;
	
	public Particle() {
		scaleSpeed = new Vector2();
		translateSpeed = new Vector2();
		
		if(temp == null) {
			temp = new Vector2();
		}
	}
	
	public void setScaleSpeed(float x, float y) {
		scaleSpeed.x = x;
		scaleSpeed.y = y;
	}
	
	public void setTotalTime(double t) {
		timer = t;
	}
	
	public void setTranslateSpeed(float x, float y) {
		translateSpeed.x = x;
		translateSpeed.y = y;
	}
	
	public void update(double delta) {
		timer -= delta;

		float fdelta = (float) delta;
		
		Vector2 scale = getScale();
		// The new scale is the old scale plus scaleSpeed times delta; with a speed of -100 and a
		// delta of 0.1, a scale of 25 becomes 15.
		Vector2.scalarProduct(scaleSpeed, fdelta, temp);
		Vector2.add(temp, scale, temp);
		setScale(temp);
		
		Vector2 translate = getTranslate();
		Vector2.scalarProduct(translateSpeed, fdelta, temp);
		Vector2.add(temp, translate, temp);
		setTranslate(temp);

	}
	
	public boolean isComplete() {
		return (timer <= 0.0);
	}
	
}
