package com.games.android.leapnsheeplandonlite.screens;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.games.android.leapnsheeplandonlite.graphics.AbstractSprite;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;

/**
 * A simple Sprite for presenting static images in the screen.  The image sprite is
 * simply drawn at its current position.
 */
public final class ImageSprite extends AbstractSprite {
	/**
	 * Reference to the owning GameScreen.
	 */
	private GameScreen owner;
	
	/**
	 * Creates a new ImageSprite.
	 * @param aOwner The owning GameScreen.
	 * @param aAnimation The Animation to render for the Sprite.
	 */
	public ImageSprite(GameScreen aOwner, Animation aAnimation) {
		super(aAnimation);
		owner = aOwner;
	}
	
	/**
	 * Always 0: an image sprite has a single fixed frame.
	 */
	@Override
	public int getIndex() {
		return 0;
	}
	
	@Override
	public int getCount() {
		return 0;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Assumes the animation's drawable is a BitmapDrawable; the bitmap is drawn unscaled at
		// (x, y).
		BitmapDrawable drawable = (BitmapDrawable)getDrawable();
		canvas.drawBitmap(drawable.getBitmap(), x, y, drawable.getPaint());
	}
	
	@Override
	public void attach(Selectable selectable) {}
				
	/**
	 * Refuses all visitors and reports itself inactive, so it is only ever drawn.
	 */
	@Override				
	public boolean accept(Sprite visitor) {
		return false;
	}
	
	@Override
	public boolean isActive() {
		return false;
	}
}
