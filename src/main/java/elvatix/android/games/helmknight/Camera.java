package elvatix.android.games.helmknight;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

public class Camera
{
	private Vector2 lookAt;
	private Vector2 prevLookAt;
	
	// Camera bounds.
	private Rect bounds;

	// The viewable area of space in the current level.
	private Rect viewRect;

	public Camera()
	{
		lookAt = new Vector2();
		prevLookAt = new Vector2();
		bounds = new Rect();
		viewRect = new Rect();
		// The view is 480 by 320 world units.
		viewRect.set(0, 0, SceneManager.WIDTH, SceneManager.HEIGHT);
	}

	// Map the center of the play screen to the lookAt point.
	public void setLookAt(float x, float y)
	{
		// The previous position is saved before any change, so getMovementDelta reports only this
		// call's move, clamping included.
		prevLookAt.x = lookAt.x;
		prevLookAt.y = lookAt.y;
		// Half the view size (240 = 480 / 2, 160 = 320 / 2) is subtracted so the given point sits
		// at the centre of the screen.
		x -= SceneManager.WIDTH_BY_2;
		y -= SceneManager.HEIGHT_BY_2;
		lookAt.x = x;
		lookAt.y = y;
		viewRect.offsetTo((int)x, (int)y);
		stayWithinBounds();
	}

	public Vector2 getLookAt() { return lookAt; }

	public void setBounds(int left, int top, int right, int bottom)
	{
		bounds.set(left, top, right, bottom);
	}

	public boolean isInSight(GraphicObject object)
	{
		// The main reason we check if our view Rect contains the other object's Rect is because
		// Rect.intersects only returns true if the two Rect's edges intersect. So if the object is
		// so big that it's Rect is exactly inside the camera view Rect, it will not work. So we check
		// both intersects and contains.
		return Rect.intersects(object.getRect(), viewRect) || viewRect.contains(object.getRect());
	}

	private void stayWithinBounds()
	{
		float x = lookAt.x;
		float y = lookAt.y;
		int minX = bounds.left;
		// This keeps the view's right edge inside the bounds. For example, with bounds.right 2000
		// the largest x is 1520.
		int maxX = bounds.right - SceneManager.WIDTH;
		int minY = bounds.top;
		int maxY = bounds.bottom - SceneManager.HEIGHT;

		x = (x < minX) ? minX :
			(x > maxX) ? maxX :
				x;
		y = (y < minY) ? minY :
			(y > maxY) ? maxY :
				y;
		lookAt.x = x;
		lookAt.y = y;
		// The cast truncates, so viewRect can lag the float lookAt by up to one unit.
		viewRect.offsetTo((int)x, (int)y);
	}
	
	public void getMovementDelta(Vector2 movement)
	{
		// The delta is measured after clamping, so it is zero when the camera is pinned at a
		// bound.
		movement.x = lookAt.x - prevLookAt.x;
		movement.y = lookAt.y - prevLookAt.y;
	}

	// Translate by the negated lookAt so the world moves opposite to the camera.
	public void transform(GL10 gl)
	{
		gl.glTranslatef(-lookAt.x, -lookAt.y, 0.0f);
	}
}
