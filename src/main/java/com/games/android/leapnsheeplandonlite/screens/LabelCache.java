package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

/**
 * The Class LabelCache.
 */
public final class LabelCache {

	// Singleton instance
	/** The instance. */
	private static volatile LabelCache instance = null;

	/** The normal labels. */
	private static Animation[] normalLabels = null, whiteLabels = null, activeLabels = null;
	
	/** The eat white label. */
	private static Animation eatLabel = null, eatWhiteLabel = null;
	
	/** The error and active eat labels. */
	public static Animation xLabel = null, activeEatLabel = null;
	
	/** The eat text. */
	private static CharSequence eatText = "Eat!";
	
	/** The error text. */
	public static CharSequence xText = "X";

	/** The loaded. */
	private boolean loaded = false;

	/** The context. */
	// Application context
	private Context context = null;
	
	/**
	 * Instantiates a new label cache.
	 */
	private LabelCache() {

	}

	/**
	 * Gets the single instance of LabelCache.
	 *
	 * @return single instance of LabelCache
	 */
	public static LabelCache getInstance() {
		if ( instance == null ) {
			synchronized( LabelCache.class ) {
				if ( instance == null ) {
					instance = new LabelCache();
				}
			}
		}
		return instance;
	}

	/**
	 * Gets the label.
	 *
	 * @param key the key
	 * @return the label
	 */
	public static Animation getLabel( int key ) {
		// Valid only after load has run and for keys below LevelConstants.labels.length.
		return activeLabels[ key ];
	}

	/**
	 * Select label set.
	 *
	 * @param colorIndex the color index
	 */
	public static void selectLabelSet( int colorIndex ) {
		// Any nonzero index selects the white set.
		if ( colorIndex == 0 ) {
			activeLabels = normalLabels;
			activeEatLabel = eatLabel;
		} else {
			activeLabels = whiteLabels;
			activeEatLabel = eatWhiteLabel;
		}
	}

	/**
	 * Load.
	 *
	 * @param appContext the app context
	 */
	public final void load( Context appContext ) {
		// Set defaults
		loaded = true;
		context = appContext;

		// The labels are static, so a later load on any instance reuses them and only refreshes
		// the context.
		if ( ( normalLabels != null ) || ( whiteLabels != null ) ) {
			return;
		}

		// Generate standard labels
		int i = 0, length = LevelConstants.labels.length;
		normalLabels = new Animation[ length ];
		whiteLabels = new Animation[ length ];

		Drawable labelImage = null;
		Animation label = null;

		// Reused for every label; cleared before each append so labels do not accumulate text.
		StringBuilder sb = new StringBuilder( 2 );
		
		Typeface ttf = Typeface.createFromAsset( context.getAssets(), "fonts/sweetcandy.ttf" );;
		for ( ; i < length; i++ ) {
			label = new Animation( 1 );
			sb.setLength( 0 );
			labelImage = DrawableFactory.renderText( sb.append( LevelConstants.labels[ i ] ), context, ttf, 14.0f, Color.rgb( 66, 22, 99 ) );
			labelImage.setAlpha( 200 );
			label.addFrame( labelImage, 0 );

			normalLabels[ i ] = label;

			label = new Animation( 1 );
			// Reuses sb as left by the append above, so the white label has the same text as the
			// normal one.
			labelImage = DrawableFactory.renderText( sb, context, ttf, 14.0f, Color.WHITE );
			labelImage.setAlpha( 200 );
			label.addFrame( labelImage, 0 );

			whiteLabels[ i ] = label;
		}
		// Normal colours are the default until selectLabelSet is called.
		activeLabels = normalLabels;
		
		// Generate eat label
		sb.setLength( 0 );
		eatLabel = new Animation( 1 );
		labelImage = DrawableFactory.renderText( eatText, context, ttf, 14.0f, Color.rgb( 66, 22, 99 ) );
		labelImage.setAlpha( 200 );
		eatLabel.addFrame( labelImage, 0 );

		eatWhiteLabel = new Animation( 1 );
		labelImage = DrawableFactory.renderText( eatText, context, ttf, 14.0f, Color.WHITE );
		labelImage.setAlpha( 200 );
		eatWhiteLabel.addFrame( labelImage, 0 );
		
		activeEatLabel = eatLabel;
		
		// Generate error label
		xLabel = new Animation( 1 );
		labelImage = DrawableFactory.renderText( xText, context, ttf, 14.0f, Color.RED );
		labelImage.setAlpha( 200 );
		xLabel.addFrame( labelImage, 0 );
	}

	/**
	 * Checks if is loaded.
	 *
	 * @return true, if is loaded
	 */
	public final boolean isLoaded() {
		return loaded;
	}

	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
