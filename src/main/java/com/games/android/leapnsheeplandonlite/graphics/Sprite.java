/*
 * Base sprite holding position, velocity, a current Animation and display scale factors. update
 * moves the position by velocity times scale times elapsed time, then advances the animation.
 * Width and height come from the current frame's drawable, scaled.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.drawable.Drawable;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;

/**
 * Subclasses override update, setX, setY and setFrame to add state.
 */
public class Sprite {
    /** Horizontal position. */
    public float x;
    /** Vertical position. */
    public float y;
    public float velocityX;
    public float velocityY;
    protected Animation frame;
    protected float scaleX;
    protected float scaleY;

    public Sprite() {
        super();
    }

    public Sprite(Animation animation) {
        super();

        this.frame = animation;

        // Only this constructor sets the scale factors; the no-argument one leaves them 0, which
        // makes update and getWidth yield zero movement and size.
        this.scaleX = DisplayConstants.scale;
        this.scaleY = DisplayConstants.density;
    }

    public void setX(float x) {
    	this.x = x;
    }

    /**
     * Example: velocityX 0.05, scaleX 2 and 16 ms move x by 1.6.
     */
    public void update(long elapsedTime) {
        this.x = this.x
                + (this.velocityX * this.scaleX) * elapsedTime;
        this.y = this.y
                + (this.velocityY * this.scaleY) * elapsedTime;

        this.frame.advance(elapsedTime);
    }

    public void setFrame(Animation animation) {
        this.frame = animation;
    }

    public void setY(float y) {
    	this.y = y;
    }

    /**
     * The copy has a cloned animation and fresh scales but starts at position 0 with zero
     * velocity.
     */
    @Override
    public Object clone() {
        return new Sprite(this.frame.clone());
    }

    public final float getWidth() {
        // Uses the drawable of the current animation frame, so the size can change as the
        // animation advances.
        return getDrawable().getIntrinsicWidth() * this.scaleX;
    }

    public final float getHeight() {
        return getDrawable().getIntrinsicHeight() * this.scaleY;
    }

    public final Drawable getDrawable() {
        return this.frame.getCurrentDrawable();
    }

    public final Animation getFrame() {
        return this.frame;
    }
}
