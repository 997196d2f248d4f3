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
		// Posts the field task, which is this same object, once now and again after 1.5 seconds.
		// Every run repeats this, so the number of queued runs grows without end.
		sheepView.repaintHandler.post(sheepView.repaintTask);
		sheepView.repaintHandler.postDelayed(this, 1500L);
	}
}
