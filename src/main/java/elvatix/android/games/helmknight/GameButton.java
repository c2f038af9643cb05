/*
 * A two-texture button. It shows the down texture while pressed and the up texture on release,
 * plays a click sound shared by all buttons, and notifies a ButtonHandler. handleTouches follows a
 * single pointer id through multi-touch events. handleTouch is a simpler path that reads only the
 * first pointer and records presses in the touched flag. Both convert screen coordinates through
 * SceneManager and test them against the touch rect if one was set, otherwise against the sprite
 * rect.
 */
package elvatix.android.games.helmknight;

import android.graphics.Rect;
import android.view.MotionEvent;

public class GameButton extends GraphicObject
{
	private static final int INVALID_ID = -1;
	private boolean touched;
	private int id;
	private Texture up;
	private Texture down;
	private ButtonHandler buttonHandler;
	/**
	 * -1 means not loaded; loadSound and unloadSound check it, so repeated calls are harmless.
	 */
	private static int clickSound = -1;
	private boolean playSound;
	private Rect touchRect;
	private boolean touchRectAssigned;
	
	public static void loadSound()
	{
		if (clickSound == -1)
		{
			clickSound = SoundManager.getInstance().loadSFX(R.raw.button_click);
		}
	}
	
	public static void unloadSound()
	{
		if (clickSound != -1)
		{
			SoundManager.getInstance().unloadSFX(clickSound);
			clickSound = -1;
		}
	}
	
	public void enableClickSound()
	{
		playSound = true;
	}
	
	public void disableClickSound()
	{
		playSound = false;
	}
	
	public GameButton(Texture up, Texture down)
	{
		init();
		this.setTexture(up);
		this.up = up;
		this.down = down;
	}
	
	public void setTouchRect(int x, int y, int width, int height)
	{
		// Rect.set takes left, top, right, bottom, so the size is added to the corner.
		touchRect.set(x, y, x + width, y + height);
		touchRectAssigned = true;
	}
	
	/**
	 * Textures stay null until the setters are called.
	 */
	public GameButton()
	{
		init();
	}
	
	private void init()
	{
		touched = false;
		playSound = true;
		touchRect = new Rect();
		touchRectAssigned = false;
		id = INVALID_ID;
	}
	
	public void setTextureUp(Texture up)
	{
		this.up = up;
		this.setTexture(up);
	}
	
	/**
	 * Only stored; it appears on the next press.
	 */
	public void setTextureDown(Texture down)
	{
		this.down = down;
	}
	
	public Texture getTextureUp()
	{
		return up;
	}
	
	public Texture getTextureDown()
	{
		return down;
	}
	
	public void setHandler(ButtonHandler handler)
	{
		this.buttonHandler = handler;
	}
	
	protected ButtonHandler getHandler()
	{
		return buttonHandler;
	}
	
	protected void setTouched(boolean touched)
	{
		this.touched = touched;
	}
	
	public void handleTouches(MotionEvent event)
	{
		if (!getVisible())
			return;
		
		int action = event.getAction();
		int pointerId, pointerIndex;
		// The rectangle is chosen once, so a setTouchRect call takes effect from the next event.
		Rect tr = touchRectAssigned ? touchRect : getRect();
		
		SceneManager sm = SceneManager.getInstance();
		
		switch(action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			// The pointer index is taken from the action's index bits, which identifies the finger
			// that went down in multi-touch.
			pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			pointerId = event.getPointerId(pointerIndex);
			
			if (tr.contains((int) sm.convertXtoGL(event.getX(pointerIndex)), 
					(int) sm.convertYtoGL(event.getY(pointerIndex))))
			{
				id = pointerId;
				buttonDown();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// A release is ignored unless some pointer currently holds the button.
			if (id == INVALID_ID)
				break;
			
			pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			pointerId = event.getPointerId(pointerIndex);
			
			if (pointerId == id)
			{
				buttonUp();
			}
			break;
		// Moves carry every pointer: the one holding the button is tested, else pointer 0. Sliding
		// onto the button presses it, and sliding off releases it, firing onButtonUp and the click.
		case MotionEvent.ACTION_MOVE:
			pointerIndex = Math.max(0, event.findPointerIndex(id));
			pointerId = event.getPointerId(pointerIndex);
			
			if (tr.contains((int) sm.convertXtoGL(event.getX(pointerIndex)), 
					(int) sm.convertYtoGL(event.getY(pointerIndex))))
			{
				if (id == INVALID_ID)
				{
					id = pointerId;
					buttonDown();
				}
			}
			else
			{
				if (id == pointerId)
				{
					id = INVALID_ID;
					buttonUp();
				}
			}
		}
	}
	
	private void buttonDown()
	{
		this.setTexture(down);
		if (buttonHandler != null)
			buttonHandler.onButtonDown();
	}
	
	private void buttonUp()
	{
		this.setTexture(up);
		if (playSound)
		{
			if (clickSound != -1)
			{
				SoundManager.getInstance().playSFX(clickSound, 0, 1.0f);
			}
		}
		if (buttonHandler != null)
			buttonHandler.onButtonUp();
		// The id is cleared here so that both the release path and the slide-off path leave the
		// button free.
		id = INVALID_ID;
	}
	
	private void handle(MotionEvent event, int index)
	{
		SceneManager sm = SceneManager.getInstance();
		
		if ((touchRectAssigned ? touchRect : getRect()).contains(
				(int) sm.convertXtoGL(event.getX(index)), 
				(int) sm.convertYtoGL(event.getY(index)))
				)
		{
			// Only exact ACTION_DOWN and ACTION_UP match here, so secondary pointer events are
			// ignored. Leaving the rect resets the texture without a click.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				this.setTexture(down);
				if (buttonHandler != null)
				{
					buttonHandler.onButtonDown();
				}
				touched = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (touched)
				{
					this.setTexture(up);
					touched = false;
					if (clickSound != -1)
					{
						if (playSound)
						{
							SoundManager.getInstance().playSFX(clickSound, 0, 1.0f);
						}
					}
					if (buttonHandler != null)
					{
						buttonHandler.onButtonUp();
					}
				}
			}
		}
		else
		{
			if (touched)
			{
				this.setTexture(up);
				touched = false;
			}
		}
	}
	
	public void handleTouch(MotionEvent event)
	{
		if (!getVisible())
		{
			// A hidden button drops any press in progress, so showing it again starts unpressed.
			touched = false;
			return;
		}
		handle(event, 0);
	}
	
	public boolean isTouched()
	{
		return touched;
	}
	
	public interface ButtonHandler
	{
		public void onButtonDown();
		public void onButtonUp();
	}
}
