package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.screens.GameScreen;
import com.games.android.leapnsheeplandonlite.screens.LevelResultScreen;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.screens.TypewriterPanels;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * A run that ends shows the result screen; Yes replays the level, No goes back to level
 * select, from where a new level is played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest
{
	/**
	 * The game under test, ended after each test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Reads a private field of the result screen.
	 */
	private static Object field(final String name)
	{
		return GameHarness.field(LevelResultScreen.class, LevelResultScreen.getInstance(), name);
	}

	/**
	 * Waits until the result screen of the given state has slid in and shows its buttons, and
	 * returns its headline / subheadline / main text / retry text.
	 */
	static String awaitResult(final GameHarness game, final int state)
	{
		// Besides the screen number, waiting for the slide-in to end keeps the following tap from
		// arriving before the buttons show.
		game.await("result screen " + state, () -> SheepView.screen == state
				&& LevelResultScreen.getInstance().isVisible() && (Boolean) field("animationDone"));
		return ((AnimatedText) field("headline")).getText() + " / "
				+ ((AnimatedText) field("subheadline")).getText() + " / "
				+ ((AnimatedText) field("mainLabel")).getText() + " / "
				+ ((AnimatedText) field("retryTextLabel")).getText();
	}

	/**
	 * Ends the run as the player does on a miss at score 0 with the stomach a quarter full.
	 */
	private static void loseRun()
	{
		// The fill is set before the run stops, so the result reads this fill.
		GameState.gaugeLevel = 0.25f;
		GameState.setRunning(false);
		ScoreHud.getInstance().setScore(0);
	}

	/**
	 * Taps the story panel's start button once its text is typed, and waits for live play.
	 */
	static void startFromStory(final GameHarness game)
	{
		// The start button is tapped only once the panel's text is fully typed.
		game.await("story panels", () -> SheepView.screen == 20 && GameScreen.getInstance().getState() == 67
				&& TypewriterPanels.getInstance().isComplete());
		game.tap(240f, 240f);
		// Sub-state 70 is live play.
		game.await("live play", () -> SheepView.screen == 4 && game.subState() == 70);
	}

	/**
	 * A lost run shows "LEVEL UNCOMPLETED!" with the message for its fill; Yes replays the level
	 * through the banner with the score and stomach back at their start; No goes back to level
	 * select, from where another level and count lead to their story without the instructions
	 * question.
	 */
	@Test
	public void lostRunRetriesOrGoesBackToLevelSelect()
	{
		game.start();
		game.toPlay(0, 0, 0, false);

		loseRun();
		assertEquals("LEVEL UNCOMPLETED! / How Sad! / Puny / RETRY?", awaitResult(game, 1));
		// Yes replays through the banner (screen 16).
		game.tap(200f, 243f);
		game.await("banner", () -> SheepView.screen == 16);
		game.await("replay", () -> SheepView.screen == 4 && game.subState() == 70);
		assertEquals(0, GameState.currentLevel());
		assertEquals(3, ScoreHud.getInstance().getScore());
		// The stomach is back at 0 for the replay.
		assertEquals(0f, GameState.gaugeLevel, 0f);
		assertTrue(GameState.isAlive());
		assertFalse(LevelResultScreen.getInstance().isVisible());

		loseRun();
		awaitResult(game, 1);
		// (282, 243) is the No button.
		game.tap(282f, 243f);
		game.await("level select", () -> SheepView.screen == 27);
		assertFalse(LevelResultScreen.getInstance().isVisible());
		game.tap(150f, 78.6f + 49.2f);
		game.await("count-by menu", () -> SheepView.screen == 28);
		game.tap(240f, 70.6f + 49.2f);
		game.await("next screen after count-by", () -> SheepView.screen != 28);
		// Straight to the story (screen 20), with no instructions question on the way.
		assertEquals(20, SheepView.screen);
		// This level and stage follow from the two taps above.
		assertEquals(2, GameState.currentLevel());
		assertEquals(1, GameState.getStage());
	}
}
