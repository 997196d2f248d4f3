package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.graphics.GameButton;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * The main component of the CountByMenu.  It represents a menu selecting which number
 * the sheep should count by.
 */
public final class CountByMenu {
	/**
	 * The singleton instance.
	 */
	private static volatile CountByMenu instance;
	
	/**
	 * Reference to the context used to get resources.
	 */
	private Context context;
	
	/**
	 * The density scale of the device screen.  This is used to position
	 * and size the elements in the game screen properly on different devices.
	 */
	private float scale;
	
	/**
	 * The scale to use for drawing widgets and other scaled elements in the game.
	 * This is used to position and size the different HUD elements properly on 
	 * different devices.
	 */
	private float density;
	
	/**
	 * The width of the device screen.
	 */
	private int screenWidth;
	
	/**
	 * The height of the device screen.
	 */
	private int screenHeight;
	
	/**
	 * The Drawable for the background.
	 */
	private Drawable background;
	
	/**
	 * True if we are ready to start showing the screen.
	 */
	private boolean ready;
	/**
	 * The title of the menu.
	 */
	private static final CharSequence title = "Count By";
	
	/**
	 * The number labels of the menu.
	 */
	private static CharSequence[] optionNames = new CharSequence[] { "One", "Two",
		"Three", "Four", "Five" };
	
	/**
	 * The buttons for each number option.
	 */
	private GameButton[] buttons = null;
	
	/**
	 * The paint used to render text and elements on the screen.
	 */
	private Paint paint;
	
	/**
	 * True if the user is pressing on the screen.
	 */
	private boolean touching;
	
	/**
	 * The x-position of the touch event.
	 */
	private float touchX;
	
	/**
	 * The y-position of the touch event.
	 */
	private float touchY;
	
	/** 
	 * The currently selected index in the option list.
	 */
	private int selectedIndex;
	
	/**
	 * True when the player has selected an option. 
	 */
	private boolean finished;
	
	/**
	 * The last button to be pressed.
	 */
	private int lastPressed;
	
