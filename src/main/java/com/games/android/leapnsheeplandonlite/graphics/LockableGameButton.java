package com.games.android.leapnsheeplandonlite.graphics;

/**
 * Button with a lock flag that starts unlocked.
 */
public class LockableGameButton extends GameButton {
	private boolean locked = false;

	public LockableGameButton(float f1, float f2, float f3, float f4, CharSequence cs) {
		super(f1, f2, f3, f4, cs);
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final void unlock() {
		this.locked = false;
	}
}
