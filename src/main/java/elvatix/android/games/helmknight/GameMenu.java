package elvatix.android.games.helmknight;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * 		The game menu is a set of items with selection and unselection modes. Only one item can be 
 * 		selected at a time, and hence, these all need to be attached to the same 'menu'
 * 
 */
public class GameMenu 
{	
	private GameMenuItem[] items;
	private int selectedIndex;
	
	/**
	 * Needs at least one item. The first item starts selected and every other item gets
	 * onUnSelect, so exactly one shows as selected.
	 */
	public GameMenu(GameMenuItem[] items)
	{
		this.items = items;
		selectedIndex = 0;
		
		items[0].onSelect();
		for(int i = 1; i < items.length; i++)
		{
			items[i].onUnSelect();
		}
	}
	
	/**
	 * 
	 * 		Accepts touches and selects the touched item in the menu
	 * 
	 * @param me
	 */
	public void handleTouches(MotionEvent me)
	{
		SceneManager sceneManager = SceneManager.getInstance();
		float x = sceneManager.convertXtoGL(me.getX());
		float y = sceneManager.convertYtoGL(me.getY());
		// Coordinates are converted to game units and truncated. The first item in array order
		// that contains the point wins, and a touch outside all items keeps the current selection.
		for(int i = 0; i < items.length; i++)
			if(items[i].getRect().contains((int)x, (int)y))
			{
				setSelectedIndex(i);
				break;
			}
	}
	
	/**
	 * The old item is unselected before the new one is selected. Passing the current index runs
	 * both calls on the same item.
	 */
	public void setSelectedIndex(int index)
	{
		items[selectedIndex].onUnSelect();
		selectedIndex = index;
		items[selectedIndex].onSelect();
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public Object getSelectedValue()
	{
		return items[selectedIndex].getValue();
	}
	
	public void render(GL10 gl)
	{
		for(int i = 0; i < items.length; i++)
			items[i].render(gl);
	}
}
