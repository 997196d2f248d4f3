/*
 * Read-only pair of Animation references, set only through the constructor.
 */
package com.games.android.leapnsheeplandonlite.model;

import com.games.android.leapnsheeplandonlite.graphics.Animation;

public final class SpritePair {
	private Animation first = null;
	private Animation second = null;

	/**
	 * The no-argument constructor leaves both halves null, so getFirst and getSecond return null.
	 */
	public SpritePair() {
	}

	public SpritePair(Animation first, Animation second) {
		super();
		this.first = first;
		this.second = second;
	}

	public final Animation getFirst() {
		return first;
	}

	public final Animation getSecond() {
		return second;
	}
}
