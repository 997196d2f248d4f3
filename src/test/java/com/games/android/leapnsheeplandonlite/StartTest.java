package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1: the activity opens and the game thread shows the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	/**
	 * The game starts on the main menu.
	 */
	@Test
	public void startsOnMainMenu()
	{
		final GameHarness game = new GameHarness();
		game.start();
		assertEquals(29, GameThread.state);
	}
}
