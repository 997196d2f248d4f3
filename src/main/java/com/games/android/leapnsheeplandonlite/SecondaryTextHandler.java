package com.games.android.leapnsheeplandonlite;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * Handler for callbacks to set text.
 */
final class SecondaryTextHandler extends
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
	SecondaryTextHandler(final SheepView sheepView)
	{
		super();
		this.sheepView = sheepView;
	}

	/**
	 * Call for setting text to a subtitle that is seen by the user.
	 *
	 * @param message The message that is being handled
	 */
	@Override
	public void handleMessage(final Message message)
	{
		// Messages that come before the subtitle view is set are dropped.
		if (sheepView.subtitleView != null)
		{
			// Screens 6 and 3 always use white text.
			if (SheepView.screen == 6
					|| SheepView.screen == 3)
			{
				sheepView.subtitleView.setTextColor(Color.rgb(255, 255, 255));
			}
			else
				if (GameState.getCurrentMode() == 0
						|| GameState.getCurrentMode() == 1
						|| GameState.getCurrentMode() == 10
						|| GameState.getCurrentMode() == 11)
				{
					// These modes use purple text.
					sheepView.subtitleView.setTextColor(Color.rgb(66, 22, 99));
				}
				else
				{
					sheepView.subtitleView.setTextColor(Color.WHITE);
				}
			// The bundle must hold "viz" as a View visibility constant and "text" as the string to
			// show. A missing "viz" reads as 0, which is VISIBLE.
			sheepView.subtitleView.setVisibility(message
					.getData()
					.getInt("viz"));
			sheepView.subtitleView.setText(message
					.getData()
					.getString("text"));
		}
	}
}
