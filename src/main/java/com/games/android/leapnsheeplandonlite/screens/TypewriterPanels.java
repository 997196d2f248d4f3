package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Canvas;

import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * This class manages five text panels.  It reveals their text one character
 * at a time, similar to a typewriter.
 */
public final class TypewriterPanels {
	/**
	 * The singleton instance.
	 */
	private static volatile TypewriterPanels instance = null;
	
	/**
	 * The index of the current entry in the lines.
	 */
	public static int currentLine;
	
	/**
	 * A StringBuilder to hold the text for Line 0.
	 */
	private StringBuilder line0Text = null;
	
	/**
	 * A StringBuilder to hold the text for Line 1.
	 */
	private StringBuilder line1Text = null;
	
	/**
	 * A StringBuilder to hold the text for Line 2.
	 */
	private StringBuilder line2Text = null;
	
	/**
	 * A StringBuilder to hold the text for Line 3.
	 */
	private StringBuilder line3Text = null;
	
	/**
	 * A StringBuilder to hold the text for Line 4.
	 */
	private StringBuilder line4Text = null;
	
	/**
	 * Used to fill the label text with a placeholder value.
	 */
	private static final CharSequence initialText = "init";
	
	/**
	 * Tracks time to advance the text.
	 */
	private static long timer = 0L;
	
	/**
	 * The position of the animation in line 0.
	 */
	private int line0Pos;
	/**
	 * The position of the animation in line 1.
	 */
	private int line1Pos;
	/**
	 * The position of the animation in line 2.
	 */
	private int line2Pos;
	/**
	 * The position of the animation in line 3.
	 */
	private int line3Pos;
	/**
	 * The position of the animation in line 4.
	 */
	private int line4Pos;
	
	/**
	 * True when Line 0 has finished rendering.
	 */
	private boolean line0Done;
	
	/**
	 * True when Line 1 has finished rendering.
	 */
	private boolean line1Done;
	
	/**
	 * True when Line 2 has finished rendering.
	 */
	private boolean line2Done;
	
	/**
	 * True when Line 3 has finished rendering.
	 */
	private boolean line3Done;
	
	/**
	 * True when Line 4 has finished rendering.
	 */
	private boolean line4Done;
	
	/**
	 * True when the typewriter animation has started.
	 */
	private boolean started;
	
	/**
	 * The AnimatedText display for Line 0.
	 */
	private AnimatedText line0Label = null;
	
	/**
	 * The AnimatedText display for Line 1.
	 */
	private AnimatedText line1Label = null;
	
	/**
	 * The AnimatedText display for Line 2.
	 */
	private AnimatedText line2Label = null;
	
	/**
	 * The AnimatedText display for Line 3.
	 */
	private AnimatedText line3Label = null;
	
	/**
	 * The AnimatedText display for Line 4.
	 */
	private AnimatedText line4Label = null;
	
	/**
	 * The content for each line in each panel.
	 */
	private CharSequence lines[][] = null;
	
	/**
	 * Private constructor.
	 */
	private TypewriterPanels() {}
	
