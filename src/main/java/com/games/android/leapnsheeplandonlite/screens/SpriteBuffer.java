package com.games.android.leapnsheeplandonlite.screens;

import com.games.android.leapnsheeplandonlite.graphics.Selectable;

/**
 * The Class SpriteBuffer.
 */
public final class SpriteBuffer {

	// Singleton instance.
	/** The instance. */
	private static volatile SpriteBuffer instance = null;

	// Array of sprites controlled by the buffer.
	/** The sprites. */
	private Selectable[] sprites = new Selectable[ 0 ];

	// Sprite count
	/** The size. */
	private int count = 0, size = 0;

	/**
	 * Instantiates a new sprite buffer.
	 */
	private SpriteBuffer() {

	}

	/**
	 * Gets the single instance of SpriteBuffer.
	 *
	 * @return single instance of SpriteBuffer
	 */
	public static SpriteBuffer getInstance() {
		if ( instance == null ) {
			synchronized( SpriteBuffer.class ) {
				if ( instance == null ) {
					instance = new SpriteBuffer();
				}
			}
		}
		return instance;
	}

	/**
	 * Gets the sprite.
	 *
	 * @param i the i
	 * @return the sprite
	 */
	public final Selectable getSprite( int i ) {
		// sprites always has length zero here, so every index throws
		// ArrayIndexOutOfBoundsException.
		return sprites[ i ];
	}

	/**
	 * Gets the size.
	 *
	 * @return the size
	 */
	public final int getSize() {
		// Always 0, since nothing ever assigns size.
		return size;
	}
	
	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
