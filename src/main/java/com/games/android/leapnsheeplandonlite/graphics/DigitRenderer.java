/*
 * Draws either a number built from shared digit drawables or a single symbol label, by swapping
 * the `frame` of its Sprite base. Ten digits are rendered once into static normal (dark) and
 * highlight (white) sets that every instance shares. `selectDigitSet` picks which set `draw` uses
 * for all instances. The `show*` methods fill `chars`, set `frame` and compute `startX` to centre
 * the content in a cell given by left and width. `draw` then takes the digit path when `chars[0]`
 * is a digit, laying the digits out left to right from `startX`; otherwise it draws the current
 * frame once.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import com.games.android.leapnsheeplandonlite.screens.LabelCache;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

public final class DigitRenderer extends Sprite {

	private final StringBuilder textBuffer = new StringBuilder(100);
	/**
	 * Four reusable char buffers, picked by digit count minus one, so showing a number allocates
	 * no new array.
	 */
	private final Object[] charBuffers = GameState.createCharBuffers(4);
	private Context context;
	private float startX;
	private float startY;
	private boolean visible;
	private int styleIndex;
	private int currentNumber;
	private int currentIndex;
	private char[] chars = null;
	/**
	 * This sentinel makes the first `showChar` call run the symbol search, unless that call passes
	 * '~'.
	 */
	private char currentChar = '~';
	private float spacing;
	private static int digitCacheKey;
	private static int digitLayoutKey;
	private static Animation[] normalDigits = null;
	private static Animation[] highlightDigits = null;
	private static Animation[] activeDigits = null;
	private static int[] digitWidths = null;

	public DigitRenderer(final Context context, final int styleIndex) {
		super(null);
		this.context = context;
		visible = true;
		this.styleIndex = styleIndex;
		digitLayoutKey = GameState.getDigitLayoutKey();
		digitCacheKey = GameState.getDigitCacheKey();
		buildDigits();
		spacing = DisplayConstants.scale;
	}

	/**
	 * Returns -1 for anything other than '0' to '9'; callers use that both as a digit test and as
	 * an index into the digit tables.
	 */
	private final static int digitValue(final char digit) {
		return digit == '0' ? 0 : digit == '1' ? 1 : digit == '2' ? 2
				: digit == '3' ? 3 : digit == '4' ? 4 : digit == '5' ? 5
						: digit == '6' ? 6 : digit == '7' ? 7 : digit == '8' ? 8
								: digit == '9' ? 9 : -1;
	}

	public final static void refreshCache() {
		digitCacheKey = GameState.getDigitCacheKey();
	}

	public final static void selectDigitSet(final int index) {
		if (index == 0) {
			activeDigits = normalDigits;
		} else {
			activeDigits = highlightDigits;
		}
	}

	private final void buildDigits() {
		// The digit tables are static, so only the first instance builds them and later instances
		// reuse them.
		if (normalDigits == null && highlightDigits == null) {
			normalDigits = new Animation[10];
			highlightDigits = new Animation[10];
			digitWidths = new int[10];
			Drawable digit;

			// create labels for 10 digits
			Animation digitFrame;

			Typeface typeFace = Typeface.createFromAsset(
					context.getAssets(), "fonts/sweetcandy.ttf");

			int digitLength;

			for (int digitIndex = 0; digitIndex < 10; ++digitIndex) {
				digitFrame = new Animation(1);
				textBuffer.setLength(0);
				digitLength = GameState.countDigits(digitIndex);
				this.chars = (char[]) charBuffers[digitLength - 1];
				GameState.writeDigits(digitIndex, chars.length, chars);

				digit = DrawableFactory.renderText(textBuffer.append(chars),
						context, typeFace, 14, Color.rgb(66, 22, 99));
				digit.setAlpha(200);
				digitFrame.addFrame(digit, 0L);
				normalDigits[digitIndex] = digitFrame;

				digitFrame = new Animation(1);
				textBuffer.setLength(0);
				digit = DrawableFactory.renderText(textBuffer.append(chars),
						context, typeFace, 14, 0xFFFFFFFF);
				digit.setAlpha(200);
				digitFrame.addFrame(digit, 0L);
				highlightDigits[digitIndex] = digitFrame;
				// Stores half the intrinsic width of each digit, which matches the half-width step
				// `draw` takes per digit.
				digitWidths[digitIndex] = digitFrame.getCurrentDrawable()
						.getIntrinsicWidth() >> 1;
			}
			activeDigits = normalDigits;
		}
	}

	public final void showChar(final char ch, final float left,
			final float width) {
		final float halfWidth = width * 0.5f;

		// Only a character that differs from the last one is searched for in `symbols`. A
		// character that is not found leaves `frame`, `x` and `startX` unchanged.
		if (currentChar != ch) {
			final char[] symbols = LevelConstants.symbols;
			final int symbolCount = symbols.length;
			int symbolIndex;
			for (symbolIndex = 0; symbolIndex < symbolCount; ++symbolIndex) {
				if (ch == symbols[symbolIndex]) {
					chars = (char[]) charBuffers[1];
					chars[0] = ch;

					currentChar = ch;
					frame = LabelCache.getLabel(symbolIndex);
					currentIndex = symbolIndex;
					currentNumber = -1;
					if (frame != null) {
						// Centres the label: with left 100, width 40 and label width 20, x = 100
						// + 20 - 10 - 5 = 105.
						x = left + halfWidth - halfWidth * 0.5f
								- getWidth() * 0.25f;
						startX = x;
					}
					break;
				}
			}
		} else {
			// Repeating the same character reuses the symbol index found earlier, but fetches the
			// label again from the cache.
			chars = (char[]) charBuffers[1];
			chars[0] = ch;
			frame = LabelCache.getLabel(currentIndex);
			currentNumber = -1;
			if (frame != null) {
				x = left + halfWidth - halfWidth * 0.5f
						- getWidth() * 0.25f;
				startX = x;
			}
		}
	}

	public final void showDefaultChar(final float left, final float width) {
		final float halfWidth = width * 0.5f;

		chars = (char[]) charBuffers[1];
		// Shows the first character of the cache's default text with its label. It sets
		// `currentChar`, so a later `showChar` call with that same character skips the search and
		// reuses the stale `currentIndex`.
		char ch = LabelCache.xText.charAt(0);
		chars[0] = ch;

		currentChar = ch;
		frame = LabelCache.xLabel;
		currentNumber = -1;
		if (frame != null) {
			x = left + halfWidth - halfWidth * 0.5f - getWidth()
					* 0.25f;
			startX = x;
		}
	}

	public final void showNumber(final int number, final float left,
			final float width) {
		int digitLength = GameState.countDigits(number);
		chars = (char[]) charBuffers[digitLength - 1];
		GameState.writeDigits(number, chars.length, chars);

		final float halfWidth = width * 0.5f;

		float totalWidth = 0;
		// The centre point is left plus a quarter of the width. With left 100 and width 40 that
		// gives 110.
		final float centreX = left + halfWidth - halfWidth * 0.5f;

		for (char digit : chars) {
			final int dVal = digitValue(digit);
			if (dVal != -1) {
				totalWidth += digitWidths[dVal];
			} else {
				// A non-digit character in the buffer makes the row uncentred, anchored at
				// centreX.
				totalWidth = 0;
				break;
			}
		}

		// With centre 110 and two digits of half-width 10 at spacing 1, x = 110 - 20 * 1 * 0.5 =
		// 100.
		x = centreX - totalWidth * this.spacing * 0.5f;
		startX = x;

		// Storing the number lets `showNumberOrSymbol` lay it out again later in another cell.
		currentNumber = number;
	}

	public final void showSymbol(final int stratum, final int number,
			final float left, final float width) {
		if (number == -1) {
			final char[] levelSymbols = LevelConstants.levelSymbols[GameState.symbolSetIndices[GameState.currentLevel]];
			// A number of -1 selects a symbol: strata from 100 upward index the current level's
			// symbol set, so stratum 102 picks its third symbol.
			final char ch = levelSymbols[stratum - 100];
			showChar(ch, left, width);
		} else {
			showNumber(number, left, width);
		}
	}

	public final void draw(final Canvas canvas) {
		if (visible) {
			final int charsLength = chars.length;

			x = startX;
			// Whatever `show*` call came last decides this branch through the first character of
			// `chars`.
			if (digitValue(chars[0]) != -1) {
				int saveCount;
				for (int charIndex = 0; charIndex < charsLength; ++charIndex) {

					// set current character and move right for
					// the next character
					final int element = digitValue(chars[charIndex]);
					frame = activeDigits[element];
					final Drawable digit = getDrawable();
					// Bounds use doubled x and y. Because x moves by half a width, each next digit
					// starts exactly where the last one ended in doubled coordinates.
					digit.setBounds(
							(int) FloatMath.ceil(x * 2),
							(int) FloatMath.ceil(y * 2),
							(int) FloatMath.ceil(x * 2 + getWidth()),
							(int) FloatMath
									.ceil(y * 2 + getHeight()));
					// Each drawable is drawn between save and restore, so any canvas state it
					// changes does not carry over to the next one.
					saveCount = canvas.save();
					digit.draw(canvas);
					canvas.restoreToCount(saveCount);
					x += getWidth() * 0.5f;
				}
			} else {
				final Drawable digit = getDrawable();
				digit.setBounds((int) FloatMath.ceil(x * 2),
						(int) FloatMath.ceil(y * 2),
						(int) FloatMath.ceil(x * 2 + getWidth()),
						(int) FloatMath.ceil(y * 2 + getHeight()));
				final int saveCount = canvas.save();
				digit.draw(canvas);
				canvas.restoreToCount(saveCount);
			}
		}
	}

	public final void showSpecial(final float left, final float width) {
		if (LabelCache.activeEatLabel != null) {
			frame = LabelCache.activeEatLabel;
			// Setting -1 makes a later `showNumberOrSymbol` call take the symbol path.
			currentNumber = -1;
			final int digitLength = GameState.countDigits(currentNumber);
			chars = (char[]) charBuffers[digitLength - 1];
			GameState.writeDigits(currentNumber, chars.length, chars);
			final float halfWidth = width * 0.5f;
			// The same centring formula as `showChar`, using the label's intrinsic width directly.
			x = left + halfWidth - halfWidth * 0.5f
					- frame.getCurrentDrawable().getIntrinsicWidth()
					* 0.25f;
			startX = x;
		}
	}

	public final void showNumberOrSymbol(final int stratum, final float left,
			final float width) {
		// Lays out the last-shown content again at a new cell: -1, set by every symbol path, means
		// the stratum's symbol; any other value means the stored number.
		if (currentNumber == -1) {
			final char[] levelSymbols = LevelConstants.levelSymbols[GameState.symbolSetIndices[GameState.currentLevel]];
			final char ch = levelSymbols[stratum - 100];
			showChar(ch, left, width);
		} else {
			showNumber(currentNumber, left, width);
		}
	}

	/**
	 * @param startX
	 *            the startX to set
	 */
	public final void setStartX(final float startX) {
		this.startX = startX;
	}

	/**
	 * @param startY
	 *            the startY to set
	 */
	public final void setStartY(final float startY) {
		// `draw` positions by `y`; this value is only stored.
		this.startY = startY;
	}
}
