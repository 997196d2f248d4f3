package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.util.CountdownTimer;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * This is a controller class which manages the drawing
 * of the minigame timer on the GUI
 */
public final class TimerDisplay {
	/** A share thread instance of this controller */
	private static volatile TimerDisplay instance = null;
	/** Flag indicating if this controller is fully initialized */
	private boolean ready;
	/** The scaling ratio */
	private float scale;
	/** The display density */
	private float density;
	/** The current width of screen, in the half-size units the digits are placed in */
	private int screenWidth;
	/** Sprite used to draw the label */
	private AnimatedText labelSprite = null;
	/** Text to be drawn on the top of timer */
	private static CharSequence label = "EATING TIMER";
	/** Sprite used to draw the contents of the timer */
	private CountdownTimer digitBank = null;
	
	/**
	 * @see #getInstance()
	 */
	private TimerDisplay() {}
	
	/**
	 * Maps a character onto to its integral value
	 * @param c The character
	 * @return An integer value representing the same digit, or -1 for a non-digit
	 */
	private static int digitValue(final char c) {
		// Returns -1 for any non-digit, and callers use the result directly as an array index.
		return ((c == '0') ? 0
			 : (c == '1') ? 1
			 : (c == '2') ? 2
			 : (c == '3') ? 3
	    	 : (c == '4') ? 4
	    	 : (c == '5') ? 5
	    	 : (c == '6') ? 6
	    	 : (c == '7') ? 7
	    	 : (c == '8') ? 8
	    	 : (c == '9') ? 9 : -1);
	}
	
	/**
	 * Returns the single instance of this controller
	 * @return The singleton instance of this controller
	 */
	public static TimerDisplay getInstance() {
		// Double-checked locking: the volatile field lets the unsynchronized first check see a
		// fully constructed instance.
		if(instance == null) {
			synchronized(TimerDisplay.class) {
				if(instance == null) {
					instance = new TimerDisplay();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Selects the digit set and label colour for the given mode
	 * @param mode The current mode
	 */
	public final void setTheme(final int mode) {
		// Mode 0 selects the dark digits with a purple label, and every other mode selects the
		// light digits with a white label.
		if (mode == 0) {
			CountdownTimer.activeDigits = CountdownTimer.getDarkDigits();
			labelSprite.setColor(Color.argb(255, 66, 22, 99));
		} else {
			CountdownTimer.activeDigits = CountdownTimer.getLightDigits();
			labelSprite.setColor(Color.WHITE);
		}
	}

	/**
	 * Creates the label and digit sprites and positions them on screen
	 */
	public final void init(final Context context) {
		// The ready flag is set before anything is created, so it is already true if a later step
		// throws.
		ready = true;
		scale = DisplayConstants.scale;
		density = DisplayConstants.density;
		
		labelSprite = new AnimatedText(context, 20.0f);
		labelSprite.setAlpha(75);
		labelSprite.setText(label);
		GameState.addLabel(labelSprite);
		// The label sits a little above the midpoint of the timer's Y position, for example timerY
		// 95 gives 50.
		labelSprite.y = GameState.timerY / 1.9f;

		digitBank = new CountdownTimer(context);
		// Centres the digits vertically, using the digit width as the height measure. The digits
		// draw at twice their position, like the other sprites, so the screen is taken in those
		// half-size units (the field), as the half glyph widths that draw() centres them with.
		digitBank.setY((GameState.getFieldHeight() - digitBank.getWidth()) * .5f);
		screenWidth = (int) GameState.getFieldWidth();
		digitBank.reset(50);
	}

	/**
	 * Draws the label and digits of this timer
	 * @param canvas The {@link android.graphics.Canvas}
	 */
	public final void draw(final Canvas canvas) {
		int digitsWidth;
		char []chars;
		
		labelSprite.draw(canvas);
		chars = digitBank.getChars();
		// First pass: sums the unscaled widths of the glyphs so the whole row can be centred.
		digitsWidth = 0; // use digitsWidth as cumulative width of digits
		for(int i = 0, n = chars.length; i < n; ++i) {
			final int digitValue = digitValue(chars[i]);
			// A non-digit character gives index -1 here and throws ArrayIndexOutOfBoundsException.
			digitsWidth += digitBank.getHalfWidths()[digitValue];
		}
		// centre the row of digits horizontally
		digitBank.setX((screenWidth >> 1) - (((int)(digitsWidth * scale)) >> 1));
		for(int i = 0, n = chars.length; i < n; ++i) {
			final int digitValue = digitValue(chars[i]);
			digitBank.setFrame(CountdownTimer.activeDigits[digitValue]);
			digitBank.draw(canvas);
			// Each digit advances X by half the current frame width: the digits draw at twice their
			// position, so that is the whole width on screen.
			digitBank.setX(digitBank.getX() + digitBank.getWidth() * .5f);
		}
	}

	/**
	 * Returns a flag indicating if this shared thread resource
	 * has been properly loaded and is ready for use
	 * @return A boolean flag signifying a resource as ready
	 */
	public final boolean isReady() {
		return ready;
	}

	/**
	 * Returns the {@link CountdownTimer}
	 * used to draw the timer digits
	 * @return A reference to {@link #digitBank}
	 */
	public final CountdownTimer getDigits() {
		return digitBank;
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {}
	}

}
