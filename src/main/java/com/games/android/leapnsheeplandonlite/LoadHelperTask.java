package com.games.android.leapnsheeplandonlite;

/**
 * Task for asynchronous asset loading.
 */
public final class LoadHelperTask implements Runnable
{
	/**
	 * The main surface view for drawing on.
	 */
	private SheepView sheepView;

	/**
	 * Set the handle for the sheep rendering surface.
	 * 
	 * @param sheepView
	 *            The surface view {@code SheepView}.
	 */
	public LoadHelperTask(final SheepView sheepView)
	{
		this.sheepView = sheepView;
	}
	/**
	 * Load the assets and store the resulting state.
	 * 
	 */
	@Override
	public void run()
	{
		// Runs on the load thread; the static state is written from that thread without any lock.
		SheepView.state = sheepView.engine.loadAssets();
	}
}
