/*
 * Android Point subclass with two float fraction fields, both starting at zero.
 */
package com.games.android.leapnsheeplandonlite.model;

import android.graphics.Point;

public final class FloatPoint extends Point {
	private float fractionX = 0.0f;
	private float fractionY = 0.0f;
	
	public FloatPoint() {
		super();
	}
}