	/**
	 * Obtains the singleton instance of the TypewriterPanels.
	 * @return The TypewriterPanels.
	 */
	public static TypewriterPanels getInstance() {
		if(instance == null) {
			synchronized(TypewriterPanels.class) {
				if(instance == null) {
					instance = new TypewriterPanels();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Sets the alpha/color of all the labels.
	 */
	public void setAlpha(int aColor) {
		// The value goes straight to setColor, so a bare alpha value yields a colour with zero RGB
		// channels.
		line0Label.setColor(aColor);
		line1Label.setColor(aColor);
		line2Label.setColor(aColor);
		line3Label.setColor(aColor);
		// Throws NullPointerException if called before initialize() creates the labels.
		line4Label.setColor(aColor);
	}
	
	/**
	 * Initializes the TypewriterPanels instance.
	 * 
	 * @param aContext
	 *            A reference to the application Context.
	 */
	public void initialize(Context aContext) {
		// Marked started at initialization, before any text has been advanced.
		started = true;
		// Vertical spacing is scaled against a 320-pixel-high reference; a 640-high screen gives
		// 50 px between lines.
		float scale = GameState.screenHeight / 320.0f;
		currentLine = 0;
		line0Text = new StringBuilder();
		line1Text = new StringBuilder();
		line2Text = new StringBuilder();
		line3Text = new StringBuilder();
		line4Text = new StringBuilder();
		line0Label = new AnimatedText(aContext, 12.0f);
		line1Label = new AnimatedText(aContext, 12.0f);
		line2Label = new AnimatedText(aContext, 12.0f);
		line3Label = new AnimatedText(aContext, 12.0f);
		// The last line is created larger (15 versus 12); setLabelSize later resizes only the
		// first four.
		line4Label = new AnimatedText(aContext, 15.0f);
		// Placeholder text, with the labels hidden until advance reaches them.
		line0Label.setText(initialText);
		line0Label.setVisible(false);
		line1Label.setText(initialText);
		line1Label.setVisible(false);
		line2Label.setText(initialText);
		line2Label.setVisible(false);
		line3Label.setText(initialText);
		line3Label.setVisible(false);
		line4Label.setText(initialText);
		line4Label.setVisible(false);
		float y = (GameState.getHeight() / 3);
		float h = 25 * scale;
		line0Label.x = (10);
		line0Label.y = (y);
		y += h;
		line1Label.x = (10);
		line1Label.y = (y);
		y += h;
		line2Label.x = (10);
		line2Label.y = (y);
		y += h;
		line3Label.x = (10);
		line3Label.y = (y);
		y += h;
		line4Label.x = (10);
		line4Label.y = (y);
		line0Pos = 0;
		line1Pos = 0;
		line2Pos = 0;
		line3Pos = 0;
		line4Pos = 0;
		line0Done = false;
		line1Done = false;
		line2Done = false;
		line3Done = false;
		line4Done = false;
	}
	
	/**
	 * Draws the TypeWriter panels to the scene.
	 * @param canvas The Canvas to draw to.
	 */
	public void draw(Canvas canvas) {
		line0Label.draw(canvas);
		line1Label.draw(canvas);
		line2Label.draw(canvas);
		line3Label.draw(canvas);
		line4Label.draw(canvas);
	}
	
	/**
	 * Sets the visibility of all the labels.
	 * @param aVisible True to show the labels.
	 */
	public void setVisible(boolean aVisible) {
		line0Label.setVisible(aVisible);
		line1Label.setVisible(aVisible);
		line2Label.setVisible(aVisible);
		line3Label.setVisible(aVisible);
		line4Label.setVisible(aVisible);
	}
	
	/**
	 * Sets the lines of text to present via the panels.
	 * @param aLines The lines of text presented in the panels.
	 */
	public void setLines(CharSequence aLines[][]) {
		lines = aLines;
	}
	
	/**
	 * Advances the text in any panel that is currently active.  
	 * @param dt The time since the last update.
	 * @return {@code true} if Line 2 was being advanced.
	 */
	public boolean advance(long dt) {
		boolean line2Advanced = false;
		// timer is static, so it is shared across all uses; a character is added only once more
		// than 1 ms has built up.
		if(timer > 1) {
			if(line0Done == false) {
				line0Label.setVisible(true);
				// Appends every character but the last; the else branch appends the last one and
				// marks the line done. An empty line makes charAt(0) throw.
				if(line0Pos < lines[currentLine][0].length()-1) {
					line0Text.append(lines[currentLine][0].charAt(line0Pos));
					line0Label.setText(line0Text);
					line0Pos++;
				} else {
					line0Text.append(lines[currentLine][0].charAt(line0Pos));
					line0Label.setText(line0Text);
					line0Pos = 0;
					timer = 0L;
					line0Done = true;
				}
			}
			// Each line starts only after the line before it is done, so the lines are typed in
			// order 0 to 4.
			if(line0Done && !line1Done) {
				line1Label.setVisible(true);
				if(line1Pos < lines[currentLine][1].length()-1) {
					line1Text.append(lines[currentLine][1].charAt(line1Pos));
					line1Label.setText(line1Text);
					line1Pos++;
				} else {
					line1Text.append(lines[currentLine][1].charAt(line1Pos));
					line1Label.setText(line1Text);
					line1Pos = 0;
					timer = 0L;
					line1Done = true;
				}
			}
			if(line1Done && !line2Done) {
				line2Label.setVisible(true);
				if(line2Pos < lines[currentLine][2].length()-1) {
					line2Text.append(lines[currentLine][2].charAt(line2Pos));
					line2Label.setText(line2Text);
					line2Pos++;
				} else {
					line2Text.append(lines[currentLine][2].charAt(line2Pos));
					line2Label.setText(line2Text);
					timer = 0L;
					line2Pos = 0;
					line2Done = true;
				}
				// True on every tick in which line 2 is being typed, including the tick that
				// finishes it.
				line2Advanced = true;
			}
			// A line that finishes lets the next line add its first character on the same tick.
			if(line2Done && !line3Done) {
				line3Label.setVisible(true);
				if(line3Pos < lines[currentLine][3].length()-1) {
					line3Text.append(lines[currentLine][3].charAt(line3Pos));
					line3Label.setText(line3Text);
					line3Pos++;
				} else {
					line3Text.append(lines[currentLine][3].charAt(line3Pos));
					line3Label.setText(line3Text);
					timer = 0L;
					line3Pos = 0;
					line3Done = true;
				}
			}
			if(line3Done && !line4Done) {
				line4Label.setVisible(true);
				if(line4Pos < lines[currentLine][4].length()-1) {
					line4Text.append(lines[currentLine][4].charAt(line4Pos));
					line4Label.setText(line4Text);
					line4Pos++;
				} else {
					line4Text.append(lines[currentLine][4].charAt(line4Pos));
					line4Label.setText(line4Text);
					timer = 0L;
					line4Pos = 0;
					line4Done = true;
				}
			}
			// Resets even when no line has just finished, so each tick needs a fresh interval
			// above 1 ms.
			timer = 0;
		}
		timer += dt;
		return line2Advanced;
	}
	
	/**
	 * @return {@code true} if the Typewriter has started, {@code false} else.
	 */
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Replaces the AnimatedText labels with the ones GameState returns for them.
	 */
	public void refreshLabels() {
		// GameState may return other label objects, so the fields take whatever it hands back.
		line0Label = GameState.attach(line0Label);
		line1Label = GameState.attach(line1Label);
		line2Label = GameState.attach(line2Label);
		line3Label = GameState.attach(line3Label);
		line4Label = GameState.attach(line4Label);		
	}
	
	/**
	 * @return {@code true} if the typewriter panels are complete.
	 */
	public boolean isComplete() {
		return line4Done;
	}
	
	/**
	 * Sets the text size of the first four labels.
	 */
	public void setLabelSize() {
		line0Label.setTextSize(16.0f);
		line1Label.setTextSize(16.0f);
		line2Label.setTextSize(16.0f);
		line3Label.setTextSize(16.0f);
	}
	/**
	 * @return The AnimatedText label for the Line 0.
	 */
	public AnimatedText getLine0Label() {
		return line0Label;
	}
	
	/**
	 * @return The AnimatedText label for the Line 1.
	 */
	public AnimatedText getLine1Label() {
		return line1Label;
	}
	
	/**
	 * @return The AnimatedText label for the Line 2.
	 */
	public AnimatedText getLine2Label() {
		return line2Label;
	}
	
	/**
	 * @return The AnimatedText label for the Line 3.
	 */
	public AnimatedText getLine3Label() {
		return line3Label;
	}
	
	/**
	 * @return The AnimatedText label for the Line 4.
	 */
	public AnimatedText getLine4Label() {
		return line4Label;
	}
	
	public CharSequence[][] getLines() {
		return lines;
	}
	
	/**
	 * Resets the TypewriterPanels so it can be used to animate new text.
	 */
	public void reset() {
		line0Done = false;
		line1Done = false;
		line2Done = false;
		line3Done = false;
		line4Done = false;
		line0Pos = 0;
		line1Pos = 0;
		line2Pos = 0;
		line3Pos = 0;
		line4Pos = 0;
		// Clears both the buffers and the label text, so the next advance starts from empty lines.
		setVisible(false);
		line0Text.setLength(0);
		line0Label.setText(line0Text);
		line1Text.setLength(0);
		line1Label.setText(line1Text);
		line2Text.setLength(0);
		line2Label.setText(line2Text);
		line3Text.setLength(0);
		line3Label.setText(line3Text);
		line4Text.setLength(0);
		line4Label.setText(line4Text);
		// Done after clearing, so the labels handed back by GameState start empty and hidden.
		refreshLabels();
		timer = 0L;
	}
	
	public boolean isLine0Shown() {
		return line0Label.isVisible();
	}
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {

		}
	}
}
