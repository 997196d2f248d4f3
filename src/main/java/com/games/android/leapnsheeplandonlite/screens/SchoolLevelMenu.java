/*
 * Shows a full-screen menu of three stacked level buttons over a scaled splash background, and
 * reports which one the player picked. init must run before draw, update or reset, since it builds
 * the paint, background and buttons those methods use. onTouch records a press position, update
 * hit-tests that position against the buttons and highlights the hit one, and onRelease turns a
 * held selection into a chosen level. The caller polls isLevelChosen and getSelectedLevel, and
 * calls reset to reuse the single shared instance.
 */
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

public class SchoolLevelMenu {
	private static volatile SchoolLevelMenu instance = null;
	private float touchX;
	private float touchY;
	/**
	 * Index of the highlighted button, or -1 until update finds a hit; a touch that hits no button
	 * keeps the previous value.
	 */
	private int selectedIndex;
	private int lastSelected;
	private int screenWidth;
	private int screenHeight;
	private boolean ready;
	/**
	 * Set only by onRelease; while true, update stops changing the highlight until reset clears
	 * it.
	 */
	private boolean levelChosen;
	private float scale;
	private Drawable background;
	private Context context;
	private static final CharSequence titleText = "Which School Level?";
	private Paint paint;
	private float textScale;
	private boolean touching = false;
	private float density;
	private GameButton[] buttons = null;
	private static final CharSequence[] levelNames = {
		"Kindy",
		"Junior",
		"High",
	};
	
	private SchoolLevelMenu() {
		
	}
	
	public static SchoolLevelMenu getInstance() {
		if (instance == null) {
			synchronized (SchoolLevelMenu.class) {
				if (instance == null) {
					instance = new SchoolLevelMenu();
				}
			}
		}
		
		return instance;
	}
	
	private void layoutButtons() {
		// Row height splits the screen height left after a 40 and a 140 density-scaled border and
		// two 12-unit gaps. For example, at density 1 and height 480 it is (480 - 40 - 140 - 12) /
		// 3 = 96.
		float margin = 85.0f, horizontalMarginCorner = margin, verticalMarginCorner = 12.0f, topBorder = 40.0f, bottomBorder = 140.0f,
		rowHeight = (availableHeight() - density * topBorder - bottomBorder * density - 6.0f * density * 2.0f) / 3.0f;
		
		// The term multiplied by 0.0f adds nothing, so the width is half of the screen width less
		// two 85-unit margins: (800 - 170) / 2 = 315 for width 800 at scale 1.
		float buttonWidth = ( ( GameState.screenWidth - horizontalMarginCorner * scale - horizontalMarginCorner * scale ) - 0.0f * ( verticalMarginCorner * scale ) ) * 0.5f,
		buttonTop = 65.0f * density + topBorder * density;
		buttons = new GameButton[3];
		int i = 0, length = buttons.length;
		for ( ; i < length; i++ ) {
			// Each button is centred horizontally and ends 6 density units short of its row;
			// continuing the height-480 example, the tops and bottoms are 105 to 195, 207 to 297
			// and 309 to 399.
			float buttonLeft = (GameState.screenWidth * 0.5f - buttonWidth * 0.5f), 
			buttonRight = (buttonLeft + buttonWidth), 
			buttonBottom = (buttonTop + rowHeight - 6.0f * density);
			
			buttons[i] = new GameButton(buttonLeft, buttonTop, buttonRight, buttonBottom,
					levelNames[i]);
			GameButton button = buttons[i];
			
			button.setAlpha(200);
			button.setPaint(paint);
			button.setLabelStyle(Paint.Style.FILL);
			button.setLabelSize(12.5f * density);
			button.setFilled(false);
			button.setCornerRadiusX(17.5f * scale);
			button.setCornerRadiusY(17.5f * density);
			button.setBorderColor(Color.LTGRAY);
			button.setFillColor(Color.WHITE);
			// The later setFilled(true) overrides the earlier false, so every button starts filled
			// white.
			button.setFilled(true);
			button.setLabelColor(Color.rgb(4, 78, 127));
			button.clearCaption();
			
			if ( i != length ) {
				buttonTop = buttonBottom + 6.0f * density * 2.0f;
				continue;
			}
			
		}
	}
	
	private float availableHeight() {
		return GameState.screenHeight;
	}
	
	/**
	 * Returns 0 if anything in the try block throws, such as a missing font asset, leaving paint,
	 * background or buttons unset.
	 */
	public final int init(Context context) {
		// Set the defaults
		this.ready = true;
		this.levelChosen = false;
		this.touching = false;
		selectedIndex = -1;
		this.context = context;
		
		// Scale factors for this device's display
		this.scale = DisplayConstants.scale;
		this.density = DisplayConstants.density;
		
		screenWidth = GameState.getScreenWidth();
		screenHeight = GameState.getScreenHeight();
		
		try {
			// Set the text
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1.5f * scale);
			paint.setStyle(Paint.Style.STROKE);
			textScale = scale * 0.79f;
			Typeface ttf = Typeface.createFromAsset(this.context.getAssets(), "fonts/sweetcandy.ttf");
			paint.setTextScaleX( textScale );
			paint.setTypeface( ttf );
			
			// Cache the image
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodeOptions.inDither = true;
			decodeOptions.inTempStorage = new byte[16 * 1024];
			decodeOptions.inScaled = true;
			background = DrawableFactory.loadScaledResource(R.drawable.sheep_splash,
					Bitmap.Config.RGB_565, decodeOptions, this.context);
			layoutButtons();
		} catch (Exception e) {
			return 0;
		}
		
