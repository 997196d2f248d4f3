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

import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.graphics.GameButton;
import com.games.android.leapnsheeplandonlite.graphics.LockableGameButton;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;

/**
 * This is a rather simple (hopefully quite self-explanatory)
 * implementation of a Level-Selection Screen.
 * 
 */
public final class LevelSelectScreen {
	private       volatile   static LevelSelectScreen  instance;
	private static final     CharSequence[]            LEVEL_NAMES = new CharSequence[] {
		"Level 1", "Level 2", "Level 3", "Level 4", "Level 5",
		"Level 6", "Level 7", "Level 8", "Level 9", "Level 10",
	};
	private static final     CharSequence              LEVEL_TAG   = "LEVEL";
	private static final     CharSequence              LOCKED_TAG  = "LOCKED";
	private static final     CharSequence              TITLE       = "Select Level";
	// Drawing-related...
	private Drawable         background;
	private Paint            paint;
	private LockableGameButton[]      levelButtons = null;
	// Rescaling-related...
	private float            scaleX, scaleY;
	private int 			 screenHeight, screenWidth;
	// Touch-related...
	private float            touchX, touchY;
	// Primitives...
	private boolean          touching, levelConfirmed; 
	private int              selectedIndex;
	private boolean          initialized;
	private Context          context;
	
	/**
	 * This is a quite standard MultiThreading-Safe Singleton. 
	 *  
	 * @return The Only Instance 
	 */
	public static LevelSelectScreen getInstance() {
		if (instance == null) synchronized (LevelSelectScreen.class) {
			if (instance == null) {
				instance = new LevelSelectScreen();
				
			}
		}
		return instance;
	}
	
	/**
	 * This method is responsible for setting proper Styles/Attributes
	 * for custom Buttons. It's quite trivial, indeed :)
	 * 
	 * @param b A custom Button to be styled
	 */
	private void styleButton(GameButton b) { 
		b.setAlpha(200);
		b.setPaint(paint);
		b.setLabelStyle(Paint.Style.FILL);
		b.setLabelSize(15 * scaleY);
		b.setFilled(true);
		b.setCornerRadiusX(17.5f * scaleX);
		b.setCornerRadiusY(17.5f * scaleY);
		b.setBorderColor(Color.LTGRAY);
		b.setFillColor(Color.WHITE);
		b.setFilled(true); 
		b.setLabelColor(Color.rgb(0x04, 0x4e, 0x7f));
		b.clearCaption();
	}
	
	/**
	 * This method is responsible for placing all custom Buttons properly
	 * depending on the GameMode.
	 */
	private void layoutButtons() {
		// Height of one of five rows: screen height minus a 40-unit top and bottom margin and four
		// 6-unit gaps, divided by 5. With scaleY 1 and height 480 that is (480-80-24)/5 = 75.2.
		final float heightFactor    = (GameState.height - 40 * scaleY - 40 * scaleY - 4 * (6 * scaleY)) / 5.0f;   
		// Width of one of two columns: screen width minus 85-unit side margins and two 25-unit
		// gutters, halved. With scaleX 1 and width 800 that is (800-170-50)/2 = 290.
		final float widthFactor     = ((GameState.width - (85 * scaleX) - (85 * scaleX) - 2 * (25 * scaleX)) * 0.5f); 
		float height, width, xOffset = 85 * scaleX, yOffset = 20 * scaleY + 40 * scaleY, offset = xOffset + widthFactor - 25 * scaleX;
				
		levelButtons = new LockableGameButton[10];
		// Game mode 1 builds only levelButtons[0]; slots 1 to 9 stay null, so every loop over the
		// buttons must stop at index 0 in that mode.
		if (GameState.gameMode == 1 /*game mode*/) {
			width  = ((GameState.width - (85 * scaleX) - (85 * scaleX) - 1 * (0 * scaleX)) * 0.5f); 
			height = 20 * scaleY + 40 * scaleY;
			for (int i = 0; i <= 0; i++) {
				float startFirstH = ((GameState.width * 0.5f ) - (0.5f * width)),
					  endFirstH   = startFirstH + width - 0 * scaleX,
					  endFirstV	  = (height + heightFactor - 6 * scaleY);
		
				levelButtons[0] = new LockableGameButton(startFirstH, height, endFirstH, endFirstV, LEVEL_NAMES[0]);
				styleButton(levelButtons[0]);
			}
		} 
		else {
			for (int i = 0; i < levelButtons.length; i++) {
				// the first half of the buttons goes into the first column,
				// the rest starts a second column...
				if (i < (levelButtons.length * 0.5f)) {
					xOffset = 85 * scaleX;
					offset  = xOffset + widthFactor;
					height  = yOffset + heightFactor - 6 * scaleY;
					if (i == 0) {
						levelButtons[i] = new LockableGameButton(xOffset, yOffset, offset , height, LEVEL_NAMES[i]);
						levelButtons[i].unlock();
					}
					else {
						levelButtons[i] = new LockableGameButton(xOffset, yOffset, offset , height, LEVEL_NAMES[i]);
						levelButtons[i].unlock();
					}
					styleButton(levelButtons[i]);
				}
				else {
					// Only the first button of the right column resets yOffset to the top and
					// moves xOffset past the left column plus a 50-unit gutter.
					if (i == (levelButtons.length * 0.5f)) {
						yOffset = 20 * scaleY + 40 * scaleY;
						xOffset = offset + (25 * scaleX) * 2;
						offset  = xOffset + widthFactor;
					}
					height = yOffset + heightFactor - 6 * scaleY;
					levelButtons[i] = new LockableGameButton(xOffset, yOffset, offset , height, LEVEL_NAMES[i]);
					levelButtons[i].unlock();
					styleButton(levelButtons[i]);
				}
				// Next row starts 12 units below this button's bottom edge, which already had 6
				// subtracted, so rows are spaced by a 6-unit gap overall.
				yOffset = (height + (6 * scaleY) * 2);
			}
		}
	}
	
