package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.FixedIdSprite;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;

/**
 * Singleton holding a sprite with the glass pane image, drawn
 * over the scene with an adjustable alpha.
 * @see FixedIdSprite
 * @see Animation
 * @see DrawableFactory
 */
public final class GlassPaneBackground {
	/** The single instance of this singleton */
	private static volatile GlassPaneBackground instance = null;
	
	/** Sprite showing the glass pane image */
	private FixedIdSprite sprite;
	/** The current alpha of the background  */
	private int alpha;
	/** A flag signaling the state of the initialization process */
	private boolean initialized;
	
	/**
	 * Constructor does minimal work since the class is a singleton accessible through
	 * {@link #getInstance()}
	 */
	private GlassPaneBackground() {
		sprite = null;
	}
	
	/**
	 * Getter method exposing the single instance of this class
	 * @return A singleton instance of this class
	 */
	public static GlassPaneBackground getInstance() {
		if(instance == null) {
			synchronized(GlassPaneBackground.class) {
				if(instance == null) {
					instance = new GlassPaneBackground();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Sets the alpha value of the {@link #sprite} and caches it in the 
	 * {@link #alpha} value
	 * <p>
	 * When the value {@code alpha} is zero or less the sprite is made
	 * invisible, otherwise it is made visible.
	 * </p>
	 */
	public final void setAlpha(final int alpha) {
		// Throws if called before init, because the sprite is still null.
		sprite.getDrawable().setAlpha(alpha);
		this.alpha = alpha;
		// Zero or negative alpha hides the sprite completely instead of drawing it transparently.
		if(this.alpha <= 0) {
			sprite.setVisible(false);
		} else {
			sprite.setVisible(true);
		}
	}
	
	/**
	 * Decodes the glass pane image and creates the sprite showing it
	 * @param context The {@link android.content.Context} to use in obtaining the
	 * {@link android.content.res.Resources}
	 */
	public final void init(final Context context) {
		// The flag is set before decoding, so it is true even if decoding throws.
		initialized = true;
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
         options.inDither = true;
        options.inTempStorage = new byte[16 * 1024];
        options.inScaled = true;
        final Animation anim = new Animation(1);
		// This drawable is only used for the anti-alias change, while the sprite frame comes from
		// the separately decoded bitmap.
		final Drawable drawable = context.getResources().getDrawable(
				R.drawable.glass_pane);
        final Bitmap bitmap = BitmapFactory.decodeResource(
        		context.getResources(), R.drawable.glass_pane, options);
        if(((BitmapDrawable)(drawable)).getPaint().isAntiAlias()) {
            ((BitmapDrawable)(drawable)).setAntiAlias(false);
        }
        anim.addFrame(
        		DrawableFactory.scaleBitmap(
        				bitmap, 1.0f, 1.0f, false, 0), 1L);
		sprite = new FixedIdSprite(anim);
		sprite.setX(0.0f);
		sprite.setY(0.0f);
		sprite.velocityX = 0.0f;
		sprite.velocityY = 0.0f;
		// Starts at alpha 0, the drawable and visibility set to match.
		setAlpha(0);
	}
	
	/**
	 * Getter method returning the state of class's initialization 
	 * routine telling the user that it's ready to use.
	 * @return A boolean flag indicating the readiness of 
	 * this component
	 */
	public final boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Getter method returning reference to internal {@link #sprite}
	 * @return A reference to the {@link #sprite}
	 */
	public final FixedIdSprite getSprite() {
		return sprite;
	}
	
	/**
	 * Getter method which retrieves the current alpha value
	 * @return Alpha value
	 */
	public final int getAlpha() {
		return alpha;
	}
	
	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
}
