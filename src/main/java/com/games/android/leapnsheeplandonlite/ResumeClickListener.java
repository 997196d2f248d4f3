package com.games.android.leapnsheeplandonlite;

import android.view.View;

/**
 * Handle resume click events.
 */
final class ResumeClickListener implements View.OnClickListener
{
	/**
	 * Object representing the main activity at the highest level.
	 */
	private LeapNSheepLandonLite activity;

	/**
	 * Allocate the object with the corresponding activity to handle.
	 *
	 * @param activity The activity to handle
	 */
	ResumeClickListener(final LeapNSheepLandonLite activity)
	{
		this.activity = activity;
	}

	/**
	 * Listen for resume click events.
	 */
	@Override
	public void onClick(final View view)
	{
		// State 2 resumes through the activity lifecycle method, and state 30 opens the options
		// menu. Any other state ignores the click.
		if (GameThread.state == 2)
		{
			activity.onResume();
		}
		else
			if (GameThread.state == 30)
			{
				activity.openOptionsMenu();
			}
		return;
	}
}
