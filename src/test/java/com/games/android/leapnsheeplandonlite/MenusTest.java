package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.screens.GameScreen;
import com.games.android.leapnsheeplandonlite.screens.LevelManager;
import com.games.android.leapnsheeplandonlite.screens.TypewriterPanels;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.PrefKeys;

/**
 * From the main menu through the school level, level, count-by and instructions menus,
 * the loading screen and the story panels into live play of the level chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest
{
	/**
	 * The game under test, ended after the test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Taps Start, Junior, Level 7, Four and Yes at the buttons' centres, reads the loading screen,
	 * pages the story with next and leaves it with start; play then runs Level 7's first half
	 * counting by fours for a Junior, and the how-to-play text follows as asked.
	 */
	@Test
	public void menusLeadIntoTheChosenLevel()
	{
		game.start();
		game.tap(370f, 243f);
		game.await("school level menu", () -> SheepView.screen == 33);
		// 123 + 48.7 gives Junior's row.
		game.tap(240f, 171.7f);
		game.await("level select", () -> SheepView.screen == 27);
		assertEquals("Junior", 1, GameState.difficulty);
		// x 240 lies between the level columns at 150 and 330.
		game.tap(240f, 150f);
		game.run(100);
		assertEquals("a tap between the buttons picks no level", 27, SheepView.screen);
		// Level 7: right column, second row.
		game.tap(330f, 127.8f);
		game.await("count-by menu", () -> SheepView.screen == 28);
		// Four: 70.6 + 3 * 49.2.
		game.tap(240f, 218.2f);
		game.await("instructions question", () -> SheepView.screen == 32);
		game.tap(240f, 125.5f);
		boolean progressShown = false;
		final long end = System.currentTimeMillis() + 10000L;
		// A hand loop that checks every frame, because the progress text may show only briefly.
		while (SheepView.screen != 20 && System.currentTimeMillis() < end)
		{
			final int step = LevelManager.getInstance().getStep();
			final Bitmap frame = game.display().getLastFrame();
			// A step strictly between 0 and 100 means loading is partway. The box is where the
			// progress text draws.
			if (SheepView.screen == 6 && step > 0 && step < 100 && whitePixels(frame, 215, 196, 265, 212) > 0)
			{
				progressShown = true;
			}
			game.run(20);
		}
		assertTrue("the loading screen shows its NN% progress", progressShown);
		game.await("story panel typed", () -> SheepView.screen == 20
				&& GameScreen.getInstance().getState() == 67 && TypewriterPanels.getInstance().isComplete());
		game.tap(421.5f, 236f);
		game.await("next story panel typed", () -> TypewriterPanels.currentLine == 1
				&& TypewriterPanels.getInstance().isComplete());
		game.tap(240f, 240f);
		// Message 32 (how to play) waits on the UI thread's queue until the main looper idles.
		awaitGameThread("live play", () -> SheepView.screen == 4 && game.subState() == 70);
		// Level 7's first half is level 12; counting by four is stage 3.
		assertEquals("Level 7, first half", 12, GameState.currentLevel());
		assertEquals("count by four", 3, GameState.getStage());
		assertEquals("Junior", 1, GameState.difficulty);
		game.await("how-to-play text", () -> SheepView.screen == 31
				&& game.view().getSubtitleView().getVisibility() == View.VISIBLE);
		assertEquals(game.view().getContext().getString(R.string.mode_how_to_play),
				game.view().getSubtitleView().getText().toString());
	}

	/**
	 * Taps Reset Profile under Start: the saved progress is cleared and the main menu stays, and
	 * Start then still leads on to the school level menu.
	 */
	@Test
	public void resetProfileClearsTheSavedProgress()
	{
		final SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(PrefKeys.PREFS_NAME.toString(), Context.MODE_PRIVATE);
		// Saved before start, so there is progress for the reset to clear.
		prefs.edit().putInt(PrefKeys.score.toString(), 40).commit();
		game.start();
		// Reset Profile sits under Start, at y 290.
		game.tap(370f, 290f);
		game.await("saved progress cleared", () -> prefs.getAll().isEmpty());
		game.run(100);
		assertEquals("the main menu stays", 29, SheepView.screen);
		game.tap(370f, 243f);
		game.await("school level menu", () -> SheepView.screen == 33);
	}

	/**
	 * Waits up to ten seconds for the game thread alone, without handling the UI thread's messages.
	 */
	private static void awaitGameThread(final String what, final BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 10000L;
		// Read without the engine lock, unlike await, so the condition can fall mid-update.
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what + " (screen " + SheepView.screen + ")",
					System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Counts the near-white pixels of the frame in the box [x0, x1) x [y0, y1).
	 */
	private static int whitePixels(final Bitmap frame, final int x0, final int y0, final int x1, final int y1)
	{
		int count = 0;
		for (int y = y0; y < y1; y++)
		{
			for (int x = x0; x < x1; x++)
			{
				final int c = frame.getPixel(x, y);
				// Pixels are ARGB: the low byte is blue, then green, then red. Each must exceed
				// 200.
				if ((c & 0xff) > 200 && (c >> 8 & 0xff) > 200 && (c >> 16 & 0xff) > 200)
				{
					count++;
				}
			}
		}
		return count;
	}
}