	/**
	 * @return The singleton instance.
	 */
	public static CountByMenu getInstance() {
		// Double-checked locking; the field is volatile so a second thread never sees a partly
		// built instance.
		if(instance == null) {
			synchronized(CountByMenu.class) {
				if(instance == null) {
					instance = new CountByMenu();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Lays out the buttons for the screen.
	 */
	private void layoutButtons() {
		// Vertical room left after two 40-unit margins and four 6-unit gaps; it is divided by
		// five to give each button's height step.
		float availableHeight =  GameState.screenHeight - 40 * density - 40 * density - 4 * 6 * density;
		float x = 0, y = 0;
		// Button width is half of what remains of the screen width after two 85-dp margins.
		float buttonWidth = (GameState.screenWidth - 85 * scale - 85 * scale - 0 * scale * 0) * 0.5f;
		float spacing = ((availableHeight)/ 5.0f);
		// Centres the column of buttons on half the screen width.
		x = GameState.screenWidth * 0.5f - (buttonWidth / 2.0f);
		y = 40 * density + 12 * density;
		buttons = new GameButton[5];
		for(int i = 0; i < buttons.length; i++) {
			// Each button is spacing minus 6 units tall; the next one starts 6 units below the
			// previous bottom plus a further 12 units, as set at the end of the loop.
			buttons[i] = new GameButton(x, y , (x+buttonWidth) - 0 * scale, y + spacing - 6 * density, optionNames[i]);
			y = y + spacing - 6 * density;
			buttons[i].setAlpha(200);
			buttons[i].setPaint(paint);
			buttons[i].setLabelStyle(Paint.Style.FILL);
			buttons[i].setLabelSize(15 * density);
			buttons[i].setFilled(true);
			buttons[i].setCornerRadiusX(17.5f * scale);
			buttons[i].setCornerRadiusY(17.5f * density);
			buttons[i].setBorderColor(Color.LTGRAY);
			buttons[i].setFillColor(Color.WHITE);
			buttons[i].setFilled(true);
			buttons[i].setLabelColor(Color.rgb(4, 78, 127));
			// Called last, after all style setters, so the button uses the final colours and
			// sizes.
			buttons[i].refresh();
			y += 6 * density * 2;
		}
	}
	
	/**
	 * Initializes the CountByMenu.
	 * @param aContext The Context used to get drawables and resources.
	 */
	public int initialize(Context aContext) {
		int r = 0;
		// Set before the try block, so isReady() reports true even if the font or layout fails and
		// 0 is returned.
		ready = true;
		finished = false;
		// -1 means no option chosen; onTouchUp only finishes the menu once this is 0 or more.
		selectedIndex = -1;
		context = aContext;
		scale = DisplayConstants.scale;
		density = DisplayConstants.density;
		screenWidth = GameState.getScreenWidth();
		screenHeight = GameState.getScreenHeight();
		lastPressed = 0;
		try {
			// create the paint used to draw the text
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1.5f * scale);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextScaleX(0.790f * scale);
			Typeface sweetCandy = Typeface
					.createFromAsset(context.getAssets(),
							"fonts/sweetcandy.ttf");
			paint.setTypeface(sweetCandy);

			// get the background
			background = SplashScreen.getInstance().getSplashImage();
			// layout the buttons
			layoutButtons();
			// 1 is returned only when every step above succeeded; any exception leaves 0.
			r = 1;
		} catch(Exception e) {
		}
		return r;
	}
	
	/**
	 * Draws the screen.
	 * 
	 * @param canvas
	 *            The canvas to draw to.
	 */
	public void draw(Canvas canvas) {
		
		// Assumes the background is a BitmapDrawable; any other Drawable throws
		// ClassCastException.
		BitmapDrawable bmpDrawable = (BitmapDrawable) background;
		bmpDrawable.setBounds(
				0,
				0,
				(int) FloatMath.ceil(bmpDrawable.getIntrinsicWidth()
						* scale),
				(int) FloatMath.ceil(bmpDrawable.getIntrinsicHeight()
						* density));
		// Saving and restoring keeps drawing the background from changing the canvas state for the
		// title and buttons.
		int saveCount = canvas.save();
		bmpDrawable.draw(canvas);
		canvas.restoreToCount(saveCount);
		
		paint.setTextSize(27 * density);
		if (paint.getColor() != Color.WHITE)
			paint.setColor(Color.WHITE);
		if (paint.getStyle() != Paint.Style.FILL)
			paint.setStyle(Paint.Style.FILL);
		// Centred on half the screen width, matching the button column in layoutButtons.
		float titleX = (GameState.screenWidth) * 0.5f;
		float titleY = 40 * density * 0.5f;
		float titleWidth = GameState.measureText(title, paint);
		titleX = titleX - (titleWidth * 0.5f);
		paint.setAlpha(200);
		canvas.drawText(title, 0, title.length(),
				titleX, (titleY + paint.getTextSize() * 0.5f), paint);
		int len = buttons.length;
		for (int i = 0; i < len; i++) {
			buttons[i].draw(canvas);
		}
	}
	
	/**
	 * Handles a touch event down.
	 * 
	 * @param action
	 *            The action of the motion event.
	 * @param x
	 *            The x-position of the event.
	 * @param y
	 *            The y-position of the event.
	 * @param surfaceHolder
	 *            The SurfaceHolder
	 * @return {@code true} if the event was handled, {@code false} otherwise.
	 */
	public boolean onTouchDown(int action, float x, float y,
			SurfaceHolder surfaceHolder) {
		boolean result = false;
		// Locks on the holder so the touch fields are not changed while the render thread reads
		// them.
		synchronized (surfaceHolder) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchX = x;
				touchY = y;
				touching = true;
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * Handles a touch event up for the CountByMenu screen.
	 * 
	 * @param action
	 *            The action of the motion event.
	 * @param surfaceHolder
	 *            The SurfaceHolder
	 * @return {@code true} if the event was handled, {@code false} otherwise.
	 */
	public boolean onTouchUp(int action, SurfaceHolder surfaceHolder) {
		boolean result = false;
		synchronized (surfaceHolder) {
			switch (action) {
			case MotionEvent.ACTION_UP:
				// A release only ends the menu when a press has first landed on a button.
				if (selectedIndex >= 0) {
					SheepSoundPlayer.getInstance().playSound(2);
					finished = true;
				}
				touching = false;
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * @return {@code true} if the CountByMenu is ready to render, {@code false} 
	 * if not.
	 */
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Resets the menu.
	 */
	public void reset() {
		finished = false;
		selectedIndex = -1;
		int len = buttons.length;
		for (int i = 0; i < len; i++) {
			buttons[i].setFillColor(Color.WHITE);
			buttons[i].setLabelColor(Color.rgb(4, 78, 127));
		}
	}
	
	/**
	 * Updates the currently selected button.
	 */
	public void updateSelection() { 
		if(touching && !finished) {
			for(int i = 0; i < buttons.length; i++) {
				// A zero-size rectangle at the touch point, so this is a point-in-button test.
				if(buttons[i].intersects(touchX, touchY, touchX, touchY)) {
					selectedIndex = i;
					buttons[i].setLabelColor(Color.WHITE);
					buttons[i].setFillColor(Color.rgb(74, 145, 178));
					lastPressed = i;
				}
				// Clears the fill of every button except the selected one; the label colour is not
				// reset here, only in reset().
				if(selectedIndex != i) {
					buttons[i].setFillColor(Color.WHITE);
				}
			}
			if(selectedIndex >= 0) {
				// Repeats the clearing for the buttons before the selection, which the first loop
				// has already done.
				for(int i = 0; i < selectedIndex; i++) {
					buttons[i].setFillColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * @return {@code true} if the user has selected a number to count by.
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * @return The index of the selected option.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {

		}
	}
}
