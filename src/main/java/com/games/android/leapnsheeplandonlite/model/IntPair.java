/*
 * Read-only pair of ints; both fields start at -1, but the constructor always overwrites them.
 */
package com.games.android.leapnsheeplandonlite.model;

public final class IntPair {
	private int first = -1;
	private int second = -1;

	public IntPair(int first, int second) {
		super();
		this.first = first;
		this.second = second;
	}

	public final int getFirst() {
		return first;
	}

	public final int getSecond() {
		return second;
	}
}
