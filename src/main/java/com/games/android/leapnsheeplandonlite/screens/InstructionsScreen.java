package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.graphics.GameButton;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * Screen asking the player whether instructions should be displayed,
 * offering a "Yes" and a "No" button over a splash background.
 */
public class InstructionsScreen {
	/** The constant {@link java.lang.CharSequence} drawn as the prompt */
	private static final CharSequence PROMPT_TEXT = "Display Instructions?";
	/** List of text to be drawn on top of the buttons */
	private static final CharSequence []choices = new CharSequence[]{"Yes", "No"};
	/** The single instance of this class */
	private static volatile InstructionsScreen instance = null;
	
	/** A boolean flag indicating when this object is fully initialized */
	private boolean initialized;
	/** A boolean flag set once a choice has been confirmed */
	private boolean choiceConfirmed;
	/** A boolean flag indicating when a touch is held down */
	private boolean pressed;
	
	/** Buttons used to represent the choices */
	private GameButton[]buttons;
	/** The background drawable of the display */
	private Drawable background;
	/** The brush used for drawing all the elements */
	private Paint paint;
	/** A scaling factor for the screen */
	private float density;
	/** A scaling factor for the text */
	private float textScale;
	/** A baseline measurement of the density of the display */
	private float scale;
	/** The {@link android.content.Context} where this is instantiated */
	private Context context;
	/** The X coordinate of the last processed touch */
	private float touchX;
	/** The Y coordinate of the last processed touch */
	private float touchY;
	/** The width of the screen */
	private int screenWidth;
	/** The height of the screen */
	private int screenHeight;
	/** The index of the selected button/choice */
	private int selected;
	/** The index of the last highlighted button/choice */
	private int lastSelected;
	
	/**
	 * Creates the choice buttons and lays them out on the screen
	 */
	private void layoutButtons() {
		float left;
		float top;
		float right;
		float bottom;
		float buttonHeight;
		float buttonWidth;
		
		// Two buttons share the height left after a 40-unit top margin, 180 units of other space
		// and one 6-unit gap.
		buttonHeight = (GameState.viewHeight - 40.0f * density
				- 180 * density - 1 * (6 * density)) / 2;
		// Each button width is half of the view width minus 170 density units.
		buttonWidth = (GameState.viewWidth - 85 * scale -
				85 * scale - 0 * (12 * scale)) * .5f;
		top = 40 * density + (65 * density);
		buttons = new GameButton[2];
		for(int i = 0; i < buttons.length; ++i) {
			// Buttons are centred horizontally and stacked vertically, so each one gets the same
			// left and right edges.
			left = GameState.viewWidth * .5f - buttonWidth * .5f;
			right = left + buttonWidth;
			bottom = top + buttonHeight - (6 * density);
			
			buttons[i] = new GameButton(left, top, right, bottom, choices[i]);
			buttons[i].setAlpha(200);
			buttons[i].setPaint(paint);
			buttons[i].setLabelStyle(Paint.Style.FILL);
			buttons[i].setLabelSize(12.5f * density);
			buttons[i].setFilled(false);
			// The corner X radius scales with scale and the Y radius with density, matching
			// the separate axis scales used elsewhere.
			buttons[i].setCornerRadiusX(17.5f * scale);
			buttons[i].setCornerRadiusY(17.5f * density);
			buttons[i].setBorderColor(Color.LTGRAY);
			buttons[i].setFillColor(Color.WHITE);
			// The button is set unfilled and then filled again, so it ends up filled.
			buttons[i].setFilled(true);
			buttons[i].setLabelColor(Color.rgb(4,78,127));
			buttons[i].clearCaption();
			
			// The next button starts two 6-unit gaps below this button's bottom.
			top = (6 * density) * 2 + bottom;
		}
	}
	
	/**
	 * Constructor does minimal work since the class is a singleton accessible through
	 * {@link #getInstance()}
	 */
	private InstructionsScreen() {	
	}
	
