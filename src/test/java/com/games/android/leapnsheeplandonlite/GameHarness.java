package com.games.android.leapnsheeplandonlite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.games.android.leapnsheeplandonlite.stubs.ShadowDisplaySurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.SquishySprite;
import com.games.android.leapnsheeplandonlite.screens.CreatureManager;
import com.games.android.leapnsheeplandonlite.screens.GameScreen;
import com.games.android.leapnsheeplandonlite.screens.TypewriterPanels;

/**
 * Starts the game as the launcher does and drives it as a player would: taps, tilts and waits
 * while the game thread runs its own frames. As a test's {@code @Rule} it ends the game after each
 * test.
 */
public class GameHarness extends ExternalResource
{
	/**
	 * The running activity's controller.
	 */
	public ActivityController<LeapNSheepLandonLite> controller;

	/**
	 * The accelerometer that tilts are sent through.
	 */
	private Sensor accelerometer;

	/**
	 * After each test, ends the activity still running (and with it the game thread).
	 */
	@Override
	protected void after()
	{
		// Controller is null when start() never ran. A destroyed activity is not torn down a
		// second time.
		if (controller != null && !controller.get().isDestroyed())
		{
			// Same order as the activity lifecycle: pause, then stop, then destroy.
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Starts the activity with an accelerometer and media info, and waits for the main menu.
	 */
	public LeapNSheepLandonLite start()
	{
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Registered before the activity is built, so its setup finds an accelerometer to listen
		// to.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Every media source gets a 1000 ms clip with no preparation delay, so each player the
		// game creates can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(LeapNSheepLandonLite.class).setup();
		// Also waits for a posted frame, so display() has a last frame to read.
		await("main menu", () -> SheepView.screen == 29 && display().getLastFrame() != null);
		return controller.get();
	}

	/**
	 * The view the game draws on.
	 */
	public SheepView view()
	{
		return (SheepView) controller.get().findViewById(R.id.sheep);
	}

	/**
	 * The display stand-in that holds the frames the game posts.
	 */
	public ShadowDisplaySurfaceView display()
	{
		return Shadow.extract(view());
	}

	/**
	 * Lets the game run for the given time, handling the UI thread's messages meanwhile.
	 */
	public void run(final long millis)
	{
		// Wall-clock time, because the game thread runs its frames in real time.
		final long end = System.currentTimeMillis() + millis;
		do
		{
			// Messages posted to the UI thread run only when the main looper is idled here.
			shadowOf(getMainLooper()).idle();
			try
			{
				// The sleep gives the game thread time to run its frames.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		while (System.currentTimeMillis() < end);
	}

	/**
	 * Runs the game until the condition holds, failing after ten seconds. The condition is read
	 * under the game thread's lock, between two of its updates, never halfway through one.
	 */
	public void await(final String what, final BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 10000L;
		while (true)
		{
			// The game thread holds this lock during an update, so the condition sees a whole
			// frame.
			synchronized (view().getEngine())
			{
				if (condition.getAsBoolean())
				{
					return;
				}
			}
			assertTrue("timed out waiting for " + what + " (screen " + SheepView.screen + ")",
					System.currentTimeMillis() < end);
			run(20);
		}
	}

	/**
	 * Sends one touch action to the view at (x, y).
	 */
	public boolean touch(final int action, final float x, final float y)
	{
		final long now = SystemClock.uptimeMillis();
		// The 0 is the meta state. The event is recycled once it has been dispatched.
		final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		final boolean handled = view().dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/**
	 * Taps at (x, y): presses, lets the game see the press for a few frames, then releases.
	 */
	public void tap(final float x, final float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		// 150 ms keeps the press down across several game frames.
		run(150);
		touch(MotionEvent.ACTION_UP, x, y);
		run(50);
	}

	/**
	 * Sends an accelerometer reading with the given y value.
	 */
	public void tilt(final float y)
	{
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, y, 9.8f}).build());
	}

	/**
	 * The game thread's step within state 4: 72 level transition, 71 READY! / BEGIN!, 70 live play.
	 */
	public int subState()
	{
		try
		{
			final java.lang.reflect.Field field = GameThread.class.getDeclaredField("subState");
			field.setAccessible(true);
			return field.getInt(view().getEngine());
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Plays from the main menu into a level as a user does, tapping the centre of each button as
	 * the screens lay them out on the 480x320 screen: Start (29), the school level (33: 0..2 =
	 * Kindy / Junior / High), the level (27: 0..9 = Level 1-10, two columns of five), the count
	 * (28: 0..4 = One-Five), Yes or No to "Display Instructions?" (32) when it is asked, then,
	 * after loading (6), the story panel's start button (20) once its text is typed. Waits for live
	 * play: state 4 with subState 70, or with Yes the how-to-play text that follows it (state 31).
	 */
	public void toPlay(final int school, final int level, final int countBy, final boolean instructions)
	{
		await("main menu", () -> SheepView.screen == 29);
		tap(370f, 243f);
		await("school level menu", () -> SheepView.screen == 33);
		// School rows are 48.7 apart from 123: Junior (1) is at 171.7.
		tap(240f, 123f + 48.7f * school);
		await("level select", () -> SheepView.screen == 27);
		// Level 7 (level 6) is in the right column at row 1: x 330, y 78.6 + 49.2 = 127.8.
		tap(level < 5 ? 150f : 330f, 78.6f + 49.2f * (level % 5));
		await("count-by menu", () -> SheepView.screen == 28);
		// Four (countBy 3) is at y 70.6 + 3 * 49.2 = 218.2.
		tap(240f, 70.6f + 49.2f * countBy);
		// The next screen is either the instructions question (32) or loading.
		await("next screen after count-by", () -> SheepView.screen != 28);
		if (SheepView.screen == 32)
		{
			// Yes is at y 125.5, No at 178.5.
			tap(240f, instructions ? 125.5f : 178.5f);
		}
		await("story panels", () -> SheepView.screen == 20 && GameScreen.getInstance().getState() == 67
				&& TypewriterPanels.getInstance().isComplete());
		tap(240f, 240f);
		await("live play", () -> SheepView.screen == (instructions ? 31 : 4) && subState() == 70);
	}

	/**
	 * The sheep the player steers (id 2000).
	 */
	public Player player()
	{
		return (Player) CreatureManager.getInstance().findSprite(2000);
	}

	/**
	 * The number tile that shows the given number now.
	 */
	public SquishySprite tileShowing(final int number)
	{
		for (int i = 0; i < CreatureManager.getInstance().getSpriteCount(); i++)
		{
			if (CreatureManager.getInstance().getSprite(i) instanceof SquishySprite)
			{
				final SquishySprite tile = (SquishySprite) CreatureManager.getInstance().getSprite(i);
				// The frame index counts from 1 against the frame ids, so index 1 reads id 0.
				if (tile.getFrameIds()[tile.getFrameIndex() - 1] == number)
				{
					return tile;
				}
			}
		}
		throw new AssertionError("no tile shows " + number);
	}

	/**
	 * Once the sheep is off its cloud and rising from its last landing, puts it at rest over the
	 * middle of the tile, half its height above it, between two frames (under the game thread's
	 * lock), so that it falls onto the tile and the game's own update and collision code lands it.
	 */
	public void dropOnto(final SquishySprite tile)
	{
		final Player player = player();
		// Waits for the rise, so the move below happens during a leap, away from a landing.
		await("the sheep rising in the air", () -> player.getState() == 1000 && player.velocityY < 0f);
		synchronized (view().getEngine())
		{
			// Example: a tile 64 wide and a sheep 32 wide give x = tile.x + 8.
			player.x = tile.x + (tile.getWidth() - player.getWidth()) * 0.25f;
			player.y = tile.y - player.getHeight() * 0.5f;
			// From rest, the sheep falls straight onto the tile under the game's gravity.
			player.velocityY = 0f;
		}
	}

	/**
	 * Steers the sheep by tilt alone toward the middle of the tile, as a player tilting the device
	 * would, until the condition holds, failing after ten seconds. Each reading grows with the
	 * sheep's distance from the middle; none is sent when the sheep is over it.
	 */
	public void steerOnto(final SquishySprite tile, final String what, final BooleanSupplier condition)
	{
		final Player player = player();
		await("steering to " + what, () ->
		{
			final boolean done = condition.getAsBoolean();
			final float offset = tile.x + (tile.getWidth() - player.getWidth()) * 0.25f - player.x;
			// The reading is offset / 8, clamped to ±2. An offset of 8 gives 1, and 24 gives 2
			// instead of 3. A reading is sent on every check, including level ones.
			tilt(done || Math.abs(offset) < 1f ? 0f : Math.max(-2f, Math.min(2f, offset / 8f)));
			return done;
		});
	}

	/**
	 * Reads a private field that the game keeps to itself (owner null for a static one).
	 */
	public static Object field(final Class<?> type, final Object owner, final String name)
	{
		try
		{
			// Only fields declared on that exact class are found, not inherited ones.
			final java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
