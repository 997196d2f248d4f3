/*
 * Draws a single line of text on a Canvas using a font loaded from the app's assets, with its own
 * position, velocity, colour, alpha and visibility. Each frame `update` does one of two things:
 * while `moving` is set it steps the label toward a target through `GameState.moveTowards`, or
 * else it drifts the label by its velocity. `draw` then paints the text at `x`, `y`, so `setText`
 * must be called before the first draw.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;

public final class AnimatedText {

	private Paint paint = null;
	private Context context;
	private Typeface typeface;
	private float textSize;
	private int color;
	private int defaultColor;
	public float x;
	public float y;
	public float velocityX;
	public float velocityY;
	private int targetX;
	private int targetY;
	private CharSequence text;
	private boolean moving;
	private boolean looping;
	private int repeatLimit;
	private int repeatCount;
	private boolean visible;
	private int alpha;
	private float textScaleX;
	/**
	 * Display scale and density are read once, at construction; scale drives the horizontal text
	 * stretch and x drift, and density drives text size and y drift.
	 */
	private float baseScaleX = DisplayConstants.scale;
	private float density = DisplayConstants.density;

	public AnimatedText(final Context context, float textSize) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/sweetcandy.ttf");
		paint.setTypeface(typeface);
		paint.setAntiAlias(true);
		paint.setDither(true);
		this.textSize = textSize;
		setTextSize(textSize);
		color = Color.argb(255, 66, 22, 99);
		defaultColor = color;
		paint.setColor(color);
		moving = false;
		looping = false;
		visible = true;
		alpha = 255;
		// Stores the density-scaled size, so 20 at density 1.5 is kept as 30, which is the value
		// `getTextSize` returns.
		this.textSize = (textSize * density);
		textScaleX = baseScaleX;
		// The horizontal stretch is 0.79 of the display scale, so a scale of 2 draws glyphs at
		// 1.58 width.
		textScaleX *= 0.79f;
		setTextScaleX(textScaleX);
	}
	
	/**
	 * Set scalex for the paint which
	 * will be used for drawing text right
	 * after this call.
	 * 
	 * @param scaleX
	 */
	private void setTextScaleX(float scaleX) {
		paint.setTextScaleX(scaleX);
		textScaleX = scaleX;
	}

	/**
	 * Set color and alpha for paint which will be used
	 * for drawing text right after this call.
	 */
	public final void applyPaint() {
		paint.setColor(color);
		paint.setAlpha(alpha);
	}

	/**
	 * The argument is in unscaled units, and the paint gets it times density; the horizontal
	 * stretch is also reset to 0.79 times scale.
	 */
	public final void setTextSize(float textSize) {
		paint.setTextSize(textSize * density);
		this.textSize = textSize * DisplayConstants.density;
		textScaleX = baseScaleX;
		textScaleX *= 0.79f;
		setTextScaleX(textScaleX);
	}

	/**
	 * Alpha is reapplied because `Paint.setColor` also replaces the paint's alpha with the
	 * colour's own.
	 */
	public final void setColor(int c) {
		defaultColor = c;
		paint.setColor(c);
		paint.setAlpha(alpha);
	}

	public final void update(long elapsedTime) {

		if (moving) {
			GameState.moveTowards(elapsedTime, targetX, targetY, this);

			// The label stops moving only when `x` and `y` equal the integer target exactly.
			if (targetX == x && targetY == y) {
				moving = false;

				if (!looping) {
					repeatCount = 0;
				} else {
					// While looping, each arrival raises the count, which wraps to 0 when it
					// reaches the limit; with a limit of 3 it goes 1, 2, 0.
					++repeatCount;

					if (repeatLimit == repeatCount) {
						repeatCount = 0;
					}
				}
			}
		} else {
			// Drift is velocity per elapsed unit, scaled per axis: `velocityY` 0.1 at density 2
			// over 16 units moves y by 3.2.
			x += velocityX * baseScaleX * elapsedTime;
			y += velocityY * density * elapsedTime;
		}
	}

	public final void draw(final Canvas canvas) {
		if (visible) {
			// A null `text` throws here, because its length is read.
			canvas.drawText(text, 0, text.length(), x, y, paint);
		}
	}

	public final void setText(final CharSequence text) {
		this.text = text;
	}

	public final CharSequence getText() {
		return text;
	}

	/**
	 * @return The width in pixels of the text drawn with this label's paint, or 0 when no text is
	 *         set.
	 */
	public final float getTextWidth() {
		return text == null ? 0f : GameState.measureText(text, paint);
	}

	/**
	 * The value is kept so that `applyPaint` and `setColor` can put it back after a colour change.
	 */
	public final void setAlpha(final int alpha) {
		paint.setAlpha(alpha);
		this.alpha = alpha;
	}

	public final Paint getPaint() {
		return paint;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final float getTextSize() {
		return textSize;
	}

	public final boolean isVisible() {
		return visible;
	}
}
