/*
 * Holds the squish values for one SquishySprite owner; the constructor zeroes the four floats and
 * sets started.
 */
package com.games.android.leapnsheeplandonlite.graphics;

public final class SquishyState {
   private SquishySprite owner;
   private float startValue, endValue, value, rate;
   private boolean started;

   SquishyState(SquishySprite sprite) {
      owner = sprite;
      startValue = 0;
      endValue = 0;
      value = 0;
      rate = 0;
      started = true;
   }
}
