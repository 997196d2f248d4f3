/*
 * Base for sprites with a single animation that start at rest and look for colliders among
 * CreatureManager's sprites. The alpha that getAlpha reports stays 0 until reset runs.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.games.android.leapnsheeplandonlite.screens.CreatureManager;

public abstract class AbstractSprite extends Sprite implements Selectable{
	private CreatureManager creatureManager = null;
	protected Drawable drawable;
	private int alpha;

	public AbstractSprite(Animation anim) {
		super(anim);  // initialize the sprite state
		velocityX = 0;
		velocityY = 0;
		creatureManager = CreatureManager.getInstance();
	}

	public abstract void draw(Canvas canvas);

	/**
	 * Asks the argument, not this sprite, to accept each registered sprite, and returns the first
	 * match or null. The argument must implement Selectable, or the cast throws.
	 */
	public final Sprite findCollider(Sprite sprite) {
		for (Selectable other : creatureManager.getSprites()) {
			if (((Selectable) sprite).accept((Sprite) other))
				return (Sprite) other;
		}
		return null;
	}

	public final int getAlpha() {
		return alpha;
	}

	public final void reset() {
		alpha = 200;
	}
}
