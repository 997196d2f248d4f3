/*
 * A plain Sprite that draws only while visible is true; the constructor and show both set it to
 * true.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

public final class VisibleSprite extends Sprite {
	private boolean visible;
	
	public VisibleSprite(Animation anim) {
		super(anim);
        visible = true;
	}
	
	/**
	 * Draws the sprite's current drawable while it is visible.
	 */
	public final void draw(Canvas canvas) {
		if (!visible) return;
		float fx = x;
		float fy = y;
		Drawable drawable = getDrawable();
		// Position is doubled and rounded up, and size is added unscaled. For example, y = 5.5 and
		// height 30 give top 11 and bottom 41.
		drawable.setBounds((int) FloatMath.ceil(fx*2), (int) FloatMath.ceil(fy*2),
				(int) FloatMath.ceil(fx*2 + getWidth()), (int) FloatMath.ceil(fy*2 + getHeight()));
		int save = canvas.save();
		drawable.draw(canvas);
		canvas.restoreToCount(save);
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final void show() {
		visible = true;
	}
}
