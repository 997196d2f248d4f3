package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.GameThread;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.VisibleSprite;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * Draws the score labels, digits and the "+1" bounce effect.
 */
public final class ScoreHud {

	/**
	 * Lazily created singleton; volatile is needed for the double-checked locking in getInstance.
	 */
	private static volatile ScoreHud instance = null;

	private static final CharSequence plusOneText = "+1";
	private static final CharSequence bonusText = "Bonus";
	private static final CharSequence leapsText = "Leaps";
	private static final CharSequence timesText = "X";
	
	private int score;
	private int shownScore;
	private VisibleSprite cursor = null;
	private float[] offsets;
	private float labelX;
	private float labelY;
	private boolean visible;
	private Animation[] labelFrames = new Animation[3];
	private Animation[] labelFramesAlt = new Animation[3];
	private Animation[] activeLabels = null;
	private Animation[] digitFrames = null;
	private Animation[] digitFramesAlt = null;
	private Animation[] activeDigits = null;
	private Animation zeroFrame;
	private char[] digits = null;
	/**
	 * Holds one reusable char buffer per digit count (1 to 3 digits), so formatting a score does
	 * not allocate.
	 */
	private Object[] digitCache = GameState.createDigitBuffers(3);
	private SurfaceHolder holder = null;
	private Context context = null;

	// Bounce effect used to make the score more lively:
	private Animation[] activeFrames;
	private Animation[] plusOneFrames;
	private Animation[] plusOneFramesAlt;
	private boolean animating = false;
	private Selectable playerSprite = null;
	private Player player = null;
	private long startTime = 0;
	private long lastTime = 0;
	private int bounceIndex;
	public int frameCounter;
	
	private int unused;
	
	private ScoreHud() {
		this.frameCounter = GameState.getFrameCounter();
		this.unused = 0;
	}
	
