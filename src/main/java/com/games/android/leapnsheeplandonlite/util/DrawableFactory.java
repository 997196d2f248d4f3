/*
 * Static helpers that turn bitmaps, resources and text into Drawables. scaleBitmap resizes and
 * wraps a bitmap, and loadScaledResource and loadResourceWithAlpha both end in it at scale 1.
 * renderText instead lays out a detached TextView and snapshots its drawing cache.
 */
package com.games.android.leapnsheeplandonlite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.widget.TextView;

public final class DrawableFactory {
	public static Bitmap flipHorizontal(Bitmap actual) {
		// Build a Bitmap copy with the x axis pre-scaled by -1 to mirror it.
		Matrix mirrorMatrix = new Matrix();
		mirrorMatrix.preScale(-1, 1);

		return Bitmap.createBitmap(actual, 0, 0, actual.getWidth(), actual.getHeight(), mirrorMatrix, false);
	}

	/**
	 * Draws the drawable form of resId over a mutable copy of the decoded bitmap in the requested
	 * config, since a Canvas needs a mutable bitmap, then wraps it at scale 1.
	 */
	public static Drawable loadScaledResource(int resId, Bitmap.Config config, BitmapFactory.Options options, Context context) {
		Drawable source = context.getResources().getDrawable(resId);

		int iWidth = source.getIntrinsicWidth();
		int iHeight = source.getIntrinsicHeight();

		Bitmap target = BitmapFactory.decodeResource(context.getResources(), resId, options).copy(config, true);
		Canvas canvas = new Canvas(target);
		source.setBounds(0, 0, iWidth, iHeight);
		source.draw(canvas);

		return DrawableFactory.scaleBitmap(target, 1F, 1F, false, 0);
	}

	public static Drawable loadResourceWithAlpha(int resId, BitmapFactory.Options options, int alpha, Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		// scaleBitmap applies the alpha and turns anti-aliasing on, so it is switched off again
		// here.
		Drawable result = DrawableFactory.scaleBitmap(bitmap, 1f, 1f, true, alpha);

		if (((BitmapDrawable) result).getPaint().isAntiAlias()) {
			((BitmapDrawable) result).setAntiAlias(false);
		}

		return result;
	}

	public static Drawable scaleBitmap(Bitmap bitmap, float scaleX, float scaleY, boolean applyAlpha, int alpha) {
		// Sizes round up, so a 101-pixel side at 0.6 becomes 61; resizing is unfiltered.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) FloatMath.ceil(bitmap.getWidth() * scaleX), (int) FloatMath.ceil(bitmap.getHeight() * scaleY), false);
		Drawable result = new BitmapDrawable(bitmap);

		// Filtering is off, anti-aliasing on and dither off; callers wanting anti-aliasing off
		// reset it afterwards.
		if (applyAlpha) {
			((BitmapDrawable) result).setAlpha(alpha);
		}
		((BitmapDrawable) result).setFilterBitmap(false);
		((BitmapDrawable) result).setVisible(true, true);
		((BitmapDrawable) result).setAntiAlias(true);
		((BitmapDrawable) result).setDither(false);

		return result;
	}

	public static Drawable renderText(CharSequence text, Context context, Typeface font, float textSize, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.getPaint().setTypeface(font);

		// Horizontal text scale follows the display: a scale of 1.5 gives 1.185.
		view.getPaint().setTextScaleX(DisplayConstants.scale * 0.79f);
		view.setTextSize(textSize);
		view.setTextColor(color);

		// The view is never attached, so it is laid out by hand: width from GameState.measureText,
		// height from text size plus the font's bottom metric, both rounded up.
		view.layout(0, 0, (int) FloatMath.ceil(GameState.measureText(view.getText(), view.getPaint())), (int) FloatMath.ceil(view.getTextSize()) + (int) FloatMath.ceil(view.getPaint().getFontMetrics().bottom));
		view.buildDrawingCache();
		// The bitmap is taken before the drawing cache is disabled.
		Bitmap renderedText = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		Drawable textDrawable = new BitmapDrawable(renderedText);

		((BitmapDrawable) textDrawable).setDither(true);
		if (((BitmapDrawable) textDrawable).getPaint().isAntiAlias()) {
			((BitmapDrawable) textDrawable).setAntiAlias(false);
		}

		return textDrawable;
	}
}