	/**
	 * This method is responsible for initializing all necessary
	 * fields and prepare the screen to be sorta "ready-to-go".
	 * If everything goes well then this method will return 1
	 * otherwise 0.
	 * 
	 * @param c The Context of the current Activity
	 * @return a non-zero int in case of success, zero otherwise
	 */
	public final int init(Context c) {
		// Set before anything can fail, so isInitialized stays true even when init returns 0.
		initialized     	  = true;
		// Every level is reported unlocked here, and layoutButtons unlocks all buttons to match.
		GameState.highestUnlockedLevel = 10;
		levelConfirmed  	  = false;
		touching        	  = false;
		selectedIndex   	  = -1;
		context         	  = c;
		scaleX          	  = DisplayConstants.scale;
		scaleY          	  = DisplayConstants.density;
		screenHeight    	  = GameState.getScreenHeight();
		screenWidth    		  = GameState.getScreenWidth();
		try {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1.5f * scaleX);
			paint.setStyle(Paint.Style.STROKE); 
			paint.setTextScaleX(scaleX * 0.79f);
			Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/sweetcandy.ttf");
			paint.setTypeface(t);
			
			// Reuses the splash image, so the splash screen must already hold it; draw casts it to
			// BitmapDrawable.
			background = SplashScreen.getInstance().getSplashImage();
			layoutButtons();
		}
		catch(Exception e) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * This method renders the LevelSelect screen 
	 * onto the given Canvas.
	 *  
	 * @param c The Canvas that we are supposed to draw on 
	 */
	public final void draw(Canvas c) {
		final BitmapDrawable drawable = (BitmapDrawable)background;
		
		// Bounds are the bitmap's own size scaled and rounded up, anchored at the top-left corner.
		drawable.setBounds(0, 0, (int)FloatMath.ceil(drawable.getIntrinsicWidth()  * scaleX), 
								 (int)FloatMath.ceil(drawable.getIntrinsicHeight() * scaleY));
		// Saving and restoring around the background keeps any canvas state it changes from
		// reaching the title and buttons.
		final int count = c.save();
		drawable.draw(c);
		c.restoreToCount(count);
		paint.setTextSize(27 * scaleY);
		if (paint.getColor() != Color.WHITE)
			paint.setColor(Color.WHITE);
		if (paint.getStyle() != Paint.Style.FILL)
			paint.setStyle(Paint.Style.FILL);
		final float centerX    = GameState.width * 0.50f, 
				    centerY    = (40 * scaleY) * 0.50f;		
		paint.setAlpha(200);
		// Centres the title horizontally and places its baseline half a text height below the
		// middle of the 40-unit header band.
		c.drawText(TITLE, 0, TITLE.length(), (centerX - GameState.measureText(TITLE, paint) * 0.50f), centerY + (paint.getTextSize() * 0.5f), paint);
		// Mode 0 shows all ten buttons; any other mode shows only the first, matching what
		// layoutButtons built.
		final int loops = (GameState.gameMode == 0) ? levelButtons.length : 1;
		
		for (int i = 0; i < loops; i++) {
			// Levels up to highestUnlockedLevel get the 15-unit label; later ones get a smaller
			// 10-unit label.
			if (i <= GameState.highestUnlockedLevel) {
				levelButtons[i].setLabelSize(15 * scaleY);
			}
			else {
				levelButtons[i].setLabelSize(10 * scaleY);
			}
			levelButtons[i].draw(c);
		}
	}
	
