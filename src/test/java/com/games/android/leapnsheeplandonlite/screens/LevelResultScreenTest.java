package com.games.android.leapnsheeplandonlite.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.RectF;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
		DisplayConstants.scale = 1.0f;
		DisplayConstants.density = 1.0f;
		screen = LevelResultScreen.getInstance();
		screen.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Picks the texts for a fill, completed or not, and returns them as headline / subheadline /
	 * main text / retry text.
	 */
	private String show(final boolean completed, final float fill) throws Exception
	{
		GameState.setFlagged(completed);
		GameState.gaugeLevel = fill;
		screen.showResult();
		return text("headline") + " / " + text("subheadline") + " / " + text("mainLabel") + " / "
				+ text("retryTextLabel");
	}

	/**
	 * Reads the text of one of the screen's labels.
	 */
	private String text(final String label) throws Exception
	{
		final Field field = LevelResultScreen.class.getDeclaredField(label);
		field.setAccessible(true);
		return ((AnimatedText) field.get(screen)).getText().toString();
	}

	/**
	 * A completed level ranks by fill in steps of 0.425 from 1.1 (#11 up to #1), stores the rank
	 * it shows, and asks for a better ranking except at #1; past the last step the best rank shows
	 * its exclamation as the headline.
	 */
	@Test
	public void completedLevelRanksByFill() throws Exception
	{
		assertEquals("LEVEL COMPLETED! / YOU RANKED #11 / Content / RETRY FOR BETTER RANKING?",
				show(true, 0.0f));
		assertEquals(11, GameState.ranking);
		assertEquals("!@#!@!$!#! / YOU RANKED #1 / Mutha Sucka / RETRY?", show(true, 6.0f));
		assertEquals(1, GameState.ranking);
		assertEquals("LEVEL COMPLETED! / YOU RANKED #10 / Bloated / RETRY FOR BETTER RANKING?",
				show(true, 1.5f));
		assertEquals(10, GameState.ranking);
		assertEquals("LEVEL COMPLETED! / YOU RANKED #1 / Mutha Sucka / RETRY?", show(true, 5.3f));
		assertEquals(1, GameState.ranking);
	}

	/**
	 * An uncompleted level gets a fail message in steps of 0.1 and keeps the last rank shown; with
	 * the hungry messages (result type 0), a part fill never gets the completed level's word.
	 */
	@Test
	public void uncompletedLevelGetsMessageByFill() throws Exception
	{
		GameState.ranking = 4;
		assertEquals("LEVEL UNCOMPLETED! / He's Short Of Starving! / Dead / RETRY?", show(false, 0.0f));
		assertEquals("LEVEL UNCOMPLETED! / How Sad! / Puny / RETRY?", show(false, 0.25f));
		assertEquals("LEVEL UNCOMPLETED! / Barely Brimming! / Anxious / RETRY?", show(false, 0.95f));
		assertEquals(4, GameState.ranking);

		final int resultType = GameState.resultType;
		try
		{
			GameState.resultType = 0;
			assertEquals("LEVEL COMPLETED! / Fantastic Job! / Plump And Happy! / RETRY?", show(true, 1.05f));
			assertEquals("LEVEL UNCOMPLETED! / Give it another whirl! / Half Way There / RETRY?",
					show(false, 0.45f));
			assertNotEquals("Plump And Happy!", show(false, 1.05f).split(" / ")[2]);
		}
		finally
		{
			GameState.resultType = resultType;
		}
	}

	/**
	 * The No button mirrors the Yes button about the screen's centre.
	 */
	@Test
	public void noButtonMirrorsYes() throws Exception
	{
		final Field yes = LevelResultScreen.class.getDeclaredField("yesButton");
		final Field no = LevelResultScreen.class.getDeclaredField("noButton");
		yes.setAccessible(true);
		no.setAccessible(true);
		final RectF yesBounds = (RectF) yes.get(screen);
		final RectF noBounds = (RectF) no.get(screen);
		assertEquals(yesBounds.width(), noBounds.width(), 0.01f);
		assertEquals(GameState.screenWidth, yesBounds.left + noBounds.right, 0.01f);
	}
}
