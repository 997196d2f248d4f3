package com.games.android.leapnsheeplandonlite.screens;

import android.graphics.Canvas;

import com.games.android.leapnsheeplandonlite.model.IntPair;
import com.games.android.leapnsheeplandonlite.graphics.AbstractSprite;
import com.games.android.leapnsheeplandonlite.graphics.AnimatedSprite;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.SquishySprite;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;

/**
 * Manages the collideable creatures.
 */
public final class CreatureManager {

	// Singleton instance.
	/** The instance. */
	private static volatile CreatureManager instance = null;
	
	/** The Constant TAG. */
	private static final CharSequence TAG = "CollideableCreatureManager";

	// Array of sprites controlled by the manager.
	/** The sprites. */
	private Selectable[] sprites = null;
	
	/** The entries. */
	private IntPair[] entries = null;

	/** The listener. */
	// Creature interaction listener.
	private SceneController listener = null;

	/** The last and current vertical position of the player. */
	private float lastPlayerY = 0.0f, currentPlayerY = 0.0f;
	
	/** The pending sprite. */
	private Selectable pendingSprite = null;
	
	/** The player. */
	private Player player = null;

	// Internal counters:
	// 1) Sprites added
	/** The add index. */
	private int addIndex = 0;
	
	/** The sprite count. */
	private int spriteCount = 0;

	// 2) Entries added
	/** The entry count. */
	private int entryIndex = 0, entryCount = 0;

	/**
	 * Instantiates a new creature manager.
	 */
	private CreatureManager() {
		// Capacity is fixed here: addSprite silently ignores anything past the seventh sprite, and
		// addEntry anything past the tenth entry.
		sprites = new Selectable[ 7 ];
		entries = new IntPair[ 10 ];
	}

	/**
	 * Gets the single instance of CreatureManager.
	 *
	 * @return single instance of CreatureManager
	 */
	public static CreatureManager getInstance() {
		if ( instance == null ) {
			synchronized( CreatureManager.class ) {
				if ( instance == null ) {
					instance = new CreatureManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Find sprite.
	 *
	 * @param key the key
	 * @return the selectable
	 */
	public final Selectable findSprite( int key ) {
		// Scans only the entryCount filled entries.
		int i = 0, l = entryCount;
		IntPair entry = null;
		for ( ; i < l; i++ ) {
			entry = entries[ i ];
			if ( entry.getSecond() == key ) {
				break;
			}
		}

		// Only a matching entry (the scan stopped before the end) leads to a sprite.
		if ( i < l ) {
			// The first value identifies the sprite
			int spriteId = entry.getFirst();

			Selectable sprite = null;
			Selectable target = null;

			// Only the first spriteCount slots are filled; going to sprites.length would reach
			// null slots.
			for ( i = 0; i < this.spriteCount; i++ ) {
				sprite = sprites[ i ];
				if ( sprite.getCount() == spriteId ) {
					target = sprite;
					break;
				}
			}

			// Null when no added sprite has a matching count.
			return target;
		}

		return null;
	}

	/**
	 * Update.
	 *
	 * @param currentTime the current time
	 */
	public final void update( long currentTime ) {

		// 1) Scan for collision against active animated entities
		Sprite source = null;
		Selectable sprite = null;

		// Sample the player's vertical position
		this.currentPlayerY = 0.0f;
		// The player is looked up by key 2000 on the first update only; while that lookup returns
		// null, it is retried every frame.
		if ( player == null ) {
			pendingSprite = findSprite( 2000 );
			// Throws ClassCastException if the sprite found for key 2000 is not a Player.
			player = (Player) pendingSprite;
		} else {
			this.currentPlayerY = player.y;
			// The result of this expression is discarded, so it has no effect.
			Math.abs( this.currentPlayerY - lastPlayerY );
		}

		// source is reset for each sprite, so a sprite with no collider check is passed no
		// collider.
		source = null;
		Sprite entity = null;
		// Every managed sprite is cast to Sprite, so only Sprite implementations may be added.
		for ( int i = 0; i < spriteCount; i++ ) {
			source = null;
			sprite = sprites[ i ];
			entity = (Sprite) sprite;

			if ( sprite instanceof AnimatedSprite ) {
				source = ( (AnimatedSprite) sprite ).findCollider( entity );
			} else if ( sprite instanceof AbstractSprite ) {
				source = ( (AbstractSprite) sprite ).findCollider( entity );
			}

			// Notify the sprite that it has collided
			if ( source != null ) {
				sprite.attach( (Selectable) source );
			}

			// 2) Update the target using the current time
			entity.update( currentTime );

			// 3) Let the listener handle squishy sprites
			if ( sprite instanceof SquishySprite ) {
				// Requires setListener to have been called before any SquishySprite is updated, or
				// this throws NullPointerException.
				source = ( (SquishySprite) sprite ).findCollider( entity );
				listener.updateSprite( currentTime, entity );
			}
		}
		
		// Saved so the next update can compare against this frame's player position.
		lastPlayerY = this.currentPlayerY;
	}

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 */
	public final void draw( Canvas canvas ) {
		Selectable sprite = null;
		for ( int i = 0; i < spriteCount; i++ ) {
			sprite = sprites[ i ];

			// Draw the entity to the view port
			if ( sprite instanceof AnimatedSprite ) {
				( (AnimatedSprite) sprite ).draw( canvas );
			} else if ( sprite instanceof AbstractSprite ) {
				( (AbstractSprite) sprite ).draw( canvas );
			}

			// A SquishySprite is drawn by the controller as well as by its own draw call if it is
			// also an AnimatedSprite or AbstractSprite.
			if ( sprite instanceof SquishySprite ) {
				SceneController.drawSprite( canvas, sprite );
			}
		}
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public final void setListener( SceneController listener ) {
		this.listener = listener;
	}

	/**
	 * Adds the entry.
	 *
	 * @param entry the entry
	 */
	public final void addEntry( IntPair entry ) {
		// Entries past capacity are dropped without error.
		if ( entryIndex < entries.length ) {
			entries[ entryIndex ] = entry;
			entryIndex++;
			entryCount = entryIndex;
		}
	}

	/**
	 * Adds the sprite.
	 *
	 * @param sprite the sprite
	 */
	public final void addSprite( Selectable sprite ) {
		if ( addIndex < sprites.length ) {
			sprites[ addIndex ] = sprite;
			addIndex++;
			spriteCount = addIndex;
		}
	}

	/**
	 * Gets the sprite.
	 *
	 * @param index the index
	 * @return the sprite
	 */
	public final Selectable getSprite( int index ) {
		// Index is not checked against spriteCount, so slots past the count return null and
		// indexes past 6 throw.
		return sprites[ index ];
	}

	/**
	 * Gets the sprites.
	 *
	 * @return the sprites
	 */
	public final Selectable[] getSprites() {
		// Returns the backing array itself, of length 7; only the first getSpriteCount slots are
		// valid.
		return sprites;
	}

	/**
	 * Gets the sprite count.
	 *
	 * @return the sprite count
	 */
	public final int getSpriteCount() {
		return spriteCount;
	}
	
	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
