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

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.GameButton;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * The Class DifficultyMenu.
 */
public final class DifficultyMenu {

	/** The instance. */
	private static volatile DifficultyMenu instance = null;
	
	/** The buttons. */
	private GameButton[] buttons = null;
	
	/** The screen height. */
	private int screenWidth, screenHeight, lastSelected, pressedIndex;
	
	/** The difficulty names. */
	private static CharSequence[] difficultyNames = { "Easy", "Medium", "Hard", "Harder", "Hardest" };
	
	/** The background. */
	private Drawable background;
	
	/** The decode options. */
	private BitmapFactory.Options decodeOptions;
	
	/** The title text. */
	private static final CharSequence titleText = "Choose Difficulty", hintText = "Press Arrow To Continue";
	
	/** The next arrow. */
	private DrawableSprite nextArrow;
	
	/** The scale. */
	private float touchX, touchY, scale, density;
	
	/** The ready. */
	private boolean ready, touching, finished;
	
	/** The paint. */
	private Paint paint;
	
	/** The context. */
	private Context context;
	
	/**
	 * Instantiates a new difficulty menu.
	 */
	private DifficultyMenu() {
		
	}
	
	/**
	 * Gets the single instance of DifficultyMenu.
	 *
	 * @return single instance of DifficultyMenu
	 */
	public static DifficultyMenu getInstance() {
		if (instance == null) {
			synchronized (DifficultyMenu.class) {
				if (instance == null) {
					instance = new DifficultyMenu();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Layout buttons.
	 */
	private void layoutButtons() {
		
		// Splits the space left after both borders and four button gaps into five rows; for
		// example a 480 screen at density 1 gives (480 - 40 - 40 - 24) / 5 = 75.2.
		float buttonGap = 6.0f, buttonCornerY = 12.0f, topBorder = 40.0f, bottomBorder = 40.0f,
		rowHeight = (availableHeight() - topBorder * density - bottomBorder * density
				- buttonGap * density * 4.0f) / 5.0f;
		
		// Half the screen width less 12-unit margins at each side; the 0.0f term contributes
		// nothing.
		float buttonWidth = ( ( GameState.screenWidth - 12.0f * scale - 12.0f * scale ) - 0.0f * ( buttonCornerY * scale ) ) * 0.5f,
		buttonTop = 12.0f * density + topBorder * density;
		buttons = new GameButton[5];
		int i = 0, length = buttons.length;
		for ( ; i < length; i++ ) {
			// Each button is centred, then trimmed on the right by buttonCornerY * scale.
			float buttonLeft = (GameState.screenWidth * 0.5f - buttonWidth * 0.5f), 
			buttonRight = (buttonLeft + buttonWidth - buttonCornerY * scale), 
			buttonBottom = (buttonTop + rowHeight - buttonGap * density);
			
			buttons[i] = new GameButton(buttonLeft, buttonTop, buttonRight, buttonBottom,
					difficultyNames[i]);
			GameButton button = buttons[i];
			
			button.setPaint(paint);
			button.setLabelStyle(Paint.Style.FILL);
			button.setLabelSize(15.0f * density);
			button.setFilled(false);
			button.setCornerRadiusX(20.0f * scale);
			button.setCornerRadiusY(20.0f * density);
			button.setBorderColor(Color.WHITE);
			button.setFillColor(Color.rgb(74, 145, 178));
			button.setLabelColor(Color.WHITE);
			button.clearCaption();
			
			if (i == 0) {
				buttons[i].setFilled(true);
			}
			
			// i is always below length inside the loop, so this always advances buttonTop by two
			// gaps.
			if (i != length) {
				buttonTop = buttonBottom + buttonGap * density * 2.0f;
				continue;
			}
		}
	}
	
	/**
	 * The height between border buffers.
	 *
	 * @return the float
	 */
	private float availableHeight() {
		return GameState.screenHeight;
	}
	
	/**
	 * Inits the menu.
	 *
	 * @param context the context
	 * @return 1 if successful, otherwise 0
	 */
	public final int init(Context context) {
		// Set the defaults
		
		this.ready = true;
		this.finished = false;
		// -1 means no button has been pressed yet.
		this.pressedIndex = -1;
		
		// Scale factors for this device's display
		this.scale = DisplayConstants.scale;
		this.density = DisplayConstants.density;
		
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 has no alpha channel and halves memory compared with ARGB_8888.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inDither = true;
		decodeOptions.inTempStorage = new byte[16 * 1024];
		decodeOptions.inScaled = true;
		
		screenWidth = GameState.getScreenWidth();
		screenHeight = GameState.getScreenHeight();
		lastSelected = 0;
		touching = false;
		this.context = context;
		try {
			// Set the text
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1.5f * scale);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextScaleX(scale * 0.79f);
			Typeface ttf = Typeface.createFromAsset(this.context.getAssets(), "fonts/sweetcandy.ttf");
			paint.setTypeface(ttf);
			
			// Cache the image
			background = SplashScreen.getInstance().getSplashImage();
			// Must run after paint is created, because each button keeps a reference to it.
			layoutButtons();
			
			Drawable image = null;
			
			// Load the overlay button
			image = this.context.getResources().getDrawable(R.drawable.right_page_arrow);
			
			// Create and place the overlay button
			Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.right_page_arrow, decodeOptions);
			Animation buttonGraphic = new Animation(1);
			Drawable scaledImage = DrawableFactory.scaleBitmap(bitmap, 1.0f, 1.0f,
					false, 0);
			buttonGraphic.addFrame(scaledImage, 1);
			// Throws ClassCastException if the resource is not a bitmap drawable; init then
			// returns 0.
			if ( ( (BitmapDrawable) image ).getPaint().isAntiAlias() ) {
				( (BitmapDrawable) image ).setAntiAlias( false );
			}
			nextArrow = new DrawableSprite(this, buttonGraphic);
			// Puts the arrow one and a half arrow widths in from the right edge.
			nextArrow.setX( GameState.getRightEdge() - ( nextArrow.getWidth() + nextArrow.getWidth() * 0.5f ) );
			nextArrow.setY( GameState.getBottomEdge() - nextArrow.getHeight() * 0.5f );
		} catch (Exception e) {
			// Any failure leaves the menu partly set up; callers must check for 0.
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 */
	public final void draw( Canvas canvas ) {
		// Draw scaled background
		BitmapDrawable backgroundImage = (BitmapDrawable) background;
		// Width scales by scale and height by density, so the aspect ratio is kept only when the
		// two are equal.
		backgroundImage.setBounds(0, 0,
				(int) FloatMath.ceil( scale * backgroundImage.getIntrinsicWidth()),
				(int) FloatMath.ceil( density * backgroundImage.getIntrinsicHeight()));
		
		int savedSteps = canvas.save();
		backgroundImage.draw( canvas );
		canvas.restoreToCount( savedSteps );
		
		// Draw the menu title
		paint.setTextSize(36.0f * 0.75f * density);
		// Checks before setting, since buttons share this paint and may change it.
		if (paint.getColor() != Color.WHITE) {
			paint.setColor(Color.WHITE);
		}
		if (paint.getStyle() != Paint.Style.FILL) {
			paint.setStyle(Paint.Style.FILL);
		}
		canvas.drawText(titleText, 0, titleText.length(), (GameState.screenWidth * 0.5f)
				- (GameState.measureText(titleText, paint) * 0.5f), (40.0f * density * 0.5f)
				+ (paint.getTextSize() * 0.5f), paint);
		
		int i = 0, length = buttons.length;
		for ( ; i < length; i++ ) {
			buttons[i].draw( canvas );
		}
		
		paint.setTextSize( 20.0f * 0.75f * density );
		canvas.drawText( hintText, 0, hintText.length(), (GameState.screenWidth * 0.5f)
				- (GameState.measureText(hintText, paint) * 0.5f), (GameState.screenHeight - 40.0f * density * 0.5f)
				+ (paint.getTextSize() * 0.5f), paint);

		nextArrow.draw( canvas );
	}
	
	/**
	 * Handles a release event.
	 *
	 * @param action the motion event action
	 * @return true, if successful
	 */
	public final boolean onRelease(int action) {
		boolean handled = false;
		
		if (action == MotionEvent.ACTION_UP) {

			// Stop tracking the touch once a button was pressed
			if (pressedIndex >= 0) {
				// Clearing touching lets the next update test the arrow instead of the buttons.
				touching = false;
			}
			
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * On touch.
	 *
	 * @param action the motion event action
	 * @param x the x
	 * @param y the y
	 * @return true, if successful
	 */
	public final boolean onTouch( int action, float x, float y ) {
		boolean handled = false;
		
		if ( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			this.touchX = x;
			this.touchY = y;
			
			handled = true;
			touching = true;
		}
		
		return handled;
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
	 * Update.
	 */
	public final void update() {
		int i = 0, length = buttons.length;
		float x = touchX, y = touchY;
		if ( touching ) {
			for ( ; i < length; i++ ) {
				// A point test: the rectangle has no size.
				if( buttons[ i ].intersects(x, y, x, y ) ) {
					pressedIndex = i;
					buttons[i].setFilled(true);
					lastSelected = i;
				}
				if ( pressedIndex != i ) {
					buttons[i].setFilled(false);
				}
			}
			
			if ( pressedIndex >= 0 ) {
				// Clears highlights above the pressed one; those after it were already cleared in
				// the loop.
				for ( i = 0; i < pressedIndex; i++ ) {
					buttons[i].setFilled(false);
				}
			}
		} else if( (touchX >= nextArrow.x && touchX <= nextArrow.x + (nextArrow.getWidth()))
				&& (touchY >= nextArrow.y && touchY <= nextArrow.y + (nextArrow.getHeight())) )
		{
			finished = true;
		}
	}
	
	/**
	 * Checks if is finished.
	 *
	 * @return true, if is finished
	 */
	public final boolean isFinished() {
		return finished;
	}
	
	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
