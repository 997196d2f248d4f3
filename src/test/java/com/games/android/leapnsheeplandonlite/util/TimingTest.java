package com.games.android.leapnsheeplandonlite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The feeding round's countdown and the game thread's frame-time smoothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimingTest
{
	/**
	 * A 2 s countdown shows 02, ticks down one second at a time however often it is called, and
	 * reports its end only once it shows 00. (Its clock is nanoTime in a float, as coarse as 1 s
	 * on a host up for months, so only the two ticks together are timed.)
	 */
	@Test
	public void countdownTicksOncePerSecond() throws InterruptedException
	{
		final CountdownTimer timer = new CountdownTimer();
		timer.reset(2);
		final long start = System.currentTimeMillis();
		// The first tick just after the reset does not end the countdown and still shows 02.
		assertFalse(timer.tick());
		assertEquals("02", String.valueOf(timer.getChars()));
		// The 10 s limit makes a stuck timer fail the test instead of hanging it.
		while (String.valueOf(timer.getChars()).equals("02") && System.currentTimeMillis() - start < 10000)
		{
			assertFalse(timer.tick());
			Thread.sleep(20);
		}
		assertEquals("01", String.valueOf(timer.getChars()));
		while (!timer.tick() && System.currentTimeMillis() - start < 10000)
		{
			Thread.sleep(20);
		}
		assertEquals("00", String.valueOf(timer.getChars()));
		// Only the total is timed, since the float clock may be too coarse for a single tick.
		assertTrue("two ticks take a second or more", System.currentTimeMillis() - start >= 1000);
	}

	/**
	 * Each frame time is capped at 50 ms and averaged over the newest frames that make up 50 ms,
	 * also once the 64 slots have wrapped.
	 */
	@Test
	public void rollingAverageSmoothsFrameTimes()
	{
		final RollingAverage average = new RollingAverage();
		assertEquals(20, average.addSample(20));
		// (20 + 30) / 2 = 25.
		assertEquals(25, average.addSample(30));
		// 400 is capped to 50, which alone makes up 50 ms, so the average is 50.
		assertEquals(50, average.addSample(400));
		// 70 samples pass the 64 slots, so the buffer has wrapped.
		for (int i = 0; i < 70; i++)
		{
			average.addSample(7);
		}
		// 48 + 7 reaches 50 ms, so (48 + 7) / 2 = 27 in integer division.
		assertEquals(27, average.addSample(48));
	}
}
