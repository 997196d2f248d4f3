package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap.Config;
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

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * SplashScreen represents the game splash screen.
 */
public final class SplashScreen {
	/**
	 * The singleton instance.
	 */
	private static volatile SplashScreen instance = null;
	
	/**
	 * The image of the sheep.
	 */
	private Drawable splashImage;
	
	/**
	 * The Paint for drawing text.
	 */
	private Paint paint;
	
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
	 * The bounds of the progress meter in the Splash Screen.
	 */
	private RectF progressBounds;
	
	/**
	 * The bounds of the progress meter outline.
	 */
	private RectF outlineBounds;
	
	/**
	 * The progress width.
	 */
	private float barWidth;
	
	/**
	 * The progress bar height.
	 */
	private float barHeight;
	
	/**
	 * The Blink Start time in milliseconds.
	 */
	private long blinkStart;
	
	/**
	 * The last blink time.
	 */
	private long blinkTime;
	
	/**
	 * Text for tap prompt to start game.
	 */
	private static final CharSequence tapPrompt = "Tap Screen to Play";
	
	/**
	 * The text scale.
	 */
	private float textScale;
	
	/**
	 * The text scale for the title.
	 */
	private float titleScale;
	
	/**
	 * Reference to the context used to get resources.
	 */
	private Context context;
	
	/**
	 * True if we are ready to start showing the splash.
	 */
	private boolean ready;
	
	/**
	 * Reference to the Singleton LevelManager to report load progress.
	 */
	private LevelManager levelManager;
	
	/**
	 * True when the tap prompt blinking has been started.
	 */
	private boolean started;
	
	/**
	 * True when the splash has finished; the progress meter is no longer drawn.
	 */
	private boolean finished;
	
	/**
	 * True when the blink text is visible.
	 */
	private boolean promptVisible;
	
	/**
	 * The path for the title text.
	 */
	private Path titlePath;
	
	/**
	 * The title for the game.
	 */
	private static final CharSequence titleText = "Leapin' Sheep Landon";
	
	/**
	 * @return The singleton instance.
	 */
	public static SplashScreen getInstance() {
		if(instance == null) {
			synchronized(SplashScreen.class) {
				if(instance == null) {
					instance = new SplashScreen();
				}
			}
		}
		return instance;
	}
	
	/**
	 * @return A time value (in milliseconds).
	 */
	private static long nowMillis() {
		// Nanoseconds to milliseconds in float precision, so large uptimes lose resolution; this
		// is only used for blink intervals.
		return (long) FloatMath.ceil(System.nanoTime() * 1.0e-6f);
	}
	
	/**
	 * Initialize the SplashScreen.
	 * @param aContext The Context used to get drawables and resources.
	 */
	public void initialize(Context aContext) {
		ready = true;
		context = aContext;
		scale = DisplayConstants.scale;
		density = DisplayConstants.density;
		blinkStart = 0L;
		levelManager = LevelManager.getInstance();
		started = false;
		finished = false;
		blinkTime = 0L;
		promptVisible = false;
		
		screenWidth = GameState.layoutWidth;
		screenHeight = GameState.layoutHeight;
		
		barWidth = screenWidth * 0.75f;
		barHeight = 10.0f * density;
		// Both bounds are placed at screenWidth and screenHeight plus an eighth, not at half of
		// them, so their final position depends on how layoutWidth and layoutHeight relate to the
		// canvas.
		progressBounds = new RectF(	screenWidth - (barWidth / 2.0f), screenHeight + (screenHeight >> 3),
									screenWidth - (barWidth / 2.0f) + barWidth,
									screenHeight + (screenHeight >> 3) + barHeight);
		// The outline is 1 unit larger on each side than the progress bar.
		outlineBounds = new RectF(	screenWidth - (barWidth * 0.5f) - 1.0f * scale,
									screenHeight + (screenHeight * 0.125f) - 1.0f * density,
									screenWidth - (barWidth * 0.5f) + barWidth + 1.0f * scale,
									screenHeight + (screenHeight * 0.125f) + barHeight + 1.0f * density);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1.5f * scale);
		paint.setStyle(Paint.Style.STROKE);
		textScale = scale;
		textScale *= 0.790f;
		titleScale = scale * 0.780f;
		paint.setTextScaleX(textScale);
		
		Typeface sweetCandy = Typeface.createFromAsset(context.getAssets(), "fonts/sweetcandy.ttf");
		paint.setTypeface(sweetCandy);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Config.RGB_565;
		options.inDither = true;	
		options.inTempStorage = new byte[16 * 1024];
		options.inScaled = true;
		// Loaded as RGB_565 with dithering, so the splash image has no alpha channel.
		splashImage = DrawableFactory.loadScaledResource(R.drawable.sheep_splash,
				Config.RGB_565, options, context);
		
