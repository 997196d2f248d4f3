/*
 * Stand-in for the device's display. Robolectric's SurfaceView never creates its surface and its
 * holder's lockCanvas returns null; this shadow's holder creates the surface once the view is
 * attached and laid out (surfaceCreated, then surfaceChanged with the view's size), hands out a
 * Canvas over a Bitmap of that size, keeps the last posted frame, and destroys the surface when the
 * view is detached (surfaceDestroyed). Registered for every run in robolectric.properties.
 */
package com.games.android.leapnsheeplandonlite.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.ArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Shadow of {@link SurfaceView} whose holder is a working display surface.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView
{
	/**
	 * The holder of this view's surface.
	 */
	private final DisplayHolder displayHolder = new DisplayHolder();

	/**
	 * Watches the view's layout and detachment for its holder.
	 */
	@Implementation
	@Override
	protected void onAttachedToWindow()
	{
		realView.addOnLayoutChangeListener(displayHolder);
		realView.addOnAttachStateChangeListener(displayHolder);
	}

	/**
	 * @return the holder of this view's surface.
	 */
	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return displayHolder;
	}

	/**
	 * @return a copy of the last frame posted to this view's surface, or null before the first.
	 */
	public Bitmap getLastFrame()
	{
		return displayHolder.getLastFrame();
	}

	/**
	 * A surface holder over a Bitmap the size of the view; safe to draw on from another thread.
	 */
	public static class DisplayHolder extends FakeSurfaceHolder
			implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener
	{
		/**
		 * Guards the bitmaps.
		 */
		private final Object lock = new Object();

		/**
		 * The surface's pixels, null while there is no surface.
		 */
		private Bitmap surface;

		/**
		 * The bitmap under the canvas last handed out.
		 */
		private Bitmap locked;

		/**
		 * A copy of the last posted frame.
		 */
		private Bitmap lastFrame;

		/**
		 * Creates the surface on the view's first layout with a size, and changes it on a resize.
		 */
		@Override
		public void onLayoutChange(final View v, final int left, final int top, final int right,
				final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
		{
			final int w = right - left;
			final int h = bottom - top;
			final boolean created;
			synchronized (lock)
			{
				if (w <= 0 || h <= 0 || surface != null && surface.getWidth() == w && surface.getHeight() == h)
				{
					return;
				}
				created = surface == null;
				surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			for (final Callback c : new ArrayList<>(getCallbacks()))
			{
				if (created)
				{
					c.surfaceCreated(this);
				}
				c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
			}
		}

		/**
		 * Creates the surface at once if the view already has a size.
		 */
		@Override
		public void onViewAttachedToWindow(final View v)
		{
			onLayoutChange(v, v.getLeft(), v.getTop(), v.getRight(), v.getBottom(), 0, 0, 0, 0);
		}

		/**
		 * Destroys the surface and stops watching the view.
		 */
		@Override
		public void onViewDetachedFromWindow(final View v)
		{
			v.removeOnLayoutChangeListener(this);
			v.removeOnAttachStateChangeListener(this);
			synchronized (lock)
			{
				if (surface == null)
				{
					return;
				}
			}
			for (final Callback c : new ArrayList<>(getCallbacks()))
			{
				c.surfaceDestroyed(this);
			}
			synchronized (lock)
			{
				surface = null;
			}
		}

		/**
		 * @return a Canvas over the whole surface (the game asks for no dirty region), or null
		 *         while there is no surface.
		 */
		@Override
		public Canvas lockCanvas(final Rect dirty)
		{
			synchronized (lock)
			{
				locked = surface;
				// The same bitmap comes back every frame, so earlier pixels stay, unlike a real
				// SurfaceView, whose buffers may hold older contents.
				return locked == null ? null : new Canvas(locked);
			}
		}

		/**
		 * Keeps a copy of the drawn frame as the last posted one.
		 */
		@Override
		public void unlockCanvasAndPost(final Canvas canvas)
		{
			synchronized (lock)
			{
				// The canvas argument is ignored; a real Surface throws IllegalArgumentException
				// for a canvas it did not hand out.
				if (locked != null)
				{
					lastFrame = locked.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		}

		/**
		 * @return a copy of the last posted frame, or null before the first.
		 */
		public Bitmap getLastFrame()
		{
			synchronized (lock)
			{
				return lastFrame == null ? null : lastFrame.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}
}