	/**
	 * @return The only instance of this class.
	 */
	public static ScoreHud getInstance() {
		if (instance == null) {
			synchronized (ScoreHud.class) {
				if (instance == null) {
					instance = new ScoreHud();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * @param score The new score.
	 */
	public void setScore(int score) {
		// Update the score digit string if the score has changed. This is done
		// to optimize performance from having to update the string each time
		// the scores are drawn.
		if (score != this.score) {
			// Assumes 0 <= score <= 999. A fourth digit would index past the three cached buffers.
			final int digitCount = GameState.countDigits(score);
			// Scores with the same number of digits share a buffer, so digits is overwritten on
			// the next change.
			this.digits = (char[])this.digitCache[digitCount - 1];
			GameState.formatDigits(score, this.digits.length, this.digits);
		}
		
		// Save the new score:
		this.score = score;
	}

	/**
	 * @param now The current time value.
	 */
	public void update(long now) {
		
		if (this.player == null) {
			final CreatureManager creatureManager = CreatureManager.getInstance();
			
			// Look up the player sprite.
			this.playerSprite = creatureManager.findSprite(2000);
			this.player = (Player)this.playerSprite;
		} else {
			if (GameThread.state == 4) {
				// The cursor only exists after initialize, so update must not reach this branch
				// before initialize has run.
				if (!this.cursor.isVisible()) {
					this.cursor.show();
				}
			}

			// Has the score increased since it was last shown?
			if (this.shownScore < this.score) {
				// Elicit an onomatopoetic effect:
				if (!this.animating) {
					this.animating = true;
				}
				
				// A score increase restarts the bounce at its largest frame, index 0.
				this.bounceIndex = 0;
				
				// Update the shown score:
				this.shownScore = this.score;
			} else {
				// Update the shown score:
				this.shownScore = this.score;
				
				// bounceIndex may reach 5 after a step of 2 from 3, and activeFrames has only 5
				// entries, so draw with index 5 would overflow.
				if (this.bounceIndex < 4 && this.animating) {
					if (this.startTime == 0) {
						this.startTime = now;
						this.lastTime = this.startTime;
					}

					// startTime is reset to 0 in both branches, so the difference is always 0 and
					// the step is always 1.
					if (this.lastTime - this.startTime > 52) {
						this.bounceIndex += 2;
						this.startTime = 0;
					} else {
						++this.bounceIndex;
						this.startTime = 0;
					}

					// Adds the absolute timestamp rather than a delta.
					this.lastTime += now;
				} else {
					this.animating = false;
				}
			}
		}
	}

	/**
	 * @param context Context used to load the assets.
	 * @param holder The surface holder.
	 */
	public void attach(Context context, SurfaceHolder holder) {
		// Initialize and set default field values:
		this.visible = true;
		this.context = context;
		this.holder = holder;
	}
	
	/**
	 * @param canvas Canvas to draw on.
	 */
	public void draw(Canvas canvas) {
		// Determine what to do next:
		final int labelCount = this.offsets.length >> 1;
		final int digitCount = this.digits.length;
		int index;

		// Draw the bonus, leaps and "x" labels:
		for (index = 0; index < labelCount; ++index) {
			// Update the current animation frame: 
			this.cursor.setFrame(this.activeLabels[index]);

			// Add the offset to label position and draw it:
			this.cursor.x = this.offsets[index * 2];
			this.cursor.y = this.offsets[(index * 2) + 1];
			this.cursor.draw(canvas);
		}
		
		// Draw each score digit:
		this.cursor.x = this.labelX;
		this.cursor.y = this.labelY;
		for (index = 0; index < digitCount; ++index) {
			// Select the cell of the current animation frame:
			int digit;
			switch (this.digits[index]) {
			case '0':
				digit = 0;
				break;

			case '1':
				digit = 1;
				break;

			case '2':
				digit = 2;
				break;

			case '3':
				digit = 3;
				break;

			case '4':
				digit = 4;
				break;

			case '5':
				digit = 5;
				break;

			case '6':
				digit = 6;
				break;
				
			case '7':
				digit = 7;
				break;
			
			case '8':
				digit = 8;
				break;

			case '9':
				digit = 9;
				break;
				
			default:
				digit = -1;
			}
			// While the score is 0 the red zero frame is used for every digit.
			if (this.score == 0) {
				this.cursor.setFrame(this.zeroFrame);
			} else {
				// Any character other than 0-9 gives -1 here and an out-of-range index.
				this.cursor.setFrame(this.activeDigits[digit]);
			}
			
			// Draw the HUD element and move the renderer x-axis offset:
			this.cursor.draw(canvas);
			// Digits advance half a glyph width: they draw at twice their position, so that is the
			// whole width on screen.
			this.cursor.x = this.cursor.x + (this.cursor.getWidth() * 0.5f);
		}
		
		// Render the "+1" bounce effect while it is animating.
		this.cursor.x = this.labelX;
		this.cursor.y = this.labelY;
		if (this.animating) {
			// bounceIndex selects frames from 48 pt down to 16 pt in steps of 8.
			this.cursor.setFrame(this.activeFrames[this.bounceIndex]);
			this.cursor.draw(canvas);
		}
	}
	
	/**
	 * @param bank 0 for the normal frames, anything else for the alternate ones.
	 */
	public void setBank(int bank) {
		// Swaps all three frame sets together so labels, digits and "+1" always use the same color
		// scheme.
		if (bank == 0) {
			this.activeLabels = this.labelFrames;
			this.activeDigits = this.digitFrames;
			this.activeFrames = this.plusOneFrames;
		} else {
			this.activeLabels = this.labelFramesAlt;
			this.activeDigits = this.digitFramesAlt;
			this.activeFrames = this.plusOneFramesAlt;
		}
	}
	
	/**
	 * @return True once attached.
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Initializes the object, prepareing it for use.
	 */
	public void initialize() {
		// Reset the bounce effect.
		this.bounceIndex = 0;
		
		// Set the frame animations:
		this.plusOneFrames = new Animation[5];
		this.activeFrames = this.plusOneFrames;
		this.plusOneFramesAlt = new Animation[5];
		this.digitFrames = new Animation[10];
		this.activeDigits = this.digitFrames;
		this.digitFramesAlt = new Animation[10];
		
		StringBuilder builder = new StringBuilder(100);
		
		// Load the font from the assets.
		Typeface font = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/sweetcandy.ttf");
		
		// Color used to draw the text:
		int objectColor = Color.rgb(66, 22, 99);
		
		// Set up label and digit offsets:
		this.labelX = GameState.viewWidth * 0.03083f;
		this.labelY = GameState.viewHeight * 0.037f;
		this.offsets = new float[6];
		this.offsets[0] = GameState.viewWidth * 0.002166f;
		this.offsets[1] = 0f;
		this.offsets[2] = GameState.viewWidth * 0.004166f;
		this.offsets[3] = GameState.viewHeight * 0.017f;
		this.offsets[4] = GameState.viewWidth * 0.015f;
		this.offsets[5] = GameState.viewHeight * 0.037f;
		
		// Create the animation frame for each digit:
		for (int index = 0; index < 10; ++index) {
			final Animation digitAnimation = new Animation(1);
			final Animation digitAnimationAlt = new Animation(1);
			Drawable drawable;
			
			// Set up the normal and alternate label frames.
			builder.setLength(0);

			// Create the label for the current digit:
			final int digitCount = GameState.countDigits(index);
			// The digits buffer is reused to render each digit 0-9. The setScore call below must
			// reformat it afterwards.
			this.digits = (char[])this.digitCache[digitCount - 1];
			GameState.formatDigits(index, this.digits.length, this.digits);
			drawable = DrawableFactory.renderText(builder.append(this.digits),
				this.context, font, 11, objectColor);
			drawable.setAlpha(200);
			digitAnimation.addFrame(drawable, 0);
			this.digitFrames[index] = digitAnimation;
			
			// Set up the alternate digits:
			builder.setLength(0);
			drawable = DrawableFactory.renderText(builder.append(this.digits),
				this.context, font, 11, Color.WHITE);
			drawable.setAlpha(200);
			digitAnimationAlt.addFrame(drawable, 0);
			this.digitFramesAlt[index] = digitAnimationAlt;
			
			// Is this the zero frame?
			if (index == 0) {
				// Set up the animation used for the zero score case:
				builder.setLength(0);
				this.zeroFrame = new Animation(1);
				drawable = DrawableFactory.renderText(builder.append(this.digits),
						this.context, font, 11, Color.RED);
				drawable.setAlpha(200);
				this.zeroFrame.addFrame(drawable, 0);
			}
		}
		
		// The "Bonus" label;
		Animation labelAnimation = new Animation(1);
		labelAnimation.addFrame(DrawableFactory.renderText(bonusText,
			this.context, font, 11, objectColor), 0);
		this.labelFrames[0] = labelAnimation;
		cursor = new VisibleSprite(labelAnimation);
		cursor.velocityX = 0f;
		cursor.velocityY = 0f;
		cursor.x = 6f * DisplayConstants.scale;
		cursor.y = 0f;
		cursor.getDrawable().setAlpha(200);
		Animation altLabelAnimation = new Animation(1);
		Drawable drawable = DrawableFactory.renderText(bonusText,
				this.context, font, 11, Color.WHITE);
		drawable.setAlpha(200);
		altLabelAnimation.addFrame(drawable, 0);
		this.labelFramesAlt[0] = altLabelAnimation;
		
		// Set up the "Leaps" label frames:
		labelAnimation = new Animation(1);
		drawable = DrawableFactory.renderText(leapsText,
			this.context, font, 11, objectColor);
		drawable.setAlpha(200);
		labelAnimation.addFrame(drawable, 0);
		this.labelFrames[1] = labelAnimation;
		altLabelAnimation = new Animation(1);
		drawable = DrawableFactory.renderText(leapsText,
				this.context, font, 11, Color.WHITE);
		drawable.setAlpha(200);
		altLabelAnimation.addFrame(drawable, 0);
		this.labelFramesAlt[1] = altLabelAnimation;
		
		// Set up the "x" label frames:
		labelAnimation = new Animation(1);
		drawable = DrawableFactory.renderText(timesText,
			this.context, font, 11, objectColor);
		drawable.setAlpha(200);
		labelAnimation.addFrame(drawable, 0);
		this.labelFrames[2] = labelAnimation;
		altLabelAnimation = new Animation(1);
		drawable = DrawableFactory.renderText(timesText,
				this.context, font, 11, Color.WHITE);
		drawable.setAlpha(200);
		altLabelAnimation.addFrame(drawable, 0);
		this.labelFramesAlt[2] = altLabelAnimation;

		// Set the starting active label set:
		this.activeLabels = this.labelFrames;
		
		// Set up the default score value.
		this.score = 0;
		this.setScore(3);
		this.shownScore = this.score;

		// Set up the bounce effect:
		final int bounceSize = 5;
		// Text sizes 48, 40, 32, 24 and 16 for frames 0 to 4.
		float textSize = 48;
		
		// Create and set the bounce effect animation.
		for (int index = 0; index < bounceSize; ++index) {
			Animation animation;
			
			// Create the animation:
			animation = new Animation(1);
			
			// Set up the "+1" animation frame:
			drawable = DrawableFactory.renderText(plusOneText,
				this.context, font, textSize, objectColor);
			drawable.setAlpha(200);
			animation.addFrame(drawable, 0);
			
			// Add the animation:
			this.plusOneFrames[index] = animation;
			
			// Set up the "+1" alternate animation frame:
			animation = new Animation(1);
			drawable = DrawableFactory.renderText(plusOneText,
				this.context, font, textSize, Color.WHITE);
			drawable.setAlpha(200);
			animation.addFrame(drawable, 0);
			
			// Add the animation:
			this.plusOneFramesAlt[index] = animation;
		
			// Reduce the text size for the next animation effect.
			textSize -= 8;
		}

		// Resync the secondary score effect:
		this.shownScore = 3;
	}

	/**
	 * Returns the current score.
	 * @return The player's current score.
	 */
	public int getScore() {
		return this.score;
	}
	
	/**
	 * Sets the shown score back to 3.
	 */
	public void resetShownScore() {
		// Matches the starting score; if the score is then higher, the next update starts the "+1"
		// bounce.
		this.shownScore = 3;
	}

	/**
	 * Refreshes the frame counter and resets the bounce effect.
	 */
	public void reset() {
		this.frameCounter = GameState.getFrameCounter();
		this.bounceIndex = 0;
	}

	/**
	 * Releases what the next run sets again when the game stops: the context and holder (attach,
	 * which runs again once this is no longer visible) and the player looked up by update. The
	 * frames stay, because initialize runs only once, when the level assets first load.
	 */
	public void release() {
		this.visible = false;
		this.context = null;
		this.holder = null;
		this.playerSprite = null;
		this.player = null;
	}

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * @return True while the "+1" effect is shown.
	 */
	public boolean isAnimating() {
		return this.animating;
	}
}
