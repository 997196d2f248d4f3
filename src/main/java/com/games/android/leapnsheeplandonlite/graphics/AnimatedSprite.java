/*
 * Base for creature sprites that pick walking, stopping or idle animations from horizontal
 * velocity and a numeric state. update chooses the animation, restarts or advances it, then times
 * state 1: after 1000 ms the sprite moves to state 2 and stops drawing. stateTime counts from the
 * last setState call that changed the state. findCollider searches the sprites that
 * CreatureManager.getInstance() returns, fetched by the animated constructors.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.games.android.leapnsheeplandonlite.screens.CreatureManager;

import java.lang.reflect.Constructor;

public abstract class AnimatedSprite extends Sprite implements Selectable {
	private CreatureManager factory = null;
	protected Animation leftStopAnim;
	private Animation rightStopAnim;
	protected Animation leftAnim, rightAnim, idleAnim, idleRightAnim;
	protected Drawable drawable;
	protected long stateTime;
	protected int state;
	protected boolean drawEnabled;

	/**
	 * Leaves factory null, so findCollider throws NullPointerException unless one of the other
	 * constructors built the sprite.
	 */
	public AnimatedSprite() {
	}

	/**
	 * Starts in state 0 on rightAnim with both stop animations null, so update never picks a stop
	 * animation.
	 */
	public AnimatedSprite(Animation leftAnim, Animation rightAnim,
			Animation idleAnim, Animation idleRightAnim) {
		super(rightAnim); // initialize the sprite state
		this.leftAnim = leftAnim;
		this.rightAnim = rightAnim;
		this.idleAnim = idleAnim;
		this.idleRightAnim = idleRightAnim;
		state = 0;
		drawEnabled = true;
		factory = CreatureManager.getInstance();
	}

	public AnimatedSprite(Animation leftAnim, Animation rightAnim,
			Animation idleAnim, Animation idleRightAnim, Animation leftStopAnim,
			Animation rightStopAnim) {
		super(rightAnim); // initialize the sprite state
		this.leftAnim = leftAnim;
		this.rightAnim = rightAnim;
		this.idleAnim = idleAnim;
		this.idleRightAnim = idleRightAnim;
		this.leftStopAnim = leftStopAnim;
		this.rightStopAnim = rightStopAnim;
		state = 0;
		drawEnabled = true;
		factory = CreatureManager.getInstance();
	}

	/**
	 * Picks the animation from the horizontal velocity and the state, advances
	 * it, and hides the sprite one second after it entered state 1.
	 */
	@Override
	public void update(long elapsedTime) {
		float vx = velocityX;
		Animation newAnim = frame;
		if (vx < 0)
			newAnim = leftAnim;
		else if (vx > 0)
			newAnim = rightAnim;
		else if (vx == 0 && (leftStopAnim != null && newAnim == leftAnim))
			newAnim = leftStopAnim;
		else if (vx == 0 && (rightStopAnim != null && newAnim == rightAnim))
			newAnim = rightStopAnim;

		// State 1 overrides the choice: a walking animation becomes the matching idle one, and a
		// standstill becomes idleAnim.
		if (state == 1 && newAnim == leftAnim)
			newAnim = this.idleAnim;
		else if (state == 1 && newAnim == rightAnim)
			newAnim = idleRightAnim;
		else if (state == 1 && vx == 0)
			newAnim = this.idleAnim;

		// A newly chosen animation restarts from frame 0 and gets none of this tick's time; only
		// an unchanged animation advances.
		if (frame != newAnim) {
			frame = newAnim;
			frame.reset();
		} else {
			frame.advance(elapsedTime);
		}

		stateTime += elapsedTime;

		// With 16 ms ticks after setState(1), stateTime reaches 1008 on the 63rd update, so the
		// sprite enters state 2 and drawing stops.
		if (state == 1 && stateTime >= 1000) {
			state = 2;
			drawEnabled = false;
		}

		// Zeroing happens after the animation choice, so the next update sees vx == 0. On the tick
		// that switches to state 2, velocity is left as it is.
		if (state == 1) {
			velocityX = 0;
			velocityY = 0;
		}

		super.update(elapsedTime);
	}

	public abstract void draw(Canvas canvas);

	/**
	 * Repeating the current state keeps stateTime running, so a second setState(1) does not extend
	 * the one-second window.
	 */
	public void setState(int newState) {
		if (state == newState)
			return;
		state = newState;
		stateTime = 0;
	}

	public final Sprite findCollider(Sprite sprite) {
		final Selectable[] sprites = factory.getSprites();
		int length = sprites.length;
		for (int i = 0; i < length; i++) {
			Sprite other = (Sprite) sprites[i];
			if (((Selectable) sprite).accept(other))
				return other;
		}
		return null;
	}

	/**
	 * Lets a subclass run only Sprite.update, skipping this class's animation choice and state
	 * timing.
	 */
	protected final void updateBase(long elapsedTime) {
		super.update(elapsedTime);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public Object clone() {
		Object obj = null;
		Constructor<?>[] constructors = this.getClass().getConstructors();
		try {
			// Assumes the first public constructor takes six animations; any failure returns null.
			// Stop animations left null by the four-animation constructor stay null.
			obj = constructors[0].newInstance(leftAnim.clone(),
					rightAnim.clone(), idleAnim.clone(), idleRightAnim.clone(),
					leftStopAnim == null ? null : leftStopAnim.clone(),
					rightStopAnim == null ? null : rightStopAnim.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public int getState() {
		return state;
	}

	public final void setLeftAnim(Animation leftAnim) {
		this.leftAnim = leftAnim;
	}

	public final void setDrawEnabled(boolean drawEnabled) {
		this.drawEnabled = drawEnabled;
	}

	/**
	 * stateTime is left as it is here; the next setState to a different state clears it.
	 */
	public void reset() {
		state = 0;
		drawEnabled = true;
	}

	public final void setRightAnim(Animation rightAnim) {
		this.rightAnim = rightAnim;
	}

	public final boolean isDrawEnabled() {
		return drawEnabled;
	}

	public final Animation getLeftAnim() {
		return leftAnim;
	}

	public final Animation getRightAnim() {
		return rightAnim;
	}

	public final Animation getLeftStopAnim() {
		return leftStopAnim;
	}

	public final Animation getRightStopAnim() {
		return rightStopAnim;
	}
}