		titlePath = new Path();
		// A 180-degree arc starting at 205 degrees inside a rectangle inset by an eighth of the
		// width; the title is drawn along it.
		titlePath.addArc(new RectF(GameState.getWidth() * 0.125f, GameState.getHeight() * 0.5f - GameState.getHeight() * 0.125f, 
				GameState.getWidth() * 0.125f + GameState.getWidth() - GameState.getWidth() * 0.125f * 2.0f, GameState.getHeight()), 205.0f, 180.0f);
		
	}
	
	/**
	 * Renders the SplashScreen.
	 * 
	 * @param canvas
	 *            The Canvas to draw to.
	 */
	public void draw(Canvas canvas) {
		
		
		// Draws at a size scaled by both density factors and throws if the drawable is not a
		// BitmapDrawable.
		BitmapDrawable bmpDrawable = (BitmapDrawable) splashImage;
		bmpDrawable.setBounds(
				0,
				0,
				(int) FloatMath.ceil(bmpDrawable.getIntrinsicWidth()
						* scale),
				(int) FloatMath.ceil(bmpDrawable.getIntrinsicHeight()
						* density));
		int saveCount = canvas.save();
		bmpDrawable.draw(canvas);
		canvas.restoreToCount(saveCount);

		
		// step is read as a percentage: 0.01 × step × barWidth, so 50 fills half the bar.
		int step = levelManager.getStep();
		
		if(!finished) {
			//draw the progress indicator bar
			paint.setTextScaleX(textScale);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(outlineBounds, 10.0f * scale, 10.0f * density, paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			progressBounds.set(screenWidth - (barWidth * 0.5f), screenHeight +(screenHeight * 0.125f), 
					screenWidth - (barWidth * 0.5f) + (0.01f * step) * barWidth, screenHeight + (screenHeight * 0.125f) + barHeight);
			canvas.drawRoundRect(progressBounds, 10.0f * scale, 10.0f * density, paint);
			
			char[] msg = levelManager.getMessage();
			paint.setTextSize(8.0f * density);
			// Only the step's digits and the '%' that getMessage writes are text; the rest of the
			// shared buffer is stale.
			canvas.drawText(msg, 0, GameState.getMessageIndex(step) + 1, (screenWidth - (screenWidth / 32.0f)), (GameState.getHeight() * 0.649351f), paint);
		}
		
		//draw the game title text
		paint.setTextSize(20.0f * density);
		paint.setTextScaleX(titleScale);
		
		// Drawn every frame, even after the progress bar has been hidden.
		canvas.drawTextOnPath(GameState.toChars(titleText), 0, titleText.length(), titlePath, 0.0f, 0.0f, paint);
		
		if(started && promptVisible) {
			paint.setTextScaleX(textScale);
			paint.setTextSize(13.0f * density);
			char chars[] = GameState.toChars(tapPrompt);
			int len = tapPrompt.length();
			canvas.drawText(chars, 0, len, 
					(screenWidth * 0.5f) + (screenWidth * 0.25f) - (screenWidth * 0.125f) - (screenWidth * (1/64.0f)), 
					screenHeight + (screenHeight * 0.125f), paint);
		}
	}
	
	/**
	 * @return {@code true} if the SplashScreen is ready to render, {@code false} 
	 * if not.
	 */
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Updates the blink time. 
	 */
	public void updateBlink() {
		if(started) {
			// A zero blinkStart restarts the cycle. It is hidden for the first 500 ms and shown
			// until 1000 ms, then the cycle restarts.
			if(blinkStart == 0) { 
				promptVisible = true;
				blinkTime = 0L;
				blinkStart = nowMillis();
			}
			// Uses the blinkTime from the previous call, so the phase is one update behind; on the
			// restarting call it is negative and the prompt stays hidden.
			long time = blinkTime - blinkStart;
			if(time <= (500)) {
				promptVisible = false;
			} else if(time <= (1000)) { 
				promptVisible = true;
			} else if(time > (1000)) {
				blinkStart = 0L;
			}	
			blinkTime = nowMillis(); 
		}
	}
	
	/**
	 * @return The Drawable for the sheep bitmap.
	 */
	public Drawable getSplashImage() {
		return splashImage;
	}
	
	/**
	 * @return {@code true} if the tap prompt blinking has been started.
	 */
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Sets the start flag to begin blinking the tap prompt.
	 */
	public void start() {
		// The prompt only blinks after this call, and updateBlink() must be polled to animate it.
		started = true;
	}
	
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {

		}
	}
	
	/**
	 * @return {@code true} if the splash has finished, {@code false} else.
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Sets the finished flag for the splash screen.
	 */
	public void finish() {
		finished = true;
	}
}
