/*
 * Single shared dispatcher that forwards touch, key and accelerometer events to at most one
 * registered handler of each kind, and does nothing when none is set. For the accelerometer,
 * initializeAccelerometer fetches the sensor, enableAccelerometer starts events and
 * disableAccelerometer stops them; releaseAccelerometer only drops the references.
 */
package elvatix.android.games.helmknight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** Central location for the registration and dispatching of all input events.
 * 
 * Singleton class.
 *
 */
public class InputManager implements SensorEventListener
{
	private static InputManager manager = null;
	
	public static InputManager getInstance()
	{
		// Created on first use; releaseInstance clears it so the next call builds a fresh
		// instance.
		if (manager == null)
			manager = new InputManager();
		return manager;
	}
	
	public static void releaseInstance()
	{
		// Only the key and touch handlers are cleared. A sensor listener registration stays until
		// disableAccelerometer is called.
		if (manager != null)
		{
			manager.releaseKeyHandler();
			manager.releaseTouchHandler();
		}
		manager = null;
	}
	
	public interface TouchHandler
	{
		public void onTouchEvent(MotionEvent event);
	}
	
	public interface KeyHandler
	{
		public boolean onKeyDown(int keyCode, KeyEvent msg);
		public boolean onKeyUp(int keyCode, KeyEvent msg);
	}
	
	public interface AccelerometerHandler
	{
		public void onAccelerometerChanged(SensorEvent event);
	}
	
	private TouchHandler touchHandler;
	private KeyHandler keyHandler;
	private AccelerometerHandler accelerometerHandler;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	public InputManager()
	{
		touchHandler = null;
		keyHandler = null;
		accelerometerHandler = null;
		sensorManager = null;
		accelerometer = null;
	}
	
	public void initializeAccelerometer()
	{
		Context context = ResourceManager.getInstance().getApplicationContext();
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without an accelerometer, and the null checks
		// in enable and disable cover that case.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public void enableAccelerometer()
	{
		// Does nothing if initializeAccelerometer has not run or found no sensor.
		if (sensorManager != null && accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void disableAccelerometer()
	{
		if (sensorManager != null && accelerometer != null)
			sensorManager.unregisterListener(this);
	}
	
	public void releaseAccelerometer()
	{
		sensorManager = null;
		accelerometer = null;
	}

	public void onTouchEvent(MotionEvent event)
	{
		if (touchHandler != null)
			touchHandler.onTouchEvent(event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Returns what the handler reports, where true means the key was consumed. With no handler
		// the result is false, which leaves the key to default handling.
		boolean swallow = false;
		if (keyHandler != null)
			swallow = keyHandler.onKeyDown(keyCode, msg);
		return swallow;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg)
	{
		boolean swallow = false;
		if (keyHandler != null)
			swallow = keyHandler.onKeyUp(keyCode, msg);
		return swallow;
	}
	
	public void setTouchHandler(TouchHandler handler)
	{
		touchHandler = handler;
	}
	
	public void setKeyHandler(KeyHandler handler)
	{
		keyHandler = handler;
	}
	
	public void setAccelerometerHandler(AccelerometerHandler handler)
	{
		accelerometerHandler = handler;
	}
	
	public void releaseTouchHandler()
	{
		touchHandler = null;
	}
	
	public void releaseAccelerometerHandler()
	{
		accelerometerHandler = null;
	}
	
	public void releaseKeyHandler()
	{
		keyHandler = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// not our business
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (accelerometerHandler != null)
		{
			// The handler runs while holding the SceneManager instance's monitor, so it cannot
			// interleave with other code that locks the same object.
			synchronized (SceneManager.getInstance())
			{
				accelerometerHandler.onAccelerometerChanged(event);
			}
		}
	}
}