	/**
	 * Returns the single instance of this controller
	 * @return The singleton instance of this controller
	 */
	public static InstructionsScreen getInstance() {
		if(instance == null) {
			synchronized(InstructionsScreen.class) {
				if(instance == null) {
					instance = new InstructionsScreen();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Initializes the display, its paint, background and buttons
	 * 
	 * @param context The {@link android.content.Context} used to load assets
	 * @return {@code 1} if successful and {@code 0} otherwise
	 */
	public final int init(Context context) {
		// The initialized flag is set before loading, so it is true even when init returns 0.
		initialized = true;
		choiceConfirmed = false;
		pressed = false;
		selected = -1;
		this.context = context;
		this.scale = DisplayConstants.scale;
		this.density = DisplayConstants.density;
		screenHeight = GameState.getScreenHeight();
		screenWidth = GameState.getScreenWidth();
		int r = 0; // 1 = success; 0 = fail
		try {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1.5f * this.scale);
			paint.setStyle(Paint.Style.STROKE);
			textScale = this.scale * .79f;
			final Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/sweetcandy.ttf");
			paint.setTextScaleX(textScale);
			paint.setTypeface(font);
			
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	         options.inDither = true;
	        options.inTempStorage = new byte[16 * 1024];
	        options.inScaled = true;
	        background = DrawableFactory.loadScaledResource(
	        		R.drawable.sheep_splash, Bitmap.Config.RGB_565, 
	        		options, this.context);
	        
	        layoutButtons();
	        r = 1;
		} catch (Exception e) {
		}
		return r;
	}
	
	/**
	 * Draws the background, the prompt and the buttons
	 * 
	 * @param canvas The main {@link android.graphics.Canvas} 
	 * used to paint to screen
	 */
	public final void draw(final Canvas canvas) {
		// The background must be a BitmapDrawable, or this cast throws.
		BitmapDrawable drawable = ((BitmapDrawable)(background));
		drawable.setBounds(0, 0, (int)(FloatMath.ceil(drawable.getIntrinsicWidth() * scale)),
				(int)(FloatMath.ceil(drawable.getIntrinsicHeight() * density)));
		
		int saveCount = canvas.save();
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
		paint.setTextSize(27.0f * density);
		// The shared paint is also handed to the buttons, so its colour and style are restored
		// before each draw.
		if(paint.getColor() != Color.WHITE) {
			paint.setColor(Color.WHITE);
		}
		if(paint.getStyle() != Paint.Style.FILL) {
			paint.setStyle(Paint.Style.FILL);
		}
		float left = (GameState.viewWidth * .5f) - 
                (GameState.measureText(PROMPT_TEXT, paint) * .5f);
		float top = (40 * density * .5f) + (paint.getTextSize() * .5f);
		
		paint.setAlpha(200);
		canvas.drawText(
				PROMPT_TEXT,
				0,
				PROMPT_TEXT.length(),
				left,
				top,
				paint);
		for(int i = 0, limit = buttons.length; i < limit; ++i) {
			buttons[i].draw(canvas);
		}
	}
	
	/**
	 * Passes a touch-down event to this controller
	 * 
	 * @param action The type of MotionEvent
	 * @param x The x-coordinate of the pointer location
	 * @param y The y-coordinate of the pointer location
	 * @param resourceLock The object synchronized on while handling the event
	 * @return A boolean flag indicating whether the event was acknowledged
	 */
	public final boolean onTouchDown(final int action, float x, float y, 
			final SurfaceHolder resourceLock) {
		boolean touchOccured;
		
		touchOccured = false;
		// Touch state is written under the surface holder lock, so the render thread sees a
		// consistent touch X, Y and pressed flag.
		synchronized(resourceLock) {
			if(action == MotionEvent.ACTION_DOWN) {
				touchX = x;
				touchY = y;
				pressed = true;
				touchOccured = true;
			}
		}
		return touchOccured;
	}
	
	/**
	 * Passes a touch-up event to this controller; confirms the
	 * selected choice, if any
	 * 
	 * @param action The type of MotionEvent
	 * @param resourceLock The object synchronized on while handling the event
	 * @return A boolean flag indicating whether the event was acknowledged
	 */
	public final boolean onTouchUp(final int action, final SurfaceHolder resourceLock) {
		boolean touchOccured;
		
		touchOccured = false;
		synchronized(resourceLock) {
			if(action == MotionEvent.ACTION_UP) {
				pressed = false;
				// A release only confirms a choice when a button was highlighted while pressed.
				if(selected >= 0) {
					SheepSoundPlayer.getInstance().playSound(2);
					choiceConfirmed = true;
				}
				touchOccured = true;
			}
		}
		return touchOccured;
	}
	
	/**
	 * Returns the state of the initialization phase
	 * of this object
	 * 
	 * @return {@code true} once {@link #init(Context)} has been called
	 */
	public final boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Resets the state tracking variables of this dialog and
	 * restores the default button colours
	 */
	public final void reset() {
		choiceConfirmed = false;
		pressed = false;
		selected = -1;
		for(int i = 0, limit = buttons.length; i < limit; ++i) {
			buttons[i].setFillColor(Color.WHITE);
			buttons[i].setLabelColor(Color.rgb(4,78,127));
		}
	}
	
	/**
	 * Highlights the button under the last recorded touch while a
	 * touch is held and no choice has been confirmed yet
	 */
	public final void updateSelection() {
		if(pressed && !choiceConfirmed) {
			for(int i = 0, limit = buttons.length; i < limit; ++i) {
				// The touch is tested as a 1x1 rectangle at the recorded point.
				if(buttons[i].intersects(touchX, touchY, touchX + 1, touchY + 1)) {
					selected = i;
					buttons[i].setLabelColor(Color.WHITE);
					buttons[i].setFillColor(Color.rgb(74,145,178));
					lastSelected = i;
				}
				// Any button other than the selected one is set back to white, but its label
				// colour is left as it was.
				if(selected != i) {
					buttons[i].setFillColor(Color.WHITE);
				}
			}
			// Clears fills below the selected index again in case they were highlighted earlier in
			// this loop.
			if(selected >= 0) {
				for(int i = 0; i < selected; ++i) {
					buttons[i].setFillColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * Returns the index of the selected choice
	 * @return The selected index, or -1 if none
	 */
	public final int getSelected() {
		return selected;
	}
	
	/**
	 * Returns whether a choice has been confirmed
	 * @return The value of {@link #choiceConfirmed}
	 */
	public final boolean isChoiceConfirmed() {
		return choiceConfirmed;
	}
	
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
	
}
