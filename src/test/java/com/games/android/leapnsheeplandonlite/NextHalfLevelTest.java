package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * A won level: the result screen shows the rank of the fill; Yes after the first half of a
 * level plays its second half, and Yes after the second half goes back to level select.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NextHalfLevelTest
{
	/**
	 * The game under test, ended after the test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Reaches the goal as the player does on a hit with a full stomach, at the given fill.
	 */
	private static void winRun(final float fill)
	{
		// The fill is set before the flag, so it is already in place when the win is noticed and
		// ranked.
		GameState.gaugeLevel = fill;
		GameState.setFlagged(true);
	}

	/**
	 * Level 1's first half (variant 0) won goes on through its story to the second half (variant
	 * 1); that half won goes back to level select.
	 */
	@Test
	public void wonFirstHalfGoesOnToSecondHalf()
	{
		game.start();
		game.toPlay(0, 0, 0, false);

		winRun(1.5f);
		assertEquals("LEVEL COMPLETED! / YOU RANKED #10 / Bloated / RETRY FOR BETTER RANKING?",
				ResultTest.awaitResult(game, 5));
		assertEquals(10, GameState.ranking);
		// (200, 243) is the Yes button; ResultTest taps No at (282, 243).
		game.tap(200f, 243f);
		// Screen 20 is the story; level 1 is the level's second half.
		game.await("second half's story", () -> SheepView.screen == 20 && GameState.currentLevel() == 1);
		ResultTest.startFromStory(game);
		assertEquals(1, GameState.currentLevel());
		// The second half starts again with 3 points, as any run does.
		assertEquals(3, ScoreHud.getInstance().getScore());

		// 5.3 is past the last rank step, so this fill ranks #1 and the retry text asks no better
		// ranking.
		winRun(5.3f);
		assertEquals("LEVEL COMPLETED! / YOU RANKED #1 / Mutha Sucka / RETRY?", ResultTest.awaitResult(game, 5));
		game.tap(200f, 243f);
		game.await("level select", () -> SheepView.screen == 27);
	}
}
