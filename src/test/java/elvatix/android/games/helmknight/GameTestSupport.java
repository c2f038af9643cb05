/*
 * Base class for the game tests. It builds GameActivity under Robolectric and holds the GameView's
 * update thread by pausing the view. It then steps frames itself, calling SceneManager.updateScene
 * under the same lock, so every test sees identical frames. It also provides reflective field
 * access, touches given in the 480x320 game space and scaled to the shadow surface, and shortcuts
 * for starting levels and walking.
 */
package elvatix.android.games.helmknight;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GameActivity as the launcher does, with the GL stand-in. The update thread is held, and
 * frames are stepped here through the same SceneManager calls it makes, so each test sees the
 * same frames.
 */
public abstract class GameTestSupport {
	/**
	 * Length of one stepped frame, in seconds.
	 */
	public static final double FRAME = 0.035;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected GameView view;

	/**
	 * Clears the static help and message flags that would otherwise carry over from a previous
	 * test, so menus open as on a first run.
	 */
	@Before
	public void startActivity() throws Exception {
		// Each test is a new process: the first-run help has not been asked for yet.
		java.lang.reflect.Field helpShown = MainScene.class.getDeclaredField("helpWindowShown");
		helpShown.setAccessible(true);
		helpShown.set(null, false);
		LevelSelectScene.showGameEndMessage = LevelSelectScene.showNewAreaUnlockedMessage = false;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		findView();
	}

	protected void findView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GameView is the first child of the content view's first child. onPause stops its
		// update thread, so that only frames() advances the game.
		view = (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		view.onPause();
	}

	/**
	 * Skipped when a test has already destroyed the activity itself.
	 */
	@After
	public void destroyActivity() {
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	/** Rotation or a killed process: the activity is made again from its saved state. */
	protected void recreate() {
		// Builds a new activity from saved state; findView must run again because the old view
		// belongs to the old activity.
		controller.recreate();
		activity = controller.get();
		findView();
		frames(1);
	}

	protected Scene scene() {
		return field(SceneManager.getInstance(), "currentScene");
	}

	/**
	 * Looks for the field on the object's class and then up through its superclasses. Any
	 * reflective failure, including a name found on no class, becomes an AssertionError so the
	 * test fails.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object object, String name) {
		try {
			Class<?> type = object.getClass();
			while (true) {
				try {
					java.lang.reflect.Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return (T) field.get(object);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null)
						throw e;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Updates and draws the given number of frames. */
	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			// The lock on SceneManager keeps this update apart from touch handling on the same
			// scene.
			synchronized (SceneManager.getInstance()) {
				SceneManager.getInstance().updateScene(FRAME);
			}
			view.requestRender();
		}
	}

	/** Sends a touch at a point of the 480x320 game space. */
	protected void touch(int action, float x, float y) {
		// Game-space points are scaled to the surface size. For example x 240 becomes half of
		// GLDriverShadow.WIDTH, because SceneManager.WIDTH is the 480-unit game width.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x * GLDriverShadow.WIDTH / SceneManager.WIDTH,
				y * GLDriverShadow.HEIGHT / SceneManager.HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Starts a level as its level button does. */
	protected Game startLevel(int levelNumber) {
		// One frame first lets any pending scene change finish. The level number goes where
		// GameScene reads it, the scene is swapped under the lock, and ten frames let the level
		// settle.
		frames(1);
		DataStore.getInstance().getBundle().putInt("LevelNumber", levelNumber);
		synchronized (SceneManager.getInstance()) {
			SceneManager.getInstance().replaceScene(new GameScene());
		}
		frames(10);
		return field(scene(), "game");
	}

	protected static Player player(Game game) {
		return field(game, "player");
	}

	/** Holds the pad to the right until the player is past x, at most the given frames. */
	protected void walkRightTo(Game game, float x, int maxFrames) {
		touch(MotionEvent.ACTION_DOWN, 100, 255);
		// Stops at x, at maxFrames or at level completion, whichever comes first, and then always
		// lifts the finger.
		for (int i = 0; i < maxFrames && player(game).getTranslate().x < x && !game.isLevelComplete(); i++)
			frames(1);
		touch(MotionEvent.ACTION_UP, 100, 255);
	}

	/** A second finger taps while the first holds the pad to the right. */
	protected void tapWithSecondFinger(float x, float y) {
		// Finger 0 stays on the pad's right side while finger 1, at index 1, goes down and then up
		// at the given point.
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP })
			twoFingers(action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] { { 100, 255 }, { x, y } });
	}

	/** Sends an event of two fingers, ids 0 and 1, at points of the 480x320 game space. */
	protected void twoFingers(int action, float[][] points) {
		MotionEvent event = twoFingerEvent(action, points);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected static MotionEvent twoFingerEvent(int action, float[][] points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		// Pointer ids are set equal to their indexes, so index bits in the action name the same
		// finger.
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0] * GLDriverShadow.WIDTH / SceneManager.WIDTH;
			coords[i].y = points[i][1] * GLDriverShadow.HEIGHT / SceneManager.HEIGHT;
		}
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The trailing frame lets the scene act on the tap before the test looks.
	 */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}
}
