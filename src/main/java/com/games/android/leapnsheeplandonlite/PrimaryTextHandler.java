package com.games.android.leapnsheeplandonlite;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * Handler for callbacks to set text.
 */
final class PrimaryTextHandler extends
		Handler
{
	/**
	 * Main ui handle for the application.
	 */
	private SheepView sheepView;

	/**
	 * Pass the text view as a reference.
	 * 
	 * @param sheepView
	 *            The main game SurfaceView
	 */
	PrimaryTextHandler(final SheepView sheepView)
	{
		super();
		this.sheepView = sheepView;
	}

	/**
	 * Call for setting text to a title that is seen by the user.
	 *
	 * @param message The message that is being handled
	 */
	@Override
	public void handleMessage(final Message message)
	{
		// Messages that come before the title view is set are dropped.
		if (sheepView.titleView != null)
		{
			// Screens 6 and 3 always use white text.
			if (SheepView.screen == 6
					|| SheepView.screen == 3)
			{
				sheepView.titleView.setTextColor(Color.rgb(255, 255, 255));
			}
			else
				if (GameState.getCurrentMode() == 0
						|| GameState.getCurrentMode() == 1
						|| GameState.getCurrentMode() == 10
						|| GameState.getCurrentMode() == 11)
				{
					// These modes use purple text.
					sheepView.titleView.setTextColor(Color.rgb(66, 22, 99));
				}
				else
				{
					sheepView.titleView.setTextColor(Color.WHITE);
				}
			// The bundle must hold "viz" as a View visibility constant and "text" as the string to
			// show. A missing "viz" reads as 0, which is VISIBLE.
			sheepView.titleView.setVisibility(message
					.getData()
					.getInt("viz"));
			sheepView.titleView.setText(message
					.getData()
					.getString("text"));
		}

	}
}
