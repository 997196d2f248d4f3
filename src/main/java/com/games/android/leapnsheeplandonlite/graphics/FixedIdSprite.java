/*
 * An IdSprite whose id, as getIndex reports it, is always 2010.
 */
package com.games.android.leapnsheeplandonlite.graphics;

public final class FixedIdSprite extends IdSprite {

	public FixedIdSprite(Animation anim) {
      super(anim, 2010);
	}
}