	/**
	 * This method is called upon press.
	 * If the Touch-Event was valid, then this method will return true
	 * Store the Touch Points in order to determine the position of touch
	 * 
	 * @param     action The action type
	 * @param     x The absolute x position of touch
	 * @param     y The absolute y position of touch
	 * @param     surface The SurfaceHolder to synchronize on
	 */
	public final boolean onPress(int action, float x, float y, SurfaceHolder surface) {
		// Touch fields are written under the surface holder's lock, the same one onRelease takes.
		synchronized(surface) {
			if (action == MotionEvent.ACTION_DOWN) {
				touchX   = x;
				touchY   = y;   
				touching = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method is called upon release.
	 * If the touch event was valid, then this method will return true
	 * Check if user has selected a level
	 * 
	 * @param     action The action type
	 * @param     surface The SurfaceHolder to synchronize on
	 */
	public final boolean onRelease(int action, SurfaceHolder surface) {
		synchronized(surface) {
			if (action == MotionEvent.ACTION_UP) {
				touching = false;
				// A release confirms a level only when a button was under the finger; otherwise it
				// just ends the touch.
				if (selectedIndex >= 0) {
					SheepSoundPlayer.getInstance().playSound(2);
					levelConfirmed = true;
				} 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @return true once init has been called on this screen
	 */
	public final boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * This method is responsible for resetting all fields 
	 * to their initial values
	 */
	public final void reset() {
		 levelConfirmed = false;
	     touching       = false;
	     selectedIndex  = -1;
	     // Restores default colours only on the buttons that exist for the current mode.
	     final int loops = (GameState.gameMode == 0) ? levelButtons.length : 1;
	     for (int i = 0; i < loops; i++) {
	   		levelButtons[i].setFillColor(Color.WHITE);
	   		levelButtons[i].setLabelColor(Color.rgb(0x04, 0x4e,0x7f));
	     }
	}
	
	/**
	 * Basically we just loop through all Buttons and check whether their intersection points
	 * match the positions of the touch.
	 */
	public final void updateSelection() {
		// Selection is frozen once a level is confirmed.
		if (touching && !levelConfirmed) {
			final int loops = (GameState.gameMode == 0) ? levelButtons.length : 1;
			for (int i = 0; i < loops; i++) {
				if (levelButtons[i].intersects(touchX, touchY, touchX, touchY)) {
					selectedIndex = i;
					levelButtons[i].setLabelColor(Color.WHITE);
					levelButtons[i].setFillColor(Color.rgb(0x4a, 0x91, 0xb2));
					if (levelButtons[i].isLocked() == false)
						levelButtons[i].setFilled(true);
				}
				else {
					// An unlocked button the finger has left drops the selection; a locked one, or
					// any other button, gets its fill set back to white.
					if (selectedIndex == i && levelButtons[i].isLocked() == false)
						selectedIndex = -1;
					else {
						levelButtons[i].setFillColor(Color.WHITE);
						levelButtons[i].setLabelColor(Color.rgb(0x04, 0x4e,0x7f));
					}
				}
			}
			if (selectedIndex >= 0) {
				// Clears highlight on buttons before the selection, since earlier iterations may
				// have coloured them.
				for (int j = 0; j < selectedIndex; j++) {
					levelButtons[j].setFillColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * 
	 * @return True if the user has confirmed a Level
	 */
	public final boolean isLevelConfirmed() {
		return levelConfirmed;
	}
	
	/**
	 * 
	 * @return The selected level
	 */
	public final int getSelectedLevel() {
		// Zero-based button index, or -1 when nothing is selected.
		return selectedIndex;
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
		}
		catch(Throwable t) { }
	}
}
