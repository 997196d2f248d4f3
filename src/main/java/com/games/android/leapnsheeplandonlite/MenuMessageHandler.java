package com.games.android.leapnsheeplandonlite;

import android.os.Handler;
import android.os.Message;

/**
 * Handle the menu updates.
 */
final class MenuMessageHandler extends
		Handler
{
	/**
	 * Object representing the main activity at the highest level.
	 */
	private LeapNSheepLandonLite activity;

	/**
	 * Pass in main parent activity object.
	 *
	 * @param activity The activity to use
	 */
	MenuMessageHandler(final LeapNSheepLandonLite activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Listen for pause and open/close of the options menu.
	 */
	@Override
	public void handleMessage(final Message message)
	{
		// Message codes: 32 pauses the game, 151 opens the options menu and 150 closes it. Any
		// other code is ignored.
		switch (message.what)
		{
		case 32:
			activity.pauseGame();
			break;
		case 151:
			activity.openOptionsMenu();
			break;
		case 150:
			activity.closeOptionsMenu();
			break;
		default:
			break;
		}
	}
}
