package com.games.android.leapnsheeplandonlite.screens;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.games.android.leapnsheeplandonlite.graphics.AbstractSprite;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;

/**
 * {@code LevelSpriteView} is just another implementation
 * of the {@code AbstractSprite}
 * 
 */
public final class LevelSpriteView extends AbstractSprite {
	private GameScreen owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner The owning GameScreen
	 * @param animation The associated Animation
	 */
	public LevelSpriteView(GameScreen owner, Animation animation) {
		// The Animation passed in becomes the drawable source that draw reads through getDrawable.
		super(animation);
		this.owner = owner;
	}
	
	/**
	 * This view holds no selectable frames, so index and count are always 0 and attach, accept and
	 * isActive do nothing.
	 */
	@Override
	public final int getIndex() {
		// Don't do shit!
		return 0;
	}

	@Override
	public final int getCount() {
		// Don't do shit!
		return 0;
	}

	@Override
	public final void attach(Selectable selectable) {
		// Don't do shit!
	}

	@Override
	public final boolean accept(Sprite sprite) {
		// Don't do shit!
		return false;
	}

	@Override
	public final boolean isActive() {
		// Don't do shit!
		return false;
	}

	@Override
	public final void draw(Canvas c) {
		// Local copies keep the position fixed for the whole draw call.
		float x = this.x, y = this.y;
		BitmapDrawable drawable = (BitmapDrawable)getDrawable();
		// The bitmap is drawn unscaled at its top-left corner, using the drawable's own paint.
		c.drawBitmap(drawable.getBitmap(), x, y, drawable.getPaint());
	}
}
