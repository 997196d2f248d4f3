/*
 * Draws the sprite's current drawable stretched over its position and size, and opts out of
 * selection. It refuses every sprite, reports a count and index of 0, ignores attach and is never
 * active, so it serves only as a plain picture in the scene.
 */
package com.games.android.leapnsheeplandonlite.screens;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.games.android.leapnsheeplandonlite.graphics.AbstractSprite;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;

/**
 * A sprite that simply draws its current drawable at its position
 */
public final class DrawableSprite extends AbstractSprite {

	private DifficultyMenu host = null;

	@Override
	public final boolean accept(Sprite sprite) {
        return false;
    }

	@Override
    public final int getCount() {
        return 0;
    }


	@Override
    public final int getIndex() {
        return 0;
    }

    public DrawableSprite(DifficultyMenu host, Animation animation) {
        super(animation);
        this.host = host;
    }
   
    @Override
    public final void draw(Canvas canvas) {
        float x = this.x;
        float y = this.y;
        Drawable drawable = getDrawable();

        // Each edge is rounded up on its own: at x 10.2 with width 30 the bounds run from 11 to
        // ceil(40.2) = 41.
        drawable.setBounds((int) FloatMath.ceil(x), (int) FloatMath
                .ceil(y), (int) FloatMath.ceil(x
                + getWidth()), (int) FloatMath.ceil(y
                + getHeight()));
        
        // Saving and restoring keeps any canvas state the drawable changes from reaching later
        // draws.
        int saveCount = canvas.save();
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

	@Override
	public final void attach(Selectable mother) {}

	@Override
	public final boolean isActive() {
		return false;
	}

}
