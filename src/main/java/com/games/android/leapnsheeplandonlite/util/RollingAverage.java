/*
 * Keeps up to 64 recent samples, each capped at 50, in a ring buffer. addSample stores one, then
 * sums back from the newest until the sum reaches 50 and averages over those samples.
 */
package com.games.android.leapnsheeplandonlite.util;

import android.util.FloatMath;

public final class RollingAverage {
	private int count = 0;
	private int head = 0;
	private int total = 0;
	private long samples[] = new long[64];

	public final long addSample(long value) {
		total++;
		value = Math.min(value, 50);
		// Once full, the write lands on head, replacing the oldest, and head moves on.
		samples[(head + count) & 63] = value;
		
		if (count == samples.length) {
		head = (head + 1) & 63;
		} else {
		count++;
		}
		
		long sum = 0;
		for (int i = count - 1; i >= 0; i--) {
		sum += samples[(head + i) & 63];
		if (sum >= 50) {
		return (long) FloatMath.ceil(sum / (count - i));
		}
		}
		return (long) FloatMath.ceil(sum / count);
	}
}
