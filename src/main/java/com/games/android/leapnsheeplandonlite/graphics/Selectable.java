/*
 * Contract: attach another Selectable, accept a Sprite, report index, count and active state.
 */
package com.games.android.leapnsheeplandonlite.graphics;

public interface Selectable {
	public int getIndex();
	
	public void attach(Selectable s);
	
	public boolean accept(Sprite s);
	
	public int getCount();
	
	public boolean isActive();
}
