package com.games.android.leapnsheeplandonlite.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.games.android.leapnsheeplandonlite.GameHarness;
import com.games.android.leapnsheeplandonlite.SheepView;
import com.games.android.leapnsheeplandonlite.screens.GaugeHud;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * The rules of the sheep's landings and of its stomach gauge, in a level loaded by the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest
{
	/**
	 * The game under test, ended after each test.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * Lands the sheep, still standing on its cloud, on the tile between two frames, and stands it
	 * back on the cloud so that only this landing counts.
	 */
	private void land(final Player player, final SquishySprite tile)
	{
		// Holding the engine's lock keeps the game thread from stepping between the attach and the
		// new state.
		synchronized (game.view().getEngine())
		{
			player.attach(tile);
			player.setState(8);
		}
	}

	/**
	 * Counting by 3 on Kindy: every level counts from 3; a hit moves the count and the tile on and
	 * earns two bonus sheep; the gauge fills by the charge; a miss costs a point, two bonus sheep
	 * and four charge steps but no charge once the gauge is full (charge 1, the first bar); a
	 * hit with a full gauge on Kindy reaches the goal and ends the level in state 5.
	 */
	@Test
	public void landingsAndTheGaugeFollowTheRules()
	{
		game.start();
		game.toPlay(0, 0, 2, false);
		final Player player = game.player();
		final Gauge gauge = (Gauge) GameHarness.field(GaugeHud.class, GaugeHud.getInstance(), "gauge1");
		synchronized (game.view().getEngine())
		{
			// Changed under the lock so that the game thread never sees the level and the player
			// disagree.
			GameState.setLevel(1);
			player.reset();
			assertEquals("the second half counts from 3 too", 3, player.getSequenceKey());
			GameState.setLevel(0);
			player.reset();
		}

		final SquishySprite three = game.tileShowing(3);
		land(player, three);
		// Counting by 3 moves the count from 3 to 6.
		assertEquals(6, player.getSequenceKey());
		assertEquals(2, three.getFrameIndex());
		assertEquals(2, GameState.sheepCount);
		assertEquals(3, ScoreHud.getInstance().getScore());

		for (int i = 0; i < 20; i++)
		{
			player.increaseCharge();
		}
		// The charge starts at 0.5, and each increase adds one step.
		assertEquals(0.5f + 20 * Player.stepTable[2], Player.charge, 1e-6f);
		// The fill shows (charge - 0.5) x 2 of the gauge: 20 steps fill 40 steps' worth of width,
		// and at charge 1 the bar is full.
		assertEquals(gauge.width() * 40 * Player.stepTable[2], gauge.getFillRect().width(), 0.01f);
		final SquishySprite nine = game.tileShowing(9);
		land(player, nine);
		assertEquals(6, player.getSequenceKey());
		assertEquals(2, ScoreHud.getInstance().getScore());
		assertEquals(0, GameState.sheepCount);
		// The miss takes back four steps: from 20 down to 16.
		assertEquals(0.5f + 16 * Player.stepTable[2], Player.charge, 1e-6f);

		while (!player.isFullGauge())
		{
			player.increaseCharge();
		}
		assertTrue(Player.charge >= 1f);
		assertEquals(gauge.width(), gauge.getFillRect().width(), 0f);
		final float full = Player.charge;
		land(player, nine);
		// The miss when full still costs a point.
		assertEquals(1, ScoreHud.getInstance().getScore());
		assertEquals("no charge lost when full", full, Player.charge, 0f);
		// A miss never reaches the goal, even with a full gauge.
		assertFalse(GameState.isGoalReached());

		// The tile showing 6 is the next number, so this is a hit with a full gauge.
		land(player, game.tileShowing(6));
		assertTrue(GameState.isGoalReached());
		game.await("the level won", () -> SheepView.screen == 5);
	}
}
