package com.games.android.leapnsheeplandonlite.screens;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.GameHarness;
import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * The rules of the result screen: which headline, rank or message a stomach fill gets, with the
 * level completed or not, and the layout of its Yes / No buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelResultScreenTest
{
	/**
	 * The screen under test.
	 */
	private LevelResultScreen screen;

	/**
	 * Builds the screen on a 480x320 display, as the game thread does when it starts.
	 */
	@Before
	public void setUp()
	{
		// Scale and density 1 lay the screen out in the 480x320 pixels themselves.
		DisplayConstants.scale = 1.0f;
		DisplayConstants.density = 1.0f;
		screen = LevelResultScreen.getInstance();
		screen.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Picks the texts for a fill, completed or not, and returns them as headline / subheadline /
	 * main text / retry text.
	 */
	private String show(final boolean completed, final float fill)
	{
		// The flag and the fill are set before showResult, which reads both.
		GameState.setFlagged(completed);
		GameState.gaugeLevel = fill;
		screen.showResult();
		return text("headline") + " / " + text("subheadline") + " / " + text("mainLabel") + " / "
				+ text("retryTextLabel");
	}

	/**
	 * Reads the text of one of the screen's labels.
	 */
	private String text(final String label)
	{
		return ((AnimatedText) GameHarness.field(LevelResultScreen.class, screen, label)).getText().toString();
	}

	/**
	 * A completed level below the first step (1.1) ranks #11, stores it and asks for a better
	 * ranking; past the last step the best rank shows its exclamation as the headline, stores #1
	 * and asks the plain retry question; an uncompleted level keeps the last rank.
	 */
	@Test
	public void rankFollowsFill()
	{
		assertEquals("LEVEL COMPLETED! / YOU RANKED #11 / Content / RETRY FOR BETTER RANKING?",
				show(true, 0.0f));
		assertEquals(11, GameState.ranking);
		// 6.0 lies past the last step: rank #1, with its exclamation as the headline.
		assertEquals("!@#!@!$!#! / YOU RANKED #1 / Mutha Sucka / RETRY?", show(true, 6.0f));
		assertEquals(1, GameState.ranking);
		// An uncompleted level does not overwrite the stored rank.
		show(false, 0.25f);
		assertEquals(1, GameState.ranking);
	}

	/**
	 * The No button mirrors the Yes button about the screen's centre.
	 */
	@Test
	public void noButtonMirrorsYes()
	{
		final RectF yesBounds = (RectF) GameHarness.field(LevelResultScreen.class, screen, "yesButton");
		final RectF noBounds = (RectF) GameHarness.field(LevelResultScreen.class, screen, "noButton");
		assertEquals(yesBounds.width(), noBounds.width(), 0.01f);
		// With the screen 480 wide, a Yes left at 150 puts No's right edge at 330.
		assertEquals(GameState.screenWidth, yesBounds.left + noBounds.right, 0.01f);
	}
}
