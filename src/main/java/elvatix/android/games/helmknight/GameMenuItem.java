package elvatix.android.games.helmknight;

/**
 * 
 * 		The GameMenuItem is a GraphicObject that can be added to the GameMenu
 * 
 */
public class GameMenuItem extends GraphicObject
{
	/**
	 * Callbacks run as the item gains or loses the menu selection.
	 */
	public interface SelectionHandler
	{
		public void onSelect();
		public void onUnSelect();
	}
	
	/**
	 * Optional; while it is null, onSelect and onUnSelect do nothing.
	 */
	private SelectionHandler selectionHandler;
	//This is an object you can associate with the game menu item. Usually intended as an integer or a string
	private Object value;
	
	private void init()
	{
		selectionHandler = null;
		value = null;
	}
	
	public GameMenuItem()
	{
		init();
	}
	
	public void setSelectionHandler(SelectionHandler sh)
	{
		selectionHandler = sh;
	}
	
	public void onSelect()
	{
		if(selectionHandler!=null)
			selectionHandler.onSelect();
	}
	
	public void onUnSelect()
	{
		if(selectionHandler!=null)
			selectionHandler.onUnSelect();
	}
	
	public void setValue(Object object)
	{
		value = object;
	}
	
	public Object getValue()
	{
		return value;
	}
	
}
