package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.PrefKeys;

/**
 * Saving the activity's state writes the score and the level's ranking to the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveProgressTest
{
	/**
	 * The game under test, ended after the test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Level 3 won with 2 points and a fill that ranks #8; saving the state stores score 2 and
	 * ranking 8 under level 3's key in the preferences file PrefKeys names.
	 */
	@Test
	public void savingStateStoresScoreAndRanking()
	{
		game.start();
		// Level index 2 is the third level, so its ranking is stored under "level3Ranking".
		game.toPlay(0, 2, 0, false);

		ScoreHud.getInstance().setScore(2);
		// A fill of 2.0 ranks #8.
		GameState.gaugeLevel = 2.0f;
		GameState.setFlagged(true);
		// The ranking is stored once the result shows, so saving before then would find no ranking
		// to write.
		ResultTest.awaitResult(game, 5);
		// Saving the instance state is what writes the preferences.
		game.controller.saveInstanceState(new Bundle());

		final SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(PrefKeys.PREFS_NAME.toString(), Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("score", -1));
		assertEquals(8, prefs.getInt("level3Ranking", -1));
	}
}
