/*
 * Singleton list that advances each unpaused tween every frame and removes it right after firing
 * its completion handler. Each tween stores its own list position, so removeTween removes by that
 * index and renumbers the tweens after the gap.
 */
package elvatix.android.games.helmknight;

import java.util.ArrayList;

public class TweenManager 
{
	public static final int NOT_PRESENT = -1;
	
	private static final int MAX_TWEENS = 20;		
	private static TweenManager manager;
	
	private ArrayList<Tween> tweens;
	private boolean paused;
	
	public static TweenManager getInstance()
	{
		if(manager == null)
			manager = new TweenManager();
		
		return manager;
	}
	
	public static void releaseInstance()
	{
		manager = null;
	}
	
	public TweenManager()
	{
		// 20 is only the initial capacity; the list grows beyond it.
		tweens = new ArrayList<Tween>(MAX_TWEENS);
		paused = false;
	}
	
	public void addTween(Tween t)
	{
		t.setIndex(tweens.size());
		tweens.add(t);
	}
	
	public void removeTween(Tween t)
	{
		int idx = t.getIndex();
		
		tweens.remove(idx);
		t.setIndex(NOT_PRESENT);
		
		// Tween removed does not need to be last element
		int len = tweens.size();
		// For example, removing index 1 out of 4 shifts the tweens at 2 and 3 down, and they are
		// renumbered 1 and 2.
		for(int i = idx; i < len; i++)
			tweens.get(i).setIndex(i);
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	public boolean getPaused()
	{
		return paused;
	}
	
	public void update(double dt)
	{
		// A paused manager freezes all tweens, whatever their own flags say.
		if(paused)
			return;
		
		int idx = 0;
		while(idx < tweens.size())
		{	
			Tween tween = tweens.get(idx);
			if(!tween.getPaused())
			{
				tween.update(dt);
				if(tween.isComplete())
				{
					tween.onComplete();
					removeTween(tween);
					// The next tween has moved into this slot.
					continue;
				}
			}
			idx++;
		}
	}
}
