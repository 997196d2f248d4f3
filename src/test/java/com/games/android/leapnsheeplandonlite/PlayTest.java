package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.SquishySprite;
import com.games.android.leapnsheeplandonlite.screens.LabelCache;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * In live play tilt steers the sheep, a landing on the tile with the next number of the
 * count scores, a landing on another tile is a miss that costs a point, and a miss with no point
 * left loses the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	/**
	 * The game under test, ended after the test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Tilt moves the sheep to either side, until it leaps off its cloud; tilt alone steers it onto
	 * the next number, even from two or more tiles away, with no miss on the tiles between, and
	 * each landing on it moves the count and the tile on; a landing on a wrong tile marks it with
	 * an X until it shows its number again, costs a point, buzzes and vibrates; the miss after the
	 * last point ends in state 1.
	 */
	@Test
	public void tiltSteersAndLandingsScoreOrMiss()
	{
		game.start();
		game.toPlay(0, 0, 0, false);
		final Player player = game.player();

		final float start = player.x;
		game.tilt(-5f);
		// The 1 px margin keeps small drifts from counting as movement.
		game.await("tilt left moving the sheep left", () -> player.x < start - 1f);
		game.tilt(5f);
		final float left = player.x;
		game.await("tilt right moving the sheep right", () -> player.x > left + 1f);
		// Steering starts only once the sheep has left its cloud.
		game.await("the sheep off its cloud", () -> !player.isFirstRun());
		// Level tilt, so each steerOnto starts from rest.
		game.tilt(0f);

		final SquishySprite one = game.tileShowing(1);
		game.steerOnto(one, "1", () -> player.getSequenceKey() == 2);
		assertEquals("the tile shows its next number", 2, one.getFrameIndex());
		assertEquals(3, ScoreHud.getInstance().getScore());
		SquishySprite from = one;
		boolean far = false;
		// Stops once a far tile has been reached, and at 10 in any case.
		for (int number = 2; !far && number < 10; number++)
		{
			final SquishySprite to = game.tileShowing(number);
			// For example, with a 40 px tile, two tiles must be at least 60 px apart.
			far = Math.abs(to.x - from.x) >= 1.5f * GameState.getTileSize();
			final int next = number + 1;
			game.steerOnto(to, String.valueOf(number), () -> player.getSequenceKey() == next);
			assertEquals("no miss on the way to " + number, 3, ScoreHud.getInstance().getScore());
			from = to;
		}
		assertTrue("a tile two or more slots away reached", far);
		final int key = player.getSequenceKey();

		final SoundPool sounds = (SoundPool) GameHarness.field(SheepSoundPlayer.class,
				SheepSoundPlayer.getInstance(), "soundPool");
		// Either tile will do, as long as it does not show the number the count waits for.
		final SquishySprite wrong = game.tileShowing(key) == one ? from : one;
		game.dropOnto(wrong);
		game.await("a miss", () -> ScoreHud.getInstance().getScore() == 2);
		assertSame("the X", LabelCache.xLabel, wrong.getRenderer().getFrame());
		// A miss leaves the count where it was.
		assertEquals(key, player.getSequenceKey());
		game.await("the buzz", () -> shadowOf(sounds).wasResourcePlayed(R.raw.buzz));
		final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(87L, shadowOf(vibrator).getMilliseconds());
		game.await("the number again", () -> wrong.getRenderer().getFrame() != LabelCache.xLabel);

		// Two more misses take the score from 2 to 0, and the run still lives.
		for (int score = 1; score >= 0; score--)
		{
			final int points = score;
			game.dropOnto(wrong);
			game.await("a miss down to " + score, () -> ScoreHud.getInstance().getScore() == points);
		}
		assertTrue(GameState.isAlive());
		game.dropOnto(wrong);
		// Screen 1 is the lost run's result.
		game.await("the run lost", () -> SheepView.screen == 1);
		assertFalse(GameState.isAlive());
	}
}
