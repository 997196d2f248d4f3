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
 * Job 3: in live play tilt steers the sheep, a landing on the tile with the next number of the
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
	 * Tilt moves the sheep to either side, until it leaps off its cloud; a landing on the next number moves the
	 * count and the tile on; a landing on a wrong tile marks it with an X until it shows its
	 * number again, costs a point, buzzes and vibrates; the miss after the last point ends in
	 * state 1.
	 */
	@Test
	public void tiltSteersAndLandingsScoreOrMiss()
	{
		game.start();
		game.toPlay(0, 0, 0, false);
		final Player player = game.player();

		final float start = player.x;
		game.tilt(-5f);
		game.await("tilt left moving the sheep left", () -> player.x < start - 1f);
		game.tilt(5f);
		final float left = player.x;
		game.await("tilt right moving the sheep right", () -> player.x > left + 1f);
		game.await("the sheep off its cloud", () -> !player.isFirstRun());
		game.tilt(0f);

		final SquishySprite one = game.tileShowing(1);
		game.dropOnto(one);
		game.await("a hit on 1", () -> player.getSequenceKey() == 2);
		assertEquals("the tile shows its next number", 2, one.getFrameIndex());
		assertEquals(3, ScoreHud.getInstance().getScore());

		final SoundPool sounds = (SoundPool) GameHarness.field(SheepSoundPlayer.class,
				SheepSoundPlayer.getInstance(), "sp");
		final SquishySprite three = game.tileShowing(3);
		game.dropOnto(three);
		game.await("a miss", () -> ScoreHud.getInstance().getScore() == 2);
		assertSame("the X", LabelCache.xLabel, three.getRenderer().getFrame());
		assertEquals(2, player.getSequenceKey());
		game.await("the buzz", () -> shadowOf(sounds).wasResourcePlayed(R.raw.buzz));
		final Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(87L, shadowOf(vibrator).getMilliseconds());
		game.await("the number again", () -> three.getRenderer().getFrame() != LabelCache.xLabel);

		for (int score = 1; score >= 0; score--)
		{
			final int points = score;
			game.dropOnto(three);
			game.await("a miss down to " + score, () -> ScoreHud.getInstance().getScore() == points);
		}
		assertTrue(GameState.isAlive());
		game.dropOnto(three);
		game.await("the run lost", () -> SheepView.screen == 1);
		assertFalse(GameState.isAlive());
	}
}
