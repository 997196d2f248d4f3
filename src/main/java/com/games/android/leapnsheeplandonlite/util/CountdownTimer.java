/*
 * Counts down a minutes-and-seconds value in wall-clock steps and keeps prerendered digit images.
 * The first instance built with a Context renders ten digits twice, in rgb(66, 22, 99) and in
 * white, into static arrays that later instances share, with activeDigits pointing at the dark
 * set. reset loads a starting number of seconds. tick must then be called repeatedly; it starts
 * its clock on the first call after reset and takes at most one second off per call once
 * tickInterval has passed. updateChars refreshes the char buffers from the current values through
 * GameState helpers.
 */
package com.games.android.leapnsheeplandonlite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.VisibleSprite;

public final class CountdownTimer {
    /**
     * Milliseconds between decrements, compared against differences of nowMillis values.
     */
    private static int tickInterval = 1000;
    private static int[] halfGlyphWidths = null;
    private char[] chars = null;
    private final StringBuilder buffer = new StringBuilder(100);
    /**
     * Four char buffers from GameState.createCharSets, chosen by GameState.digitIndex in the
     * constructor and updateChars.
     */
    private final Object[] charSets = GameState.createCharSets(4);
    /**
     * Holds the timestamp of the most recent tick
     */
    private long lastTick = 0l;
    /**
     * Holds the timestamp of the most recent decrement
     */
    private long startTick = 0l;
    private int startValue;
    private static Animation[] darkDigits = null;
    private static Animation[] lightDigits = null;
    public static Animation[] activeDigits = null;
    /**
     * Integer value for minutes
     */
    private int minutes;
    /**
     * Integer value for seconds
     */
    private int seconds;
    private VisibleSprite sprite;

    private int phase;

    private VisibleSprite display;

    /**
     * Leaves display and sprite null, so only the Context constructor yields an instance whose
     * display methods can be called.
     */
    public CountdownTimer() {

    }

    public CountdownTimer(Context context) {
        phase = 0;
        minutes = 0;
        startValue = 0;
        seconds = 0;
        // Later instances skip this block and share the digits and glyph widths it built; each
        // instance gets its own sprites below.
        if (darkDigits == null && lightDigits == null) {
            Drawable digitDrawable;
            int i = 0;
            Animation animation;
            darkDigits = new Animation[10];
            lightDigits = new Animation[10];
            halfGlyphWidths = new int[10];

            // The font is loaded once and used for all twenty digit images.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/sweetcandy.ttf");

            for (; i < 10; i++) {
                animation = new Animation(1);
                buffer.setLength(0);
                chars = (char[]) charSets[GameState.digitIndex(i) - 1];

                GameState.fillDigits(i, chars.length, chars);

                // Size-72 text; each image is set to alpha 75.
                digitDrawable = DrawableFactory.renderText(buffer.append(chars), context, font, 72, Color.rgb(66, 22, 99));
                digitDrawable.setAlpha(75);
                animation.addFrame(digitDrawable, 0);
                darkDigits[i] = animation;

                animation = new Animation(1);
                buffer.setLength(0);

                digitDrawable = DrawableFactory.renderText(buffer.append(chars), context, font, 72, Color.WHITE);
                digitDrawable.setAlpha(75);
                animation.addFrame(digitDrawable, 0);
                lightDigits[i] = animation;



                // Half the light image's intrinsic width via a right shift, so 45 pixels gives 22;
                // callers read it through getHalfWidths.
                halfGlyphWidths[i] = lightDigits[i].getCurrentDrawable().getIntrinsicWidth() >> 1;
            }
            // Dark digits are the default; the field is public so other code can switch sets.
            activeDigits = darkDigits;
        }
        // Each instance gets its own sprites, both starting on digit 0.
        sprite = new VisibleSprite(activeDigits[0]);
        display = new VisibleSprite(activeDigits[0]);

        updateChars();
    }

    public static Animation[] getDarkDigits() {
        return darkDigits;
    }

    public static Animation[] getLightDigits() {
        return lightDigits;
    }

    /**
     * Converts nanoTime to milliseconds, rounding up: 1,500,000 ns gives 2.
     */
    private static final long nowMillis() {
        return (long) FloatMath.ceil((float) System.nanoTime() * 0.000001f);
    }

    /**
     * Values under 10 use the set at digitIndex(value) rather than digitIndex(value) - 1, and then
     * have their first char set to '0'. Seconds are filled last, so chars ends up as the seconds
     * buffer that getChars returns.
     */
    private void updateChars() {
        if (minutes < 10) {
            chars = (char[]) charSets[GameState.digitIndex(minutes)];
            GameState.fillDigits(minutes, chars.length, chars);
            chars[0] = '0';
        } else {
            chars = (char[]) charSets[GameState.digitIndex(minutes) - 1];
            GameState.fillDigits(minutes, chars.length, chars);
        }

        if (seconds < 10) {
            chars = (char[]) charSets[GameState.digitIndex(seconds)];
            GameState.fillDigits(seconds, chars.length, chars);
            chars[0] = '0';
        } else {
            chars = (char[]) charSets[GameState.digitIndex(seconds) - 1];
            GameState.fillDigits(seconds, chars.length, chars);
        }
    }

    public final void setX(float x) {
        this.display.x = x;
    }

    /**
     * The whole start value goes into seconds with minutes at 0, so reset(90) counts seconds down
     * from 90. Zeroing startTick makes the next tick restart the clock.
     */
    public final void reset(int startValue) {
        phase = 0;
        this.startValue = startValue;
        this.minutes = 0;
        this.seconds = startValue;
        this.startTick = 0;
        updateChars();
    }

    public final void draw(Canvas canvas) {
        display.draw(canvas);

    }

    public final void setFrame(Animation frame) {
        this.display.setFrame(frame);
    }

    /**
     * A call that decrements returns false even when it reaches 0:00; the following call returns
     * true, and later calls keep returning true. A decrement happens only on a call made after a
     * full interval, and the interval then restarts from that moment.
     */
    public final boolean tick() {
        if (this.startTick == 0) {
            this.startTick = nowMillis();
            this.lastTick = startTick;
        }

        boolean complete = false;

        if (seconds == 0 && minutes == 0) {
            complete = true;
        } else {
            if (lastTick - startTick >= tickInterval) {
                // Borrows a minute when seconds hit zero, so 1:00 becomes 0:59.
                if (seconds == 0) {
                    --minutes;
                    seconds = 59;
                    updateChars();
                } else {
                    --seconds;
                    updateChars();
                }
                this.startTick = nowMillis();
                this.lastTick = startTick;
            } else {
                this.lastTick = nowMillis();
            }
        }

        return complete;
    }

    public final float getX() {
        return display.x;
    }

    public final void setY(float y) {
        display.y = y;
    }

    public final float getWidth() {
        return display.getWidth();
    }

    public final char[] getChars() {
        return this.chars;
    }

    public final int[] getHalfWidths() {
        return halfGlyphWidths;
    }
}
