package com.games.android.leapnsheeplandonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Pause and resume, the options menu, the background music with them, and
 * the game's teardown when the activity finishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseMenuTest
{
	/**
	 * The game under test, ended after each test so the next starts alone.
	 */
	@Rule
	public final GameHarness game = new GameHarness();

	/**
	 * The last MediaPlayer created: the background music's.
	 */
	private static MediaPlayer music;

	/**
	 * Starts the game, keeping the music's player as it is created.
	 */
	private LeapNSheepLandonLite start()
	{
		// The listener has to be set before start, because the player is created during it; set
		// later, the static field would stay null or keep an earlier test's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
		return game.start();
	}

	/**
	 * @return the music player's state.
	 */
	private static State music()
	{
		return ((ShadowMediaPlayer) Shadow.extract(music)).getState();
	}

	/**
	 * @return the title (id) or subtitle text view.
	 */
	private TextView text(final int id)
	{
		return (TextView) game.controller.get().findViewById(id);
	}

	/**
	 * Asserts the state, which text view shows and what it says (the other is hidden).
	 */
	private void assertShows(final int state, final int id, final int text)
	{
		// Exactly one of the two texts shows at a time, so the other must be hidden.
		final int other = id == R.id.text ? R.id.how_to_play_text : R.id.text;
		assertEquals(state, GameThread.state);
		assertEquals(View.VISIBLE, text(id).getVisibility());
		assertEquals(game.controller.get().getString(text), text(id).getText().toString());
		assertEquals(View.INVISIBLE, text(other).getVisibility());
	}

	/**
	 * Asserts live play: state 4, both texts hidden, the music playing.
	 */
	private void assertPlaying()
	{
		assertEquals(4, GameThread.state);
		assertEquals(View.INVISIBLE, text(R.id.text).getVisibility());
		assertEquals(View.INVISIBLE, text(R.id.how_to_play_text).getVisibility());
		assertEquals(State.STARTED, music());
	}

	/**
	 * @return whether the game listens to the accelerometer.
	 */
	private boolean tiltOn()
	{
		final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// The engine is the sensor listener, so tilt is on exactly while it is registered.
		return shadowOf(sensors).hasListener(game.view().getEngine());
	}

	/**
	 * @return the number of windows shown: 2 while the options menu panel is open.
	 */
	private int windows()
	{
		final WindowManager windows = (WindowManager) game.controller.get().getSystemService(Context.WINDOW_SERVICE);
		// The activity's own window counts as one; the open options panel adds a second.
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size();
	}

	/**
	 * @return whether the menu message (150 close, 151 open) waits for the UI thread.
	 */
	private boolean queued(final int what)
	{
		return game.view().getMessageHandler().hasMessages(what);
	}

	/**
	 * A touch in live play pauses (state 2, the pause text in the title, tilt
	 * and music off, the options menu opens); a touch resumes. A lost window focus pauses too,
	 * and a tap on the title resumes.
	 */
	@Test
	public void touchPausesAndResumes()
	{
		final LeapNSheepLandonLite activity = start();
		game.toPlay(0, 0, 0, false);
		assertPlaying();
		assertTrue(tiltOn());

		assertTrue(game.touch(MotionEvent.ACTION_DOWN, 240f, 160f));
		assertEquals(2, GameThread.state);
		// The menu's opening is only queued here; the window count rises once the UI thread runs
		// the message.
		assertTrue(queued(151));
		assertFalse(tiltOn());
		assertEquals(State.PAUSED, music());
		game.touch(MotionEvent.ACTION_UP, 240f, 160f);
		// Lets the UI thread handle the queued message and update the texts.
		game.run(100);
		assertShows(2, R.id.text, R.string.mode_pause);
		assertEquals("options menu open", 2, windows());

		// Down then up in pause resumes play.
		game.tap(240f, 160f);
		assertPlaying();
		assertTrue(tiltOn());

		// A lost focus pauses just as a touch does.
		activity.getWindow().getDecorView().dispatchWindowFocusChanged(false);
		game.run(100);
		assertShows(2, R.id.text, R.string.mode_pause);
		assertEquals(State.PAUSED, music());

		text(R.id.text).performClick();
		game.run(100);
		assertPlaying();
		assertTrue(tiltOn());
	}

	/**
	 * The options menu's How to play, Credits, Resume and Stop, each with its
	 * state and text, from pause and from one another; the subtitle's tap opens the menu, a touch
	 * on the credits asks for it and a tap on their title does not resume.
	 */
	@Test
	public void optionsMenuItems()
	{
		final LeapNSheepLandonLite activity = start();
		game.toPlay(0, 0, 0, false);
		game.touch(MotionEvent.ACTION_DOWN, 240f, 160f);
		assertEquals(2, GameThread.state);

		// Item 7 is How to play (state 31), 6 Credits (30), 5 Resume and 8 Stop, as the asserts
		// below show.
		assertTrue(shadowOf(activity).clickMenuItem(7));
		game.run(100);
		assertShows(31, R.id.how_to_play_text, R.string.mode_how_to_play);
		assertEquals(State.PAUSED, music());
		// Tapping the subtitle opens the menu again without leaving How to play.
		text(R.id.how_to_play_text).performClick();
		assertEquals("options menu open", 2, windows());

		assertTrue(shadowOf(activity).clickMenuItem(6));
		game.run(100);
		assertShows(30, R.id.text, R.string.mode_credits);
		assertEquals(State.PAUSED, music());
		// On the credits a touch asks for the menu, and the title tap after it leaves state 30 as
		// it is.
		game.touch(MotionEvent.ACTION_DOWN, 240f, 160f);
		assertTrue(queued(151));
		text(R.id.text).performClick();
		assertEquals(30, GameThread.state);

		assertTrue(shadowOf(activity).clickMenuItem(5));
		game.run(100);
		assertPlaying();
		assertTrue(tiltOn());

		assertTrue(shadowOf(activity).clickMenuItem(7));
		game.run(100);
		assertShows(31, R.id.how_to_play_text, R.string.mode_how_to_play);
		assertFalse(tiltOn());
		// Resume, then a touch to pause again, because Credits changes nothing in live play (see
		// onlyLivePlayPauses).
		assertTrue(shadowOf(activity).clickMenuItem(5));
		game.touch(MotionEvent.ACTION_DOWN, 240f, 160f);
		assertTrue(shadowOf(activity).clickMenuItem(6));
		game.run(100);
		assertShows(30, R.id.text, R.string.mode_credits);

		assertTrue(shadowOf(activity).clickMenuItem(8));
		assertTrue(activity.isFinishing());
	}

	/**
	 * When the finishing activity's surface goes, the game thread tears down and
	 * ends: music stopped, Wi-Fi back on, wake lock released, tilt off, sound thread ended. A new
	 * start in the same process plays the music again.
	 */
	@Test
	public void finishingEndsGameThread()
	{
		final LeapNSheepLandonLite activity = start();
		final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		game.toPlay(0, 0, 0, false);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(wifi.isWifiEnabled());
		game.touch(MotionEvent.ACTION_DOWN, 240f, 160f);
		assertEquals(2, GameThread.state);
		// Kept, because the start at the end replaces the static field with the new player.
		final MediaPlayer played = music;
		((ShadowMediaPlayer) Shadow.extract(played)).setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		shadowOf(activity).clickMenuItem(8);
		// Destroying the finishing activity takes the surface away, which is what tears the game
		// thread down.
		game.controller.pause().stop().destroy();
		// Both threads are found by name and must have ended by the time destroy returns.
		for (final Thread thread : Thread.getAllStackTraces().keySet())
		{
			assertFalse(thread.getName() + " still runs", thread.isAlive()
					&& (thread.getName().equals("SheepView") || thread.getName().equals("SheepMediaPlayer")));
		}
		assertEquals(7, GameThread.state);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(wifi.isWifiEnabled());
		assertFalse(tiltOn());
		final State stopped = ((ShadowMediaPlayer) Shadow.extract(played)).getState();
		// STOPPED or END both mean the music no longer plays.
		assertTrue("music " + stopped, stopped == State.STOPPED || stopped == State.END);

		// The static state left by the teardown must not keep the music from starting again.
		start();
		assertEquals(State.STARTED, music());
	}

	/**
	 * What pause, resume, credits and the MENU key rest on: outside live play (main menu) no
	 * menu item, title tap or lost focus changes the state, and the MENU key closes the menu
	 * (150); in live play the MENU key sends nothing, and Credits or Resume change nothing.
	 */
	@Test
	public void onlyLivePlayPauses()
	{
		final LeapNSheepLandonLite activity = start();
		// In the main menu every item is accepted but changes nothing.
		for (final int item : new int[] {7, 6, 5})
		{
			assertTrue(shadowOf(activity).clickMenuItem(item));
		}
		text(R.id.text).performClick();
		activity.getWindow().getDecorView().dispatchWindowFocusChanged(false);
		game.run(100);
		assertEquals(29, GameThread.state);
		assertEquals("", text(R.id.text).getText().toString());
		assertEquals(View.INVISIBLE, text(R.id.how_to_play_text).getVisibility());

		activity.openOptionsMenu();
		assertEquals(2, windows());
		// Key events go to the focused view, so the game view takes focus for its MENU handling to
		// queue 150.
		game.view().requestFocus();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertTrue(queued(150));
		game.run(100);
		assertEquals("options menu closed", 1, windows());

		game.toPlay(0, 0, 0, false);
		// In live play the MENU key queues no close.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(queued(150));
		assertTrue(shadowOf(activity).clickMenuItem(6));
		assertTrue(shadowOf(activity).clickMenuItem(5));
		game.run(100);
		assertPlaying();
	}
}
