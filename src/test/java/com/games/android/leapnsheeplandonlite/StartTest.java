package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The activity opens and the game thread shows the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	/**
	 * The game under test, ended after the test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * The game starts on the main menu, drawn over the whole 480x320 screen with its Start button
	 * (x 310-430, y 226-261) light on the dark background.
	 */
	@Test
	public void startsOnMainMenu()
	{
		game.start();
		assertEquals(29, GameThread.state);
		final Bitmap frame = game.display().getLastFrame();
		assertEquals(480, frame.getWidth());
		assertEquals(320, frame.getHeight());
		// (320, 243) lies inside the Start button (x 310-430, y 226-261); (100, 100) is on the
		// background.
		assertTrue("Start button", brightness(frame.getPixel(320, 243)) > 200);
		assertTrue("background", brightness(frame.getPixel(100, 100)) < 200);
	}

	/**
	 * The mean of a colour's red, green and blue.
	 */
	private static int brightness(final int color)
	{
		// Integer mean: (255 + 255 + 90) / 3 = 200, which is not above 200.
		return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
	}
}
