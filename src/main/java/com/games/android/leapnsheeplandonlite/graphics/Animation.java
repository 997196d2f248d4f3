package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.drawable.Drawable;

/**
 * Fixed-size list of frames that loops by total duration. Frames added beyond the capacity are
 * ignored.
 */
public final class Animation {

	private Frame[] frames;
	private int frameIndex;
	private long totalDuration, elapsed;
	private int frameCount, capacity;
	
	public Animation(int count) {
		frames = new Frame[count];
		totalDuration = 0;
		frameCount = 0;
		capacity = count;
		reset();
	}

	public synchronized void reset() {
		elapsed = frameIndex = 0;
	}

	public synchronized void advance(long elapsedTime) {
		// Animations with one frame never advance, which also avoids looping on a zero duration.
		if (frames.length > 1) {
			elapsed += elapsedTime;

			if (elapsed >= totalDuration) {
				// Wraps to the start when the total duration is reached; any leftover time is
				// dropped.
				elapsed = frameIndex = 0;
			}

			while (elapsed > frames[frameIndex].endTime) {
				++frameIndex;
			}
		}
	}

	// each frame stores the cumulative time at which it ends
	public synchronized void addFrame(Drawable image, long duration) {
		if (frameCount < frames.length) {
			totalDuration += duration;
			frames[frameCount] = new Frame(image, totalDuration);
			++frameCount;
		}
	}

	public synchronized Drawable getCurrentDrawable() {
		return frames.length == 0 ? null : frames[frameIndex].drawable;
	}

	public long getTotalDuration() {
		return totalDuration;
	}
	
	@Override
	public Animation clone() {
		Animation anim = new Animation(capacity);
		// The clone gets its own copy of the frames array and the frame count, so addFrame on
		// either one leaves the other as it was.
		anim.frames = frames.clone();
		anim.frameCount = frameCount;
		anim.frameIndex = frameIndex;
		anim.elapsed = elapsed;
		anim.totalDuration = totalDuration;
		
		return anim;
	}
}
