package com.games.android.leapnsheeplandonlite;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.games.android.leapnsheeplandonlite.screens.CountByMenu;
import com.games.android.leapnsheeplandonlite.screens.DifficultyMenu;
import com.games.android.leapnsheeplandonlite.screens.GameScreen;
import com.games.android.leapnsheeplandonlite.screens.InstructionsScreen;
import com.games.android.leapnsheeplandonlite.screens.LevelResultScreen;
import com.games.android.leapnsheeplandonlite.screens.LevelSelectScreen;
import com.games.android.leapnsheeplandonlite.screens.MenuScreen;
import com.games.android.leapnsheeplandonlite.screens.SchoolLevelMenu;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * SurfaceView for rendering the Leap 'n Sheep Landon Lite Game.
 */
public final class SheepView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Object for holding most recent state changes.
	 */
	public static int state;

	/**
	 * Current screen displayed.
	 */
	public static int screen;

	/**
	 * The engine for rendering and logic.
	 */
	GameThread engine;

	/**
	 * Handler for message passing.
	 */
	final Handler repaintHandler = new Handler();

	/**
	 * Repaint Task.
	 */
	Runnable repaintTask = new RepaintTask(this);

	/**
	 * Time in milliseconds to wait on the update lock after a handled touch
	 * event.
	 */
	private static long waitMillis;

	/**
	 * TextView for title text.
	 */
	TextView titleView;

	/**
	 * TextView for subtitle text.
	 */
	TextView subtitleView;

	/**
	 * The detail level of display metrics used to create the game.
	 */
	private DisplayMetrics metrics;

	/**
	 * Handle to API which retrieves relating information.
	 */
	private Display display;

	/**
	 * The horizontal center of the game display.
	 */
	@SuppressWarnings("unused")
	private int centerX;

	/**
	 * The vertical center of the game display.
	 */
	@SuppressWarnings("unused")
	private int centerY;

	/**
	 * Thread for the surface.
	 */
	private Thread surfaceThread;

	/**
	 * Scroll offset, reset to -1.
	 */
	@SuppressWarnings("unused")
	private float scrollOffset;

	/**
	 * Thread for loading assets.
	 */
	private Thread loadThread;

	/**
	 * The Leap 'n Sheep Landon Lite Activity {@code LeapNSheepLandonLite}.
	 */
	private LeapNSheepLandonLite activity;

	/**
	 * Handler for passing messages between the main thread and the game engine.
	 */
	private Handler messageHandler;

	/**
	 * Context used to create images.
	 */
	private Context context;

	/**
	 * Handle to the surface manager object we interact with.
	 */
	private SurfaceHolder holder;

	/**
	 * Create the sheep view.
	 * 
	 * @param context
	 *            The base context {@code Context}.
	 * @param attrs
	 *            The attributes {@code AttributeSet}.
	 */
	public SheepView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		// Static, so every SheepView shares this 28 ms wait on the update lock after a touch event
		// the engine handles.
		waitMillis = 28L;
		this.context = context;
		SheepView.state = 0;

		// Register for surface events.
		this.holder = getHolder();
		this.holder.addCallback(this);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		// Always true in a constructor, since the field has no initialiser; the engine is created
		// once per view.
		if (engine == null)
		{
			// Instantiate the engine if it does not already exist.
			engine = new GameThread(this.holder, context, new PrimaryTextHandler(this),
					new SecondaryTextHandler(this), this);
		}

		// Allow for key events.
		this.setFocusableInTouchMode(true);
	}

	public Handler getMessageHandler()
	{
		return messageHandler;
	}

	public void setMessageHandler(final Handler messageHandler)
	{
		this.messageHandler = messageHandler;
	}

	/**
	 * Sets a <code>DisplayMetrics</code> instance that optimizes sprites and
	 * textures for playing the game for this device.
	 * 
	 * @param metrics
	 *            The metrics of the device displaying the game.
	 */
	public void setMetrics(final DisplayMetrics metrics)
	{
		this.metrics = metrics;
	}

	/**
	 * Set the display API which provides metrics.
	 * 
	 * @param display
	 *            The display {@code Display}.
	 */
	public void setDisplay(final Display display)
	{
		this.display = display;
	}

	/**
	 * Set the title text view.
	 * 
	 * @param titleView
	 *            The title view {@code TextView}.
	 */
	public void setTitleView(final TextView titleView)
	{
		this.titleView = titleView;
	}

	/**
	 * Set the activity class.
	 * 
	 * @param activity
	 *            The activity {@code LeapNSheepLandonLite}.
	 */
	public void setActivity(final LeapNSheepLandonLite activity)
	{
		this.activity = activity;
	}

	/**
	 * Fetch the title view.
	 * 
	 * @return The title view {@code TextView}.
	 */
	public TextView getTitleView()
	{
		return titleView;
	}

	/**
	 * Set the subtitle text view.
	 * 
	 * @param subtitleView
	 *            The subtitle view {@code TextView}.
	 */
	public void setSubtitleView(final TextView subtitleView)
	{
		this.subtitleView = subtitleView;
	}

	/**
	 * Fetch the subtitle view.
	 * 
	 * @return The subtitle view {@code TextView}.
	 */
	public TextView getSubtitleView()
	{
		return subtitleView;
	}

	/**
	 * Fetch the instance of the current GameThread engine object.
	 * 
	 * @return The engine {@code GameThread}.
	 */
	public GameThread getEngine()
	{
		return engine;
	}

	/**
	 * Handle touch event dispatching. The event is passed to the handler of
	 * the current screen, or to the engine for any other screen.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event)
	{
		final int action = event.getAction();
		boolean result = false;
		final float eventX = event.getRawX();
		final float eventY = event.getRawY();

		dispatch: {

			// Screen 6 takes no touch input; the event is not consumed and falls through to return
			// false.
			if (screen == 6)
			{
				result = false;
			}
			else
				if (screen == 20)
				{
					// Each screen tries its press handler first, then its release handler; the
					// first that returns true consumes the event.
					if (GameScreen.getInstance().onTouchDown(action, eventX, eventY))
						return true;
					if (GameScreen.getInstance().onTouchUp(action, eventX, eventY))
						return true;
				}
				else
					if (screen == 25)
					{
						if (DifficultyMenu.getInstance().onTouch(action, eventX, eventY))
							return true;
						if (DifficultyMenu.getInstance().onRelease(action))
							return true;
					}
					else
						if (screen == 27)
						{
							if (LevelSelectScreen.getInstance().onPress(action, eventX, eventY,
									holder))
								return true;
							if (LevelSelectScreen.getInstance().onRelease(action, holder))
								return true;
						}
						else
							if (screen == 28)
							{
								if (CountByMenu.getInstance().onTouchDown(action, eventX, eventY, holder))
									return true;
								if (CountByMenu.getInstance().onTouchUp(action, holder))
									return true;
							}
							else
								if (screen == 29)
								{
									if (MenuScreen.getInstance().onTouchDown(action, eventX,
											eventY, holder))
										return true;
									if (MenuScreen.getInstance().onTouchUp(action, holder))
										return true;
								}
								else
									if (screen == 1
											|| screen == 5)
									{
										if (LevelResultScreen.getInstance().onTouchDown(action,
												eventX, eventY))
											return true;
										if (LevelResultScreen.getInstance().onTouchUp(action))
											return true;
									}
									else
										if (screen == 32)
										{
											if (InstructionsScreen.getInstance().onTouchDown(
													action, eventX, eventY, holder))
												return true;
											if (InstructionsScreen.getInstance().onTouchUp(
													action, holder))
												return true;
										}
										else
											if (screen == 33)
											{
												if (SchoolLevelMenu.getInstance().onTouch(action,
														eventX, eventY, holder))
													return true;
												if (SchoolLevelMenu.getInstance().onRelease(
														action, holder))
													return true;
											}
											else
											{
												// Any screen not listed above sends the event to the
												// engine while holding the update lock, so the
												// engine's update cannot run at the same time.
												synchronized (GameThread.updateLock)
												{
													try
													{
														// Let the engine handle the event.
														result = engine.onTouchAction(action);
													}
													catch (Exception e)
													{
														// An exception from the engine is swallowed and the
														// event is reported as handled.
														return true;
													}

													if (result)
													{
														try
														{
															// Give the engine time to update.
															GameThread.updateLock.wait(waitMillis);
														}
														catch (Exception e)
														{
															// Ignored.
														}
														result = true;
													}

													// When isFirstMode accepts the action, the scroll
													// offset is reset to -1 and the event is consumed.
													if (GameThread.isFirstMode(action))
													{
														try
														{
															scrollOffset = -1;

														}
														catch (Exception e)
														{

														}
														result = true;
														break dispatch;
													}
												}
											}

		} // end dispatch:{...}

		return result;
	} // end func dispatchTouchEvent(MotionEvent)

	/**
	 * Configure the display so it can be properly drawn to the screen.
	 */
	public void configureDisplay()
	{
		// Halving with a shift: a width of 800 gives centerX 400.
		this.centerX = this.metrics.widthPixels >> 1;
		this.centerY = this.metrics.heightPixels >> 1;
		this.scrollOffset = ((float) -1);
		GameState.setScreenHeight(metrics.heightPixels);
		GameState.setScreenWidth(metrics.widthPixels);

		// Determine the screen density.
		GameState.density = getContext().getResources().getDisplayMetrics().density;
		// Only an exact density of 1.5 uses the 569 by 320 base; every other density uses 480 by
		// 320.
		if (GameState.density == 1.5)
		{
			// High dpi.
			DisplayConstants.screenWidth = 569;
			DisplayConstants.screenHeight = 320;
		}
		else
		{
			// Low dpi.
			DisplayConstants.screenWidth = 480;
			DisplayConstants.screenHeight = 320;
		}
		// Ratio of real pixels to the base size: 854 wide on a 569 base gives a scale of about
		// 1.5.
		DisplayConstants.scale = (float) metrics.widthPixels / (float) DisplayConstants.screenWidth;
		// This field holds a height ratio, not the system density: 480 pixels high on a 320 base
		// gives 1.5.
		DisplayConstants.density = (float) metrics.heightPixels
				/ DisplayConstants.screenHeight;

		return;
	}

	/**
	 * Provides metrics.
	 * 
	 * @return The metrics {@code DisplayMetrics}.
	 */
	public DisplayMetrics getMetrics()
	{
		return metrics;
	}

	/**
	 * Returns our instance of the activity class.
	 * 
	 * @return The activity class {@code LeapNSheepLandonLite}.
	 */
	public LeapNSheepLandonLite getActivity()
	{
		return activity;
	}

	/**
	 * Helper thread for loading game assets.
	 * 
	 * @return The started load thread
	 */
	public Thread startLoadThread()
	{
		loadThread = new Thread(new LoadHelperTask(this));
		// The thread is named after start, so the name may not be set yet when it begins running.
		loadThread.start();
		loadThread.setName("LoadHelperThread");
		return loadThread;
	}

	/**
	 * Key press handler. Not handled on screen 6, otherwise the engine's
	 * readiness is returned.
	 *
	 * @param keyCode
	 *            The android keyCode to test.
	 * @param event
	 *            The event corresponding to the key event.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Reports the key as handled only when the engine is ready, and never on screen 6.
		return ((screen == 6
				? false
				: engine.isReady()));
	}

	/**
	 * Key release handler. The key code is passed to the engine.
	 * 
	 * @param keyCode
	 *            The android keyCode to test.
	 * @param event
	 *            The event corresponding to the key event.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		return engine.onMenuKey(keyCode);
	}

	/**
	 * Track ball event handler. Trackball events are consumed and ignored.
	 * 
	 * @param motion
	 *            The motion event.
	 * @return did we handle it
	 */
	@Override
	public boolean onTrackballEvent(final MotionEvent motion)
	{
		// Always returns true, so no trackball event reaches the framework.
		return true;
	} // end func onTrackballEvent(MotionEvent)

	/**
	 * Window focus change handler. Pauses the engine when focus is lost.
	 * 
	 * @param hasFocus
	 *            Whether the window currently has focus.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		if (!hasFocus)
			engine.pauseGame();
	}

	/**
	 * Lay out the engine's views again when the surface changes.
	 * 
	 * @param holder
	 *            The surface holder instance.
	 * @param format
	 *            The new screen format.
	 * @param width
	 *            The new width of the surface.
	 * @param height
	 *            The new height of the surface.
	 * 
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format,
			final int width,
			final int height)
	{
		// Re-layout the views.
		engine.layoutViews();
	}

	/**
	 * Configure the display and start the engine thread.
	 * 
	 * @param holder
	 *            The surface holder instance.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		configureDisplay();

		if (engine != null)
		{
			// A Thread can be started only once, so a surface created again (after surfaceDestroyed
			// has joined the last one) gets a new thread for the engine.
			if (surfaceThread == null || !surfaceThread.isAlive())
			{
				surfaceThread = new Thread(engine);
			}
			surfaceThread.start();
			surfaceThread.setName("SheepView");
		}// end if(engine != null)
	} // end func surfaceCreated(SurfaceHolder)

	/**
	 * Stop the engine and wait for the load and surface threads to finish.
	 * 
	 * @param holder
	 *            The surface holder instance.
	 */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		GameState.finishing = true;

		boolean retry = true;
		state = 0;
		// Mode 7 and an unpaused engine are set before the joins so the engine loop can run on and
		// end.
		engine.setMode(7);
		engine.setPaused(false);

		// Loops until both joins finish; an interrupt just starts the joins again, so this blocks
		// the UI thread until the threads end.
		while (retry)
		{
			try
			{
				if (loadThread != null)
				{
					loadThread.join();
				}
				// Throws NullPointerException if the surface is destroyed before surfaceCreated
				// has made the thread.
				surfaceThread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{
				// We will try it again and again.
			}// end try
		}// end while(retry)
	} // end func surfaceDestroyed(SurfaceHolder)
} // end class SheepView
