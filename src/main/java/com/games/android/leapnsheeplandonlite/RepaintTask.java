package com.games.android.leapnsheeplandonlite;

/**
 * Task to deal with asynchronous repaint calls.
 */
final class RepaintTask implements Runnable
{
	/**
	 * The sheep view for drawing.
	 */
	private SheepView sheepView;

	/**
	 * Allocate the task.
	 *
	 * @param sheepView
	 *            The main surface view for drawing on
	 */
	RepaintTask(final SheepView sheepView)
	{
		this.sheepView = sheepView;
	}

	/**
	 * Handle runnable call.
	 */
	@Override
	public void run()
	{
		// Repaints the view now and posts this task again after 1.5 seconds.
		sheepView.invalidate();
		sheepView.repaintHandler.postDelayed(this, 1500L);
	}
}
