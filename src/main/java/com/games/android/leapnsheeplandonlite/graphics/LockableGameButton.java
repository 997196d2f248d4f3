/*
 * GameButton with a locked flag that starts false; isLocked reports it and unlock clears it.
 */
package com.games.android.leapnsheeplandonlite.graphics;

public class LockableGameButton extends GameButton {
	private boolean locked = false;

	public LockableGameButton(float left, float top, float right, float bottom, CharSequence label) {
		super(left, top, right, bottom, label);
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final void unlock() {
		this.locked = false;
	}
}
