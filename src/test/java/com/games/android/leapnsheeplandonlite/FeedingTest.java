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
import com.games.android.leapnsheeplandonlite.graphics.AnimatedSprite;
import com.games.android.leapnsheeplandonlite.graphics.Gauge;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.SheepSprite;
import com.games.android.leapnsheeplandonlite.screens.GaugeHud;
import com.games.android.leapnsheeplandonlite.screens.SceneController;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.screens.SpriteEngine;
import com.games.android.leapnsheeplandonlite.screens.TimerDisplay;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * The tenth number of the count landed on starts the feeding round (23): its countdown and
 * timer, the flying sheep, the gauge that the eaten ones fill, and the way back to play (24, 4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedingTest
{
	/**
	 * The game under test, ended after the test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * A sheep of the first flock eaten in play takes nothing from a round; ten right landings in
	 * a row raise gravity every third, earn a point and the 20 sheep of a round that starts on
	 * the tenth; its timer runs 14 s, the tiles show their symbols, the sheep fly, in edge mode 2
	 * turning at the field's right wall, one flown onto the sheep is eaten and fills the gauge,
	 * and when the time is out the sheep are put away and play goes on with the count and gauge
	 * kept, the bonus spent and the next round on the twentieth number.
	 */
	@Test
	public void tenthNumberStartsARoundThatFeedsTheGauge()
	{
		game.start();
		game.toPlay(0, 0, 0, false);
		final Player player = game.player();
		// Gravity is a static field (owner null), read before any landing so the raise after the
		// third hit can be detected.
		final float gravity = (Float) GameHarness.field(Player.class, null, "gravity");
		game.tilt(5f);
		// The tilt reading starts the first leap; the level reading after it stops tilt from
		// steering the sheep between drops.
		game.await("the first leap", () -> !player.isFirstRun());
		game.tilt(0f);
		final AnimatedSprite[] flock = (AnimatedSprite[]) GameHarness.field(SpriteEngine.class,
				SpriteEngine.getInstance(), "sprites");
		// Taken from the flock before the round starts, so it belongs to the first flock and not
		// to a round's sheep.
		final SheepSprite early = (SheepSprite) flock[1];
		for (int number = 1; number <= 10; number++)
		{
			// The lambda below needs an effectively final copy; the loop variable changes on each
			// pass.
			final int next = number + 1;
			game.dropOnto(game.tileShowing(number));
			if (number == 1)
			{
				// Moved under the game thread's lock, so no update sees half a move. Its eating
				// during play must take nothing from the round checked below.
				synchronized (game.view().getEngine())
				{
					early.x = player.x;
					early.y = player.y;
				}
			}
			game.await("a hit on " + number, () -> player.getSequenceKey() == next);
			if (number == 3)
			{
				game.await("gravity up", () -> (Float) GameHarness.field(Player.class, null, "gravity") > gravity);
			}
		}
		assertFalse("a sheep of the first flock eaten", early.isDrawEnabled());
		assertEquals("none taken from a round", 0, SpriteEngine.getInstance().getRemaining());
		assertEquals(4, ScoreHud.getInstance().getScore());
		assertEquals(20, GameState.sheepCount);
		// Paused here means the tiles show their symbols instead of numbers.
		game.await("the feeding round with its timer at 14", () -> SheepView.screen == 23
				&& SceneController.getInstance().isPaused()
				&& "14".equals(timer()));
		game.await("the sheep out", () -> SpriteEngine.getInstance().getRemaining() == 20);

		final SheepSprite sheep = (SheepSprite) flock[0];
		final float x = sheep.x;
		final float y = sheep.y;
		// Waits until the game itself moves the sheep, so the wall test below runs on a flying
		// sheep.
		game.await("a sheep flying", () -> sheep.x != x || sheep.y != y);
		// The wall limit for the sheep's x. For example, a sheep 16 wide stops at the field width
		// minus 8.
		final float right = GameState.getFieldWidth() - sheep.getWidth() * 0.5f;
		final float past;
		synchronized (game.view().getEngine())
		{
			GameState.moveMode = 2;
			// A quarter of its width past the limit. After one frame it must be back at or inside
			// the limit.
			sheep.x = right + sheep.getWidth() * 0.25f;
			past = sheep.x;
		}
		game.await("a frame", () -> sheep.x != past);
		assertTrue("turned at the field's right wall", sheep.x <= right);
		final Gauge gauge = (Gauge) GameHarness.field(GaugeHud.class, GaugeHud.getInstance(), "gauge1");
		final float fill = gauge.getFillRect().width();
		// Taken before the sheep is flown onto the player, so a growing food index proves this
		// eating.
		final int eaten = GameState.foodIndex;
		synchronized (game.view().getEngine())
		{
			sheep.x = player.x;
			sheep.y = player.y;
		}
		game.await("the sheep eaten", () -> sheep.getState() != 0 && GameState.foodIndex > eaten);
		assertTrue("the gauge fills", gauge.getFillRect().width() > fill);

		// Waits tick by tick. The round runs 14 s, and a single await over all of it would hit the
		// 10 s limit.
		while (SheepView.screen == 23)
		{
			final String shown = timer();
			game.await("the timer on from " + shown, () -> SheepView.screen != 23 || !timer().equals(shown));
		}
		game.await("play again", () -> SheepView.screen == 4);
		assertFalse("the tiles show numbers", SceneController.getInstance().isPaused());
		assertEquals(0, SpriteEngine.getInstance().getRemaining());
		assertFalse("the sheep put away", sheep.isDrawEnabled());
		assertEquals(0, GameState.sheepCount);
		assertEquals(11, player.getSequenceKey());
		assertEquals("the next round on 20", 20,
				GameHarness.field(SceneController.class, SceneController.getInstance(), "frameIndex"));
		assertTrue(Player.charge > 0.5f);
	}

	/**
	 * @return the feeding round's timer as it shows, e.g. "14".
	 */
	private static String timer()
	{
		return String.valueOf(TimerDisplay.getInstance().getDigits().getChars());
	}
}
