/*
 * Draws a rounded rectangle with an optional fill and an optional border onto a Canvas. The fill
 * goes into a separate rectangle, which getFillRect exposes so callers can change it apart from
 * the outlined bounds. The border is drawn over the fill, around the Gauge's own bounds. draw uses
 * the stored Paint without a null check, so setPaint must come first.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Gauge extends RectF {
	private RectF fillRect = null;
	private Paint paint = null;
	private float cornerRadiusX;
	private float cornerRadiusY;
	private int borderColor;
	private int fillColor;
	private boolean filled;
	private boolean bordered;

	public Gauge(float left, float top, float right, float bottom) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		this.fillRect = new RectF(left, top, right, bottom);
		this.cornerRadiusX = 0.0f;
		this.cornerRadiusY = 0.0f;
		this.filled = false;
		this.bordered = true;
	}

	/**
	 * Returns the live fill rectangle, so changes made to it show up in the next draw.
	 */
	public final RectF getFillRect() {
		return fillRect;
	}

	public final void setFilled(boolean filled) {
		this.filled = filled;
	}

	public final boolean isFilled() {
		return filled;
	}

	public final void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public final void setPaint(Paint paint) {
		this.paint = paint;
	}

	public final void setCornerRadiusX(float f) {
		this.cornerRadiusX = f;
	}

	public final void setCornerRadiusY(float f) {
		this.cornerRadiusY = f;
	}

	public final void setFillColor(int color) {
		this.fillColor = color;
	}

	public final void clearBorderColor() {
		// Until this is called the border colour is 0, which is fully transparent.
		this.borderColor = Color.WHITE;
	}

	public final void draw(Canvas canvas) {
		// fill first
		if (filled) {
			// before we use it, make sure paint is set for it
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(this.fillColor);
			canvas.drawRoundRect(this.fillRect, this.cornerRadiusX, this.cornerRadiusY, paint);
		}

		// then border
		if (bordered) {
			// set style
			paint.setStyle(Paint.Style.STROKE);

			// before we use it, make sure paint is set for our color
			if (paint.getColor() != this.borderColor) {
				paint.setColor(this.borderColor);
			}

			canvas.drawRoundRect(this, this.cornerRadiusX, this.cornerRadiusY, paint);
		}
	}
}
