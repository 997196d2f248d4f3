/*
 * A ground tile sprite that shows a default or alternate animation in tileState 1 and plays a
 * special animation once in tileState 0 before returning to 1. Each update runs these steps in
 * order: animation choice, Sprite.update through updateBase, lookup of the Player with index 2000,
 * the fall back to restY, a delayed number shown through the DigitRenderer, and the drop that
 * places the tile at an offset from that Player. onTrigger puts a tile back on its slot in phases
 * 1 and 5. Several fields are static, so building or resetting any tile rewrites them for all
 * tiles.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;

import com.games.android.leapnsheeplandonlite.screens.CreatureManager;
import com.games.android.leapnsheeplandonlite.screens.SceneController;
import com.games.android.leapnsheeplandonlite.util.GameState;

public final class SquishySprite extends AnimatedSprite {
   private final String tag = "SquishySprite";
   private static SceneController sceneController = null;
   private Animation defaultAnim, specialAnim, altAnim;
   private boolean active, enabled, ready, specialPlaying = false;
   /**
    * The constructor copies these from GameState each time, and reset() copies phase again.
    */
   private static int phase, unitSize, tileSize, groundY;
   private int type, tileState, frameIndex, alpha, alphaTimer;
   public boolean pendingDrop;
   private boolean landed, transitioned;
   private DigitRenderer renderer = null;
   private static float stepHeight;
   private boolean wasHit;
   private float savedX, bounceStep;
   public float restY;
   private static int lastState = 0, lastIndex = 0, lastKey = -1;
   private Paint paint = new Paint();
   private boolean useLegacy, useAlt, locked, done, pendingLock;
   private boolean alphaUp;
   private int[] frameIds;
   /**
    * fallTime == 0 marks that no fall is running; fallSpeed is added once per millisecond of
    * elapsed time.
    */
   private float fallTime = 0, fallSpeed;
   private float fallStart;
   private Selectable partnerRef = null;
   private Player partner = null;
   private long pauseStart = 0, pauseEnd = 0, elapsed;
   private boolean jumping, frameScheduled;
   private int hashKey, frameCount = 0, loopCount = 0;
   private long holdStart, holdElapsed;
   private SquishyState squish;
   /** Set by SceneController when the tile leaves its alt state; reset() clears it. */
   private boolean tagged;

   public SquishySprite(Animation anim, int type) {
      // All six AnimatedSprite slots get the same animation; update here chooses among
      // defaultAnim, altAnim and specialAnim instead.
      super(anim, anim, anim, anim, anim, anim);
      phase = GameState.getPhase();
      unitSize = GameState.getUnitSize();
      tileSize = GameState.getTileSize();
      groundY = GameState.getGroundY();
      sceneController = SceneController.getInstance();
      defaultAnim = anim;
      hashKey = hashCode();
      active = true;
      this.type = type;
      tileState = 1;
      frameIndex = 0;
      pendingDrop = false;
      GameState.tileHit = false;
      wasHit = false;
      savedX = 0;
      restY = 0;
      lastState = 0;
      lastIndex = 0;
      lastKey = -1;
      landed = false;
      transitioned = false;
      this.initPhase();
      fallSpeed = 0.000337f;
      // stepHeight keeps the fraction (unitSize 48 gives 9.6), while onTrigger's unitSize/5 uses
      // integer division (48 gives 9).
      stepHeight = (float) unitSize / 5f;
      // For example, screenSize 800 gives (800 - 480) / 5 = 64.
      bounceStep = (GameState.screenSize - 480) / 5f;
      useAlt = false;
      locked = false;
      done = false;
      pendingLock = false;
      squish = new SquishyState(this);
   }

   public static void onTrigger(SquishySprite tile, Player player, int phase) {
      // A player in state 9 only marks the tile as hit; any other state clears that mark first.
      if (player.getState() == 9) {
         tile.wasHit = true;
      }
      else {
         if (player.getState() != 9) tile.wasHit = false;
         // The phase tested here is the parameter, which hides the static field. Only phase 1 or 5
         // gets past the test; for example, 23 is rejected by phase != 23.
         if (phase != 4 && phase != 23 && (phase == 1 || phase == 5 || phase == 23)) {
            if (tile.transitioned) return;
            // move the tile back onto the ground at its slot position
            tile.y = ((float)(groundY - tile.getHeight()) * 0.5f);
            SceneController.resetSprite(tile);
            tile.restY = (float)(groundY - tile.getHeight()) * 0.5f;
            tile.velocityY = 0;
            tile.velocityX = 0;
            // Slots are spaced by unitSize/5 in integer math. For example, type 103 with unitSize
            // 48 gives x = 3 * 9 = 27.
            tile.x = (tile.type - 100) * (unitSize/5);
            tile.savedX = tile.x;
            tile.velocityX = 0;
            GameState.dropEnabled = true;
            // A locked tile only records pendingLock and skips drawFrame; transitioned stays
            // false, so a later trigger tries again.
            if (tile.locked) {
               tile.pendingLock = true;
            }
            else {
               tile.transitioned = true;
               tile.drawFrame(tile.type, tile.x, tile.getWidth());
            }
         }
      }
   }

   private void initPhase() {
      switch (phase) {
         case 0:
            GameState.dropEnabled = true;
            useLegacy = false;
            // For example, groundY 400 and height 60 give restY 170; draw then spans 340 to 400 on
            // the doubled scale, so the tile's bottom meets groundY.
            restY = ((float)(groundY - getHeight()) * 0.5f);
            break;
      }
   }

   @Override
   public final int getIndex() {
      return 2005;
   }

   /**
    * Needs setRenderer first. While paused, it shows the special form (useLegacy) or the character
    * at value - 100 in SceneController's buffer, so value must be at least 100. Otherwise value
    * goes to showNumberOrSymbol.
    */
   public final void drawFrame(int value, float left, float width) {
      if (sceneController.isPaused()) {
         if (useLegacy) renderer.showSpecial(left, width);
         else renderer.showChar(SceneController.getInstance().getCharBuffer()[value - 100], left, width);
      }
      else renderer.showNumberOrSymbol(value, left, width);
   }

   public final void drawFrameAt(int value, int number, float left, float width) {
      if (sceneController.isPaused()) {
         if (useLegacy) renderer.showSpecial(left, width);
         else renderer.showChar(SceneController.getInstance().getCharBuffer()[value - 100], left, width);
      }
      else renderer.showSymbol(value, number, left, width);
   }

   @Override
   public final void update(long elapsed) {
      Animation newAnim = frame;

      // In state 1 the current frame stays when the chosen animation is null, for example when
      // useAlt is set but no altAnim exists.
      if (tileState == 1) {
         if (useAlt) {
            if (altAnim != null) {
               newAnim = altAnim;
            }
         }
         else {
            if (defaultAnim != null) newAnim = defaultAnim;
         }
      }
      else if (tileState == 0) {
         if (specialAnim != null) {
            // The first update in state 0 only switches to specialAnim; timing starts with the
            // next update. Without a specialAnim, nothing here changes and tileState stays 0.
            if (!specialPlaying) {
               newAnim = specialAnim;
               specialPlaying = true;
            }
            else {
               this.elapsed += elapsed;
               // dur is read from the current frame, so once defaultAnim takes over, the count
               // runs against its duration until tileState returns to 1. For example, with a 300
               // ms special animation and 20 ms ticks, the handover happens at this.elapsed 260.
               long dur = newAnim.getTotalDuration();
               if (this.elapsed < dur) {
                  // switch back shortly before the special animation ends
                  if ((this.elapsed + 50) >= dur) {
                     newAnim = defaultAnim;
                  }
               }
               else {
                  specialPlaying = false;
                  this.elapsed = 0;
                  tileState = 1;
               }
            }
         }
      }

      if (frame != newAnim) {
         frame = newAnim;
         frame.reset();
      }
      // updateBase skips AnimatedSprite.update, so the choice above stands and no frame.advance
      // runs here.
      super.updateBase(elapsed);

      // The first update only looks up the sprite with index 2000; the fall and hold steps start
      // on the next update. The drop step below also reads partner, so this lookup must succeed
      // before pendingDrop is set.
      if (partner == null) {
         partnerRef = CreatureManager.getInstance().findSprite(2000);
         partner = (Player) partnerRef;
      }
      else {
         if (landed && !pendingDrop && GameState.dropEnabled && !wasHit) {
            if (fallTime == 0) {
               // The starting speed comes from GameState, and the partner stays disabled until the
               // tile settles.
               fallStart = GameState.computeFallStart(8f * scaleY, fallSpeed);
               fallTime = fallStart;
               partner.setEnabled(false);
            }
            // fallTime grows by 0.000337 per ms, about 0.0054 per 16 ms tick, and is used directly
            // as velocityY.
            fallTime += fallSpeed * elapsed;
            velocityY = fallTime;
            float prev = y;
            SceneController.resetSprite(this);
            // prev is y as it stood before resetSprite. Once prev passes restY, the fall stops,
            // the tile snaps back to restY and the partner is enabled again.
            if (prev > restY) {
               if (prev != restY) {
                  fallTime = 0;
                  velocityY = fallTime;
                  y = restY;
                  SceneController.resetSprite(this);
                  landed = false;
                  partner.setEnabled(true);
               }
            }
         }

         // With 20 ms ticks, holdStart is 20 and the wait grows by 20 per tick, so the number
         // shows when the wait reaches 260, on the 14th update. A first tick of 0 ms leaves
         // holdStart at 0, so the start is retried.
         if (frameScheduled) {
            if (holdStart == 0) {
               holdStart = elapsed;
               holdElapsed = holdStart;
            }
            long delay = holdElapsed - holdStart;
            if (delay > 250) {
               // frameIndex must be at least 1, and frameIds and the renderer must be set; the id
               // shown sits just before frameIndex.
               int frameId = frameIds[frameIndex -1];
               renderer.showNumber(frameId, x, getWidth());
               frameScheduled = false;
               holdStart = 0;
               holdElapsed = 0;
            }
            holdElapsed += elapsed;
         }
      }

      // While a drop is pending, y becomes partner.y plus 1.25 times half the partner's height;
      // for example, 100 and height 40 give 125. Once that is at most restY, the tile lands at
      // restY and the fall step takes over on later updates.
      if (!wasHit && GameState.dropEnabled) {
         if (pendingDrop && !landed) {
            float halfHeight = partner.getHeight() * 0.5f;
            float dropY = y;
            if (pendingDrop) {
               dropY = partner.y + halfHeight;
               dropY += (halfHeight * 0.25f);
               y = dropY;
               SceneController.resetSprite(this);
            }
            if (dropY <= restY) {
               y = restY;
               SceneController.resetSprite(this);
               velocityY = 0;
               pendingDrop = false;
               landed = true;
               fallTime = 0;
            }
         }
      }
   }

   @Override
   public final void draw(Canvas canvas) {
      // Because update is overridden, drawEnabled changes only through setDrawEnabled and reset().
      if (drawEnabled) {
         drawable = getDrawable();
         float fx = x;
         float fy = y;
         drawable.setBounds((int) FloatMath.ceil(fx * 2), (int) FloatMath.ceil(fy * 2),
          (int) FloatMath.ceil(fx * 2 + getWidth()), (int) FloatMath.ceil(fy * 2 + getHeight()));

         int save = canvas.save();
         drawable.draw(canvas);
         canvas.restoreToCount(save);
      }
   }

   @Override
   public final boolean accept(final Sprite sprite) {
      // Every branch ends in false, so findCollider never reports a match when a SquishySprite is
      // the argument.
      if (active) {
         Selectable s = ((Selectable) sprite);
         if (getIndex() != s.getIndex()) {
            if (isActive() && s.isActive()) {
               return false;
            }
         }
      }
      return false;
   }

   @Override
   public final void attach(Selectable sprite) {
   }

   /**
    * Sets only tileState and leaves AnimatedSprite's state and stateTime alone; tileState 0 starts
    * the special animation on the next update.
    */
   @Override
   public final void setState(int state) {
      tileState = state;
   }

   @Override
   public final int getState() {
      return tileState;
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final void reset() {
      // Puts the tile back on its resting slot and clears the drop, fall, lock and tag flags.
      // frame is set straight to defaultAnim, so update sees no change and does not reset that
      // animation.
      fallTime = 0;
      phase = GameState.getPhase();
      active = true;
      tileState = 1;
      frameIndex = 0;
      GameState.tileHit = false;
      wasHit = false;
      y = ((float)(groundY - getHeight()) * 0.5f);
      SceneController.resetSprite(this);
      restY = y;
      velocityY= 0;
      velocityX= 0;
      pendingDrop = false;
      frame = defaultAnim;
      lastState = 0;
      lastIndex = 0;
      lastKey = -1;
      landed = false;
      transitioned = false;
      this.initPhase();
      pauseStart = 0;
      pauseEnd = 0;
      jumping = false;
      drawEnabled = true;
      useAlt = false;
      locked = false;
      done = false;
      pendingLock = false;
      tagged = false;
   }

   public final void setRenderer(DigitRenderer renderer) {
      this.renderer = renderer;
   }

   public final void setRestY(float y) {
      restY = y;
   }

   public final void setUseAlt(boolean use) {
      useAlt = use;
   }

   public final Animation getAltAnim() {
      return altAnim;
   }

   public final void setFrameIds(int[] frames) {
      frameIds = frames;
   }

   public final int[] getFrameIds() {
      return frameIds;
   }

   public final void setSpecialAnim(Animation anim) {
      specialAnim = anim;
   }

   /**
    * Returns the squish animation played once in state 0, or null when none is set.
    */
   public final Animation getSpecialAnim() {
      return specialAnim;
   }

   /**
    * Returns true once SceneController has tagged the tile since the last reset().
    */
   public final boolean isTagged() {
      return tagged;
   }

   /**
    * Sets the tag that SceneController uses to restore the alt animation's alpha only once.
    */
   public final void setTagged(boolean flag) {
      tagged = flag;
   }

   public final boolean isUseAlt() {
      return useAlt;
   }

   public final void setFrameIndex(int index) {
      frameIndex = index;
   }

   public final int getFrameIndex() {
      return this.frameIndex;
   }

   public final void setAltAnim(Animation altAnim) {
      this.altAnim = altAnim;
   }

   public final boolean isLocked() {
      return locked;
   }

   public final void activate() {
      active = true;
   }

   public final void scheduleFrame() {
      this.frameScheduled = true;
   }

   public final float getRestY() {
      return restY;
   }

   public final int getType() {
      return type;
   }

   @Override
   public final int getCount() {
      return hashKey;
   }

   public final void setLocked(boolean flag) {
      locked = flag;
   }

   public final DigitRenderer getRenderer() {
      return renderer;
   }

   public final boolean isDone() {
      return done;
   }

   public final void setDone(boolean flag) {
      done = flag;
   }

   public final void setSavedX(float x) {
      savedX = x;
   }

   // pulses the alternate animation's alpha between 100 and 200
   public final void updateAlpha(long elapsed) {
      // Steps alpha by 3 once more than 10 ms have gathered, and drops the overshoot. From the
      // initial 0, alpha turns at 101, writes 104 up to 200, turns at 199, writes 196 down to 100,
      // then turns at 101 again; turning ticks write no alpha. Needs altAnim and its current
      // drawable.
      alphaTimer += elapsed;
      if (alphaTimer > 10) {
         alphaTimer = 0;
         if (alpha <= 200 && alpha > 100 && !alphaUp) {
            alpha = alpha - 3;
            altAnim.getCurrentDrawable().setAlpha(alpha);
         }
         else if (alpha < 200 && alphaUp) {
            alpha = alpha + 3;
            altAnim.getCurrentDrawable().setAlpha(alpha);
         }
         else if (alpha <= 100) {
            alpha = 101;
            alphaUp = true;
         }
         else if (alpha >= 200) {
            alpha = 199;
            alphaUp = false;
         }
      }
   }
}
