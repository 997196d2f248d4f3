/*
 * Holds a drawable and its endTime, which Animation.advance compares with the elapsed time.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.drawable.Drawable;

public final class Frame {
	Drawable drawable;
	long endTime;

	public Frame(Drawable drawable, long endTime) {
		this.drawable = drawable;
		this.endTime = endTime;
	}
}
