/*
 * Draws a rectangular button on a Canvas: an optional caption centred above it, an optional filled
 * rounded rectangle, a rounded border, then an optional label centred inside. The button is its
 * own RectF bounds, set in the constructor, while a separate fill rectangle starts as a copy of
 * them and is brought back onto them by refresh. Setters only store styling; draw pushes colour,
 * text size, style and alpha into the shared Paint on every frame, so setPaint must be called
 * before the first visible draw.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.games.android.leapnsheeplandonlite.util.GameState;

public class GameButton extends RectF {
	/**
	 * Fill area kept apart from the bounds; refresh copies the bounds back into it.
	 */
	private RectF fillRect = null;

	private CharSequence label = null;
	private Paint.Style labelStyle;
	private CharSequence caption = null;
	private Paint.Style captionStyle;
	private Paint paint = null;
	private float cornerRadiusX;
	private float cornerRadiusY;
	private int borderColor;
	private int fillColor;
	private int labelColor;
	private int captionColor;
	private float labelSize;
	private float captionSize;
	private boolean filled;
	/**
	 * Distance between the caption baseline and the button's top edge, in canvas units.
	 */
	private float captionOffset;
	private boolean visible;
	/**
	 * Alpha from 0 to 255, set again after each colour change because setColor replaces the
	 * paint's alpha.
	 */
	private int alpha;

	public GameButton(float left, float top, float right, float bottom, CharSequence label) {
		// RectF's fields are public, so the bounds are assigned directly after the empty super
		// constructor.
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		this.fillRect = new RectF(left, top, right, bottom);
		this.label = label;
		this.cornerRadiusX = 0.0f;
		this.cornerRadiusY = cornerRadiusX;
		this.labelSize = 12.0f;
		this.captionSize = labelSize;
		this.filled = false;
		this.captionOffset = 10.0f;
		this.visible = true;
		this.alpha = 255;
	}

	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setFilled(boolean filled) {
		this.filled = filled;
	}

	public final void clearCaption() {
		this.caption = null;
	}

	public final void setPaint(Paint paint) {
		this.paint = paint;
	}

	public final Paint getPaint() {
		return this.paint;
	}

	public final void setLabelStyle(Paint.Style style) {
		this.labelStyle = style;
	}

	public final void setCornerRadiusX(float f) {
		this.cornerRadiusX = f;
	}

	public final void setCornerRadiusY(float f) {
		this.cornerRadiusY = f;
	}

	public final void setBorderColor(int color) {
		this.borderColor = color;
	}

	public final void setFillColor(int color) {
		this.fillColor = color;
	}

	public final void setLabelColor(int color) {
		this.labelColor = color;
	}

	public final void setLabelSize(float f) {
		this.labelSize = f;
	}

	/**
	 * Brings the fill area back onto the button's bounds; called once the styling is done. Colours
	 * and sizes need nothing more, since draw applies them to the paint on every frame.
	 */
	public final void refresh() {
		this.fillRect.set(this);
	}

	public final void draw(Canvas canvas) {
		// An invisible button draws nothing, not even its caption.
		if (this.visible) {
			// caption first
			if (caption != null) {
				// before we use it, make sure paint is set for caption
				if (paint.getColor() != this.captionColor) {
					paint.setColor(this.captionColor);
				}
	
				paint.setTextSize(this.captionSize);
	
				if (this.captionStyle != null) {
					paint.setStyle(this.captionStyle);
				}
	
				// Centres the text horizontally: with centerX 160 and a text width of 40, drawing
				// starts at x = 140.
				float captionX = centerX() - (GameState.measureText(caption, paint) * .5f);
				paint.setAlpha(this.alpha);
				canvas.drawText(this.caption, 0, this.caption.length(), captionX, this.top - captionOffset, paint);
			}
			
			if (filled) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(this.fillColor);
				paint.setAlpha(this.alpha);
				canvas.drawRoundRect(this.fillRect, this.cornerRadiusX, this.cornerRadiusY, paint);
			}
			
			// draw border
			paint.setStyle(Paint.Style.STROKE);
	
			// before we use it, make sure paint is set for button
			if (paint.getColor() != this.borderColor) {
				paint.setColor(this.borderColor);
			}
			
			paint.setAlpha(this.alpha);
			
			// The border outlines the button's own bounds, not fillRect.
			canvas.drawRoundRect(this, this.cornerRadiusX, this.cornerRadiusY, paint);
	
			if (label != null) {
	
				// before we use it, make sure paint is set for button
				if (paint.getColor() != this.labelColor) {
					paint.setColor(this.labelColor);
				}
	
				paint.setTextSize(this.labelSize);
	
				if (labelStyle != null) {
					paint.setStyle(labelStyle);
				}
	
				float labelX = centerX() - (GameState.measureText(label, paint) * .5f);
				paint.setAlpha(this.alpha);
				// The baseline sits a third of the text size below the centre so the glyphs look
				// roughly centred vertically; centerY 100 and size 12 give a baseline of 104.
				canvas.drawText(label, 0, this.label.length(), labelX,
						this.centerY() + (.3333f * paint.getTextSize()), paint);
			}
		}
	}
}
