/*
 * DPad is a circular on-screen pad that turns touch positions into one of four directions and
 * calls a Handler's onDown and onUp. Only one direction is pressed at a time. handleTouches
 * converts each pointer to GL coordinates and measures its offset from the pad centre. A touch
 * inside the radius claims the pad for that pointer id, and getDirection maps its angle to a
 * button. When the touch slides to another direction, the old handler gets onUp before the new one
 * gets onDown; lifting the finger or leaving the circle releases the press.
 */
package elvatix.android.games.helmknight;

import android.view.MotionEvent;

public class DPad extends GraphicObject {
    public static final int INVALID = -1;
	public static final int DPAD_LEFT = 0;
    public static final int DPAD_DOWN = 1;
    public static final int DPAD_RIGHT = 2;
	public static final int DPAD_UP = 3;

    public interface Handler {
        void onDown();
        void onUp();
    }

	private float radiusSquared;
	private Vector2 temp = new Vector2();
	/**
	 * Indexed by the DPAD_ constants. A null entry still tracks its direction but calls nothing.
	 */
	private Handler [] handlers = new Handler[4];
	private int pressedButton = INVALID;
    /**
     * Pointer id that currently owns the pad, or INVALID when no pointer does.
     */
    private int id = INVALID;

	public void setHandler(int direction, Handler handler) {
		handlers[direction] = handler;
	}
    /**
     * Stores the squared radius so hit tests skip the square root. A radius of 50 gives 2500 and a
     * 100x100 scale.
     */
    public void setRadius(float radius) {
		radiusSquared = radius * radius;
		setScale(2 * radius , 2 * radius);	//Diametre
    }
	/**
	 * A repeat in the same direction is ignored. pressedButton is updated even when the new
	 * direction has no handler.
	 */
	private void down(float angle) {
		int button = getDirection(angle);
		boolean same = pressedButton == button;
		if (same) {
			return;
		}
		boolean diff = pressedButton != INVALID && handlers[pressedButton] != null;
		boolean valid = handlers[button] != null;
		if (diff) {
			handlers[pressedButton].onUp();
		}
		if (valid) {
			handlers[button].onDown();
		}
		pressedButton = button;
	}
	/**
	 * The press is cleared only when the release angle maps to the currently pressed direction.
	 */
	private void up(float angle) {
		int button = getDirection(angle);
		boolean invalid = pressedButton == INVALID;
		if (invalid) {
			return;
		}
		boolean same = pressedButton == button;
		if (same) {
			if (handlers[pressedButton] != null) {
				handlers[pressedButton].onUp();
			}
			pressedButton = INVALID;
		}
	}
	public void handleTouches(MotionEvent event) {
		int action = event.getAction();
		Vector2 translate = getTranslate();
		SceneManager sm = SceneManager.getInstance();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pulls the pointer index out of the action bits. For ACTION_DOWN this index is 0.
			int idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int id = event.getPointerId(idx);
			float x = sm.convertXtoGL(event.getX(idx));
			float y = sm.convertYtoGL(event.getY(idx));
			
			temp.x = x - translate.x;
			temp.y = y - translate.y;
			
			// The test is strictly less than, so a touch exactly on the rim is ignored.
			if (temp.getMagnitudeSquared() < radiusSquared) {
                this.id = id;
				down(temp.getAngle());
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
			if (this.id != INVALID) {
				idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				x = sm.convertXtoGL(event.getX(idx));
				y = sm.convertYtoGL(event.getY(idx));
				temp.x = x - translate.x;
				temp.y = y - translate.y;
				// Only the pointer that owns the pad can release it.
				if (event.getPointerId(idx) == this.id) {
                    this.id = INVALID;
					up(temp.getAngle());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
            // ACTION_MOVE carries every pointer: follow the one holding the pad, else the first.
            idx = Math.max(0, event.findPointerIndex(this.id));
            id = event.getPointerId(idx);
            x = sm.convertXtoGL(event.getX(idx));
            y = sm.convertYtoGL(event.getY(idx));

            temp.x = x - translate.x;
            temp.y = y - translate.y;

            if (temp.getMagnitudeSquared() < radiusSquared) {
                this.id = id;
                down(temp.getAngle());
            } else {
                if (this.id == id) {
                    this.id = INVALID;
                    up(temp.getAngle());
                }
            }
		}
	}
	/**
	 * Splits the circle into 90-wide sectors: (45,135] is down, above 135 or at most -135 is left,
	 * (-135,-45] is up, and everything else is right. For example, 90 gives DPAD_DOWN and 0 gives
	 * DPAD_RIGHT.
	 */
	private static int getDirection(float angle) {
		if (angle > 45 && angle <= 135) {
			return DPAD_DOWN;
		} 
		else if (angle > 135 || angle <= -135) {
			return DPAD_LEFT;
		} 
		else if (angle > -135 && angle <= -45) {
			return DPAD_UP;
		}
		else {
			return DPAD_RIGHT;
		}
	}
}
