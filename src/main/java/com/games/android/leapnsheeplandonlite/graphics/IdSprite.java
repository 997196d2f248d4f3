/*
 * Gives AbstractSprite an id that getIndex reports and a visible flag that draw checks. draw also
 * returns early while GameThread.state is 31. accept returns false for every sprite, and getCount
 * reports hashCode().
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.util.FloatMath;

import com.games.android.leapnsheeplandonlite.GameThread;

public class IdSprite extends AbstractSprite implements Selectable  {
   private boolean visible;
   private int spriteId;
   private int zOrder;

   public IdSprite(Animation anim, int id) {
      super(anim); // initialize the sprite state
      spriteId = id;
      visible = true;
      zOrder = -1;
   }

   @Override
   public final int getIndex() {
      return spriteId;
   }

   /**
    * Draws the sprite's current drawable while it is visible and the game is not in state 31.
    */
   @Override
   public final void draw(Canvas canvas) {
      if (GameThread.state == 31) return;
      if (!visible) return;
      float fx = x;
      float fy = y;
      drawable = getDrawable();
      // Left and top are the doubled position rounded up, while width and height are added
      // unscaled. For example, x = 10.2 and width 40 give left ceil(20.4) = 21 and right
      // ceil(60.4) = 61.
      drawable.setBounds((int) FloatMath.ceil(fx*2), (int) FloatMath.ceil(fy*2),
       (int) FloatMath.ceil(fx*2 + getWidth()), (int) FloatMath.ceil(fy*2 + getHeight()));
      // save and restoreToCount undo any canvas state that the drawable changes while drawing.
      int save = canvas.save();
      drawable.draw(canvas);
      canvas.restoreToCount(save);
   }

   @Override
   public void attach(Selectable sprite) {
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   @Override
   public boolean accept(Sprite sprite) {
      return false;
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final int getCount() {
      return hashCode();
   }	
}
