package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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
 * The first screen the user sees when launching the game.
 */
public final class MenuScreen {

	/**
	 * Lazily created by getInstance with double-checked locking; volatile keeps another thread
	 * from seeing a partly built instance.
	 */
	private static volatile MenuScreen instance = null;

	private static final CharSequence title = "Leapin' Sheep Landon";
	
	private boolean initialized;
	private CharSequence[] labels = {
		"Start",
		"Reset Profile"
	};
	private GameButton[] buttons;
	private Drawable background;
	private int screenWidth;
	private int screenHeight;
	private float widthScale;
	private float heightScale;
	private Paint paint;
	private Path arcPath;
	private float arcOffset;
	private Context context;
	private int selectedIndex;
	private boolean startRequested;
	private boolean touchActive;
	private int lastSelected;
	private float touchX;
	private float touchY;
	
	/**
	 * Default constructor.
	 */
	private MenuScreen() {
	}
	
	/**
	 * Used to get a reference to the singleton.
	 * @return The only instance of this game screen.
	 */
	public static MenuScreen getInstance() {
		if (instance == null) {
			synchronized (MenuScreen.class) {
				if (instance == null) {
					instance = new MenuScreen();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Creates the menu buttons and positions them on the screen.
	 */
	private void layoutButtons() {
		// Layout values are in density-scaled units; the buttons start below a title band 214
		// units tall.
		final float titleHeight = 214 * heightScale;
		final float height = 18 * heightScale;
		final float padding = 1f * (6 * heightScale);
		// Half of the height left under the title, one button and one gap; each button's height is
		// derived from it.
		float rowHeight = (GameState.viewHeight -
			titleHeight - height - padding) / 2;
		// With both scale factors at 1 and a 480 wide view: (480 - 120 - 120 - 0) * 0.5 = 120,
		// which becomes each button's width.
		float buttonWidth = (GameState.viewWidth - 120f * widthScale -
			120f * widthScale - 0f * (widthScale * 12)) * 0.5f;
		float startX;
		float endX;
		float startY;
		float endY;

		startY = (heightScale * 12) + titleHeight;
		
		this.buttons = new GameButton[this.labels.length];
		for (int index = 0; index < this.buttons.length; ++index) {
			// Every button gets the same x, so the buttons form one column near the right edge of
			// the view.
			startX = (GameState.viewWidth -
				GameState.viewWidth * 0.23f) - buttonWidth * 0.5f;
			endY = startY + rowHeight - (6 * heightScale);
			endX = startX + buttonWidth;

			// Initialize the button.
			this.buttons[index] = new GameButton(startX, startY, endX, endY,
				this.labels[index]);
			this.buttons[index].setAlpha(225);
			this.buttons[index].setPaint(this.paint);
			this.buttons[index].setLabelStyle(Paint.Style.FILL);
			this.buttons[index].setLabelSize(12.5f * heightScale);
			this.buttons[index].setFilled(false);
			this.buttons[index].setCornerRadiusX(17.5f * widthScale);
			this.buttons[index].setCornerRadiusY(17.5f * heightScale);
			
			// Set the desired default drawing style.
			this.buttons[index].setBorderColor(Color.BLACK);
			this.buttons[index].setFillColor(Color.WHITE);
			// This call overrides the setFilled(false) made a few lines above, so the buttons end
			// up filled.
			this.buttons[index].setFilled(true);
			this.buttons[index].setLabelColor(Color.BLACK);
			
			// Space between buttons.
			startY = 
				(6 * heightScale) * 2 + endY;

			// clear the button's caption:

			this.buttons[index].clearCaption();
		}
	}

	/**
	 * Sets up the screen.
	 * @return 1 on success, 0 if loading the resources failed.
	 */
	public int initialize(Context context) {

		// Mark as initialized and reset the touch state.
		this.initialized = true;
		// Clearing these flags lets a second initialize call start with no selection and no
		// pending start.
		this.startRequested = false;
		this.touchActive = false;
		this.selectedIndex = -1;
		
		// Get a reference to the application context.
		this.context = context;

		// Scaling information.
		this.widthScale = DisplayConstants.scale;
		this.heightScale = DisplayConstants.density;
		
		// Cache screen dimensions.
		this.screenWidth = GameState.getScreenWidth();
		this.screenHeight = GameState.getScreenHeight();
		
		try {
			// Set up the standard paint style.
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paint.setColor(Color.WHITE);
			this.paint.setStrokeWidth(1.5f * this.widthScale);
			this.paint.setStyle(Paint.Style.STROKE);
			this.arcOffset = 0.78f * this.widthScale;

			// Load the font from the assets.
			Typeface font = Typeface.createFromAsset(this.context.getAssets(),
					"fonts/sweetcandy.ttf");
			this.paint.setTypeface(font);
	
			// Attempt to load the background bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			options.inTempStorage = new byte[16 * 1024];
			options.inScaled = true;
			this.background = DrawableFactory.loadScaledResource(R.drawable.opening_screen,
				Bitmap.Config.RGB_565, options, this.context);
	
			// Initialize each button.
			layoutButtons();
		} catch (Exception ex) {
			// Any failure while creating the paint, font, background or buttons returns 0 and
			// skips the arc path, so draw must not run after a 0 result.
			return 0;
		}
		
		this.arcPath = new Path();
		// The arc's bounds come from the canvas size, not the view size, so getCanvasWidth/Height
		// must already be valid here.
		this.arcPath.addArc(new RectF(0, (GameState.getCanvasHeight() * 0.5f) -
			((GameState.getCanvasHeight() * 0.125f) * 2), GameState.getCanvasWidth(),
			(GameState.getCanvasHeight() * 0.5f) - (GameState.getCanvasHeight() * 0.125f)
			+ GameState.getCanvasHeight()),
			208.5f, 180f);
		
		// Done.
		return 1;
	}

	public void draw(Canvas canvas) {
		
		// Rescale the graphics.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)this.background;
		// The bounds are recomputed on every frame from the intrinsic size; ceil keeps the scaled
		// image from falling one pixel short.
		bitmapDrawable.setBounds(0, 0,
				(int)FloatMath.ceil(bitmapDrawable.getIntrinsicWidth() * this.widthScale),
				(int)FloatMath.ceil(bitmapDrawable.getIntrinsicHeight() * this.heightScale));
				
		// Draw the transformed background image.
		int count = canvas.save();
		bitmapDrawable.draw(canvas);
		canvas.restoreToCount(count);
		
		// Only the first button is drawn unless the mode is zero.
		count = 1;
		// When the mode is not 0, only the Start button is drawn, and updateSelection likewise
		// hit-tests only that one.
		if (GameState.mode == 0) {
			count = this.buttons.length;
		}
		
		// Draw each button.
		for (int index = 0; index < count; ++index) {
			this.buttons[index].draw(canvas);
		}
	}
	
	/**
	 * Handles a touch-down event.
	 * @param action The touch action.
	 * @param x The touch's x-coordinate.
	 * @param y The touch's y-coordinate.
	 * @param holder Surface holder to lock when updating the reference point.
	 * @return True if the touch is handled, false otherwise. 
	 */
	public boolean onTouchDown(int action, float x, float y, SurfaceHolder holder) {
		boolean handled = false;
		
		// Locks the holder so the touch fields do not change in the middle of a frame that reads
		// them under the same lock.
		synchronized (holder) {
			if (action == MotionEvent.ACTION_DOWN) {

				// Initialize the last reference point for sliding:
				this.touchX = x;
				this.touchY = y;
				this.touchActive = true;
				
				handled = true;
			}
		}
		
		return handled;
	}
	
	/**
	 * Handles a touch-up event.
	 * @param action The touch action.
	 * @param holder Surface holder to lock while updating the state.
	 * @return True if the touch is handled, false otherwise. 
	 */
	public boolean onTouchUp(int action, SurfaceHolder holder) {
		boolean handled = false;
		
		synchronized (holder) {
			if (action == MotionEvent.ACTION_UP) {
				this.touchActive = false;
				
				// If a button is selected, play a sound and request its action:
				if (this.selectedIndex >= 0) {
					SheepSoundPlayer.getInstance().playSound(2);
					this.startRequested = true;
				}
				
				handled = true;
			}
		}
		
		return handled;
	}
	
    /**
     * @return True once the screen has been initialized.
     */
    public boolean isInitialized() {
        return this.initialized;
    }

	/**
	 * Clears the selection and touch state and restores the button colors.
	 */
	public void reset() {
		this.startRequested = false;
		this.touchActive = false;
		this.selectedIndex = -1;
		
		// Update styles.
		for (int index = 0; index < this.buttons.length; ++index) {
			this.buttons[index].setFillColor(Color.WHITE);
			this.buttons[index].setLabelColor(Color.DKGRAY);
		}
	}
	
	/**
	 * Updates the selection state of each button based on its current position
	 * and that of the cursor.
	 */
	public void updateSelection() {
		int buttonCount;
		
		// Must we bother updating the button focus states?
		if (!this.touchActive || this.startRequested) {
			return;
		}

		// Determine how many buttons to check.
		if (GameState.mode == 0) {
			buttonCount = this.buttons.length;
		} else {
			buttonCount = 1;
		}
		
		// Update each button determining if it intersects with the cursor.
		for (int index = 0; index < buttonCount; ++index) {
			
			// Select the button under the last touched location:
			if (this.buttons[index].intersects(this.touchX, this.touchY,
					this.touchX + 1, this.touchY + 1)) {
				this.selectedIndex = index;
				this.buttons[index].setLabelColor(Color.DKGRAY);
				this.buttons[index].setFillColor(Color.LTGRAY);
				this.lastSelected = index;
			}
			
			// Do we need to unselect the button?
			if (this.selectedIndex != index) {
				this.buttons[index].setFillColor(Color.WHITE);
			}
		}
		
		// Make sure all buttons prior to this one is unselected:
		if (this.selectedIndex >= 0) {
			for (int index = 0; index < this.selectedIndex; ++index) {
				this.buttons[index].setFillColor(Color.WHITE);
			}
		}
	}

	/**
	 * @return True if a button was released while selected.
	 */
	public boolean isStartRequested() {
		return this.startRequested;
	}

	/**
	 * @return The index of the selected button (0 Start, 1 Reset Profile), or -1 if none.
	 */
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
