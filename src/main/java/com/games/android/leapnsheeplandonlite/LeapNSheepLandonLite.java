package com.games.android.leapnsheeplandonlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.PrefKeys;

/**
 * Leap 'n Sheep Landon Lite, Android Implementation.
 */
public final class LeapNSheepLandonLite extends Activity
{
	/**
	 * Handler for on screen menu updating.
	 */
	private Handler handler;

	/**
	 * Apply a typeface from the assets to a text view.
	 * 
	 * @param textView
	 *            Instance of text view to change
	 * @param fontFile
	 *            Filename of text face to set.
	 */
	private void applyFont(final TextView textView, final String fontFile)
	{
		textView.setTypeface(Typeface.createFromAsset(getAssets(), fontFile));
	}

	/**
	 * Handler for option menu click.
	 */
	private View.OnClickListener optionsClickListener = new OptionsMenuClickListener(this);

	/**
	 * Shared preferences of the game.
	 */
	private SharedPreferences prefs;

	/**
	 * Handler for resume game.
	 */
	private View.OnClickListener resumeClickListener = new ResumeClickListener(this);

	/**
	 * Instance of the view to use as an android view.
	 */
	private SheepView sheepView;

	/**
	 * The game engine of the sheep view.
	 */
	private GameThread engine;

	/**
	 * Pause the activity and show the pause menu of the engine.
	 */
	protected void pauseGame()
	{
		// Calls the framework onPause directly rather than this class's onPause, so the engine is
		// not put into its paused state; it shows the pause menu instead.
		super.onPause();
		this.sheepView.getEngine().showPauseMenu();
	}

	/**
	 * Create a new LeapNSheepLandonLite.
	 * 
	 * @param bundle
	 *            The bundle {@code Bundle}.
	 */
	@Override
	public void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		handler = new MenuMessageHandler(this);

		// Allocate the layout to display.
		this.setContentView(R.layout.sheep_layout);

		// Determine if keyboard is present.
		GameState.keyboardHidden = this.getResources().getConfiguration().hardKeyboardHidden;

		// The value read from the configuration is always overwritten with 0 here, so the engine
		// sees the same keyboard state on every device.
		GameState.keyboardHidden = 0;

		// Get the sheep view.
		this.sheepView = (SheepView) this.findViewById(R.id.sheep);
		DisplayMetrics metrics = new DisplayMetrics();
		engine = sheepView.getEngine();

		TextView titleView = (TextView) this.findViewById(R.id.text);
		titleView.getPaint().setAlpha(180);
		titleView.setOnClickListener(resumeClickListener);
		applyFont(titleView, "fonts/sweetcandy.ttf");

		sheepView.setTitleView(titleView);
		sheepView.setActivity(this);
		TextView subtitleView = (TextView) this.findViewById(R.id.how_to_play_text);
		subtitleView.getPaint().setAlpha(180);
		subtitleView.setOnClickListener(optionsClickListener);
		subtitleView.setBackgroundColor(Color.argb(15, 255, 255, 255));
		applyFont(subtitleView, "fonts/sweetcandy.ttf");
		sheepView.setSubtitleView(subtitleView);

		Display display = this.getWindowManager().getDefaultDisplay();
		sheepView.setDisplay(display);
		display.getMetrics(metrics);
		sheepView.setMetrics(metrics);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Obtain the preferences from last save.
		prefs = getSharedPreferences(PrefKeys.PREFS_NAME.toString(),
				Activity.MODE_PRIVATE);

		sheepView.setMessageHandler(handler);
	}

	/**
	 * Create the Options menu.
	 * 
	 * @param menu
	 *            The menu to create
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item ids 5 to 8 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_resume);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_credits);
		menu.add(Menu.NONE, 7, Menu.NONE, R.string.menu_how_to_play);
		menu.add(Menu.NONE, 8, Menu.NONE, R.string.menu_stop);
		return true;
	}

	/**
	 * Clear the finishing flag and finish the activity.
	 */
	@Override
	protected void onDestroy()
	{
		// Cleared before the framework teardown; surfaceDestroyed sets it back to true when the
		// surface goes away.
		GameState.finishing = false;
		super.onDestroy();
		finish();
	}

	/**
	 * Callback for the action menu.
	 * 
	 * @param item
	 *            The menu item that was pressed.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
		case 5:
			// Calls the lifecycle method directly, which also runs super.onResume and resumes the
			// engine.
			this.onResume();
			break;
		case 7:
			this.pauseGame();
			break;
		case 6:
			// Only the framework pause runs here, so the engine's pauseGame is skipped before the
			// credits are shown.
			super.onPause();
			sheepView.getEngine().showCredits();
			break;
		case 8:
			// Calling onDestroy directly also clears the finishing flag and then finishes the
			// activity.
			this.onDestroy();
			break;
		default:
			// Unknown ids return false so the framework can handle them.
			handled = false;
			break;
		}// end switch(item.getItemId())

		return handled;
	}

	/**
	 * Pause the sheep game engine.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		this.sheepView.getEngine().pauseGame();
	}

	/**
	 * Resume the sheep view.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		this.sheepView.getEngine().resumeGame();
	}

	/**
	 * Save the state of the game engine and persist to prefs.
	 * 
	 * @param savedInstanceState
	 *            The bundle to save into.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Persist the state.
		engine.saveProgress(prefs);
		// The activity finishes after every state save, so the game does not come back from a
		// saved instance bundle.
		this.finish();
	}

	/**
	 * Destroy the Sheep View.
	 */
	@Override
	protected void onStop()
	{
		// onStop does not call super.onStop; it goes straight to onDestroy, which finishes the
		// activity.
		this.onDestroy();
	}
}
