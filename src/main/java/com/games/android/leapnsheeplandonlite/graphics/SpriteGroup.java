/*
 * Draws a scene in layers: the group's own drawable, then the children array, then the overlays
 * while BackgroundScene reports its edge reached, then one focus sprite while the background's
 * alpha is under 255. Later layers paint over earlier ones, so the focus ends up on top. children,
 * focus and, once the edge is reached, overlays must be set before draw runs.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.games.android.leapnsheeplandonlite.screens.BackgroundScene;
import com.games.android.leapnsheeplandonlite.util.GameState;

public final class SpriteGroup extends Sprite {
	private Sprite[] children = null, overlays = null;
	private Sprite focus = null;
	private float offsetY, offsetX;
	private BackgroundScene bgScene = null;
	
	/**
	 * Passes null as the animation, so the group's own frame has to come from setFrame.
	 */
	public SpriteGroup() {
		super(null);
		children = null;
		overlays = null;
		bgScene = BackgroundScene.getInstance();
	}
	
	/**
	 * Returns the focus's resting y that setOffsetY stored.
	 */
	public final float getOffsetY() {
		return offsetY;
	}

	/**
	 * Draws the group's own drawable, then its children, the overlays while
	 * the background edge is reached, and the focus sprite while the
	 * background is not fully opaque.
	 */
	public final void draw(Canvas canvas) {
		float fx = x;
		float fy = y;
		Drawable drawable = getDrawable();
		drawable.setBounds((int) FloatMath.ceil(fx*2), (int) FloatMath.ceil(fy*2),
				(int) FloatMath.ceil(fx*2 + getWidth()), (int) FloatMath.ceil(fy*2 + getHeight()));
		int save = canvas.save();
		drawable.draw(canvas);
		canvas.restoreToCount(save);

		// viewBottom is read once, so every layer in this draw tests against the same value.
		int viewBottom = GameState.viewBottom;
		int length = children.length;
		for (int i = 0; i < length; i++) {
			Sprite child = children[i];
			float dx = child.x;
			float dy = child.y;
			if (dy >= -child.getHeight() * 0.5f || dy <= viewBottom) {
				drawable = child.getDrawable();
				drawable.setBounds((int) FloatMath.ceil(dx*2), (int) FloatMath.ceil(dy*2),
						(int) FloatMath.ceil(dx*2 + child.getWidth()), (int) FloatMath.ceil(dy*2 + child.getHeight()));
				save = canvas.save();
				drawable.draw(canvas);
				canvas.restoreToCount(save);
			}
		}

		// overlays is touched only inside this branch, so it may stay null for as long as the edge
		// is never reached.
		if (bgScene.isEdgeReached()) {
			int size = overlays.length;
			for (int i = 0; i < size; i++) {
				Sprite child = overlays[i];
				float dx = child.x;
				float dy = child.y;
				if (dy >= -child.getHeight() * 0.5f || dy <= viewBottom) {
					drawable = child.getDrawable();
					drawable.setBounds((int) FloatMath.ceil(dx*2), (int) FloatMath.ceil(dy*2),
							(int) FloatMath.ceil(dx*2 + child.getWidth()), (int) FloatMath.ceil(dy*2 + child.getHeight()));
					save = canvas.save();
					drawable.draw(canvas);
					canvas.restoreToCount(save);
				}
			}
		}

		// Unlike the children, the focus is drawn only when its y is strictly less than
		// viewBottom. For example, with viewBottom 400, a focus at y 400 is skipped.
		if (bgScene.getAlpha() < 255) {
			float dx = focus.x;
			float dy = focus.y;
			if (dy < viewBottom) {
				drawable = focus.getDrawable();
				drawable.setBounds((int) FloatMath.ceil(dx*2), (int) FloatMath.ceil(dy*2),
						(int) FloatMath.ceil(dx*2 + focus.getWidth()), (int) FloatMath.ceil(dy*2 + focus.getHeight()));
				save = canvas.save();
				drawable.draw(canvas);
				canvas.restoreToCount(save);
			}
		}
	}

	public final void setFocus(Sprite focus) {
		this.focus = focus;
	}

	@Override
	public final void setFrame(Animation frame) {
		if (this.frame != frame) {
			this.frame = frame;
		}
	}

	/**
	 * Keeps the caller's array itself, so later changes to its elements show up in draw.
	 */
	public final void setChildren(Sprite[] objs) {
		children = objs;
	}

	public final Sprite getFocus() {
		return focus;
	}

	public final void setOverlays(Sprite[] sprites) {
		overlays = sprites;
	}

	public final void setOffsetX(float x) {
		offsetX = x;
	}

	public final Sprite[] getChildren() {
		return children;
	}

	/**
	 * Stores the focus's resting y; BackgroundScene holds the focus there.
	 */
	public final void setOffsetY(float y) {
		offsetY = y;
	}

	public final Sprite[] getOverlays() {
		return overlays;
	}
}