		return 1;
	}
	
	public final void draw(Canvas canvas) {
		// Draw scaled background
		BitmapDrawable backgroundImage = (BitmapDrawable) background;
		// Bounds are the bitmap's intrinsic size multiplied by scale for width and by density for
		// height, rounded up.
		backgroundImage.setBounds(0, 0,
				(int) FloatMath.ceil( scale * backgroundImage.getIntrinsicWidth()),
				(int) FloatMath.ceil( density * backgroundImage.getIntrinsicHeight()));
		
		int savedSteps = canvas.save();
		backgroundImage.draw( canvas );
		canvas.restoreToCount( savedSteps );
		
		// Draw the menu title
		paint.setTextSize(36.0f * 0.75f * density);
		if (paint.getColor() != Color.WHITE) {
			paint.setColor(Color.WHITE);
		}
		if (paint.getStyle() != Paint.Style.FILL) {
			paint.setStyle(Paint.Style.FILL);
		}
		
		// The alpha is set after the colour check because setColor replaces the alpha too.
		paint.setAlpha(200);
		
		// The title is centred horizontally on its measured width, with its baseline at half the
		// top border plus half the text size.
		canvas.drawText(titleText, 0, titleText.length(), (GameState.screenWidth * 0.5f)
				- (GameState.measureText(titleText, paint) * 0.5f), (40.0f * density * 0.5f)
				+ (paint.getTextSize() * 0.5f), paint);
		
		int i = 0, length = buttons.length;
		for ( ; i < length; i++ ) {
			buttons[i].draw( canvas );
		}
	}
	
	/**
	 * On touch.
	 *
	 * @param action the motion event action
	 * @param x the x
	 * @param y the y
	 * @param screenBuffer
	 * @return true, if successful
	 */
	public final boolean onTouch( int action, float x, float y, SurfaceHolder screenBuffer ) {
		// Locking the surface holder makes the touch fields change only while no other code
		// holding the same lock is running.
		synchronized(screenBuffer) {
			boolean handled = false;
			
			if ( action == MotionEvent.ACTION_DOWN) {
				this.touchX = x;
				this.touchY = y;
				
				handled = true;
				touching = true;
			}
			return handled;
		}
	}
	
	/**
	 * On release.
	 *
	 * @param action the motion event action
	 * @param screenBuffer
	 * @return true, if successful
	 */
	public final boolean onRelease( int action, SurfaceHolder screenBuffer ) {
		boolean handled = false;
		synchronized(screenBuffer) {
			
			if ( action == MotionEvent.ACTION_UP) {
				touching = false;
				// Only ACTION_DOWN sets the position, so a release counts as a choice only if some
				// earlier update had already found a hit.
				if ( selectedIndex >= 0 ) {
					SheepSoundPlayer.getInstance().playSound( 2 );
					levelChosen = true;
				}
				
				handled = true;
			}
			
			return handled;
		}
	}
	
	/**
	 * Checks if is ready.
	 *
	 * @return true, if is ready
	 */
	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * Reset.
	 */
	public final void reset() {
		// Restores the unselected colours so the same buttons can be shown again after a level was
		// chosen.
		levelChosen = false;
		touching = false;
		selectedIndex = -1;
		int i = 0, length = buttons.length;
		for ( ; i < length; i++ ) {
			buttons[i].setFillColor(Color.WHITE);
			buttons[i].setLabelColor(Color.rgb(4, 78, 127));
		}
	}
	
	/**
	 * Update.
	 */
	public final void update() {
		int i = 0, length = buttons.length;
		if ( touching && !levelChosen ) {
			for ( ; i < length; i++ ) {
				// The touch is tested as a one-pixel rectangle at the touch point.
				if( buttons[ i ].intersects( touchX, touchY, touchX + 1, touchY + 1 ) ) {
					selectedIndex = i;
					buttons[i].setLabelColor(Color.WHITE);
					buttons[i].setFillColor(Color.rgb(74, 145, 178));
					lastSelected = i;
				}
				if ( selectedIndex != i ) {
					buttons[i].setFillColor(Color.WHITE);
				}
			}
			
			// Buttons before the new hit were compared with the old selectedIndex in the first
			// pass, so this pass whitens them.
			if ( selectedIndex >= 0 ) {
				for ( i = 0; i < selectedIndex; i++ ) {
					buttons[i].setFillColor(Color.WHITE);
				}
			}
		}
	}
	
	public final int getSelectedLevel() {
		return selectedIndex;
	}
	
	public final boolean isLevelChosen() {
		return levelChosen;
	}
	
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
