package com.games.android.leapnsheeplandonlite;

import android.view.View;

/**
 * Handle click events to create the options menu.
 */
final class OptionsMenuClickListener implements View.OnClickListener
{
	/**
	 * Object representing the main activity at the highest level.
	 */
	private LeapNSheepLandonLite activity;

	/**
	 * Allocate the pass object.
	 * 
	 * @param activity
	 *            The activity to use.
	 */
	OptionsMenuClickListener(final LeapNSheepLandonLite activity)
	{
		this.activity = activity;
	}

	/**
	 * Listen for options menu request.
	 */
	@Override
	public void onClick(final View view)
	{
		// The options menu opens only while the engine's static state is 31; clicks in any other
		// state do nothing.
		if (GameThread.state == 31)
		{
			activity.openOptionsMenu();
		}
	}
}
