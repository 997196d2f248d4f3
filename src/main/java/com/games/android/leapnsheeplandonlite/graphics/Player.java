/*
 * Runs the player sheep. Each update picks an animation, applies gravity, plays at most one queued
 * sound and moves the sheep through modes 4 (in play), 5 and 6 (falling out after a lost game) and
 * 10 (parked off screen). accept tests for collisions with index-2005 tiles using a circle test,
 * and attach then scores the landing: a tile id equal to sequenceKey is a hit, any other id is a
 * miss that costs bonus, charge and score. attach only sets sound and vibration flags, which a
 * later update acts on. charge, gravity and targetY are static, so every Player instance shares
 * them.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.FloatMath;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.GameThread;
import com.games.android.leapnsheeplandonlite.model.SpritePair;
import com.games.android.leapnsheeplandonlite.screens.CreatureManager;
import com.games.android.leapnsheeplandonlite.screens.GaugeHud;
import com.games.android.leapnsheeplandonlite.screens.SceneController;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.screens.SpriteEngine;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

public final class Player extends AnimatedSprite implements Selectable
{
  /**
   * Charge added by each increaseCharge call, indexed by levelIndex, so levelIndex must lie in
   * 0..4; a miss subtracts four steps. Example: at index 0 charge climbs from 0.5 to the full mark
   * 1.0 in about 138 calls (0.5 * 276), and at index 4 in about 298.
   */
  public static final float[] stepTable = { 1.0F / 276.0F, 1.0F / 276.0F,
                                            1.0F / 276.0F, 1.0F / 416.0F,
                                            1.0F / 596.0F };

  private int levelCount = 0;
  /**
   * Hits needed per score point; batchCount returns to 0 each time it reaches this.
   */
  private int batchSize = 0;
  private int bonusLimit = 0;
  private int hopCount = 0;
  /**
   * Hits on tiles after which update raises gravity through advanceLevel and clears hitCount.
   */
  private int hopsPerLevel = 0;
  private int sequenceKey = 0;

  private Platform platform = null;

  /**
   * Gauge value: 0.5 is empty and 1.0 full, shown as (charge - 0.5) * 2, so 0.75 fills half the
   * HUD. It also scales the drawn sprite and the hit circle.
   */
  public static float charge = 0.5F;

  private static float ratio = 0.307692F;

  private float targetPosition = 0.0F;
  private boolean reposition = false;
  private RectF ovalRect = null;

  /**
   * Set when the sheep is snapped back up to landing height while on a tile, so that the relaunch
   * happens once; cleared when it next rises off.
   */
  private boolean finishing = false;

  /**
   * Length in ms of one full-gauge sound cycle: when the hold timer reaches it, the timer restarts
   * and sound 8 is queued again.
   */
  private long holdTimeout = 30 * 1000L;

  /**
   * 4 is normal play, 5 starts the fall-out after a lost game, 6 is the fall itself and 10 parks
   * the sheep off screen with zero velocity.
   */
  private int mode = 0;
  /**
   * Acceleration added to velocityY, times elapsed, on each update; initGravity sets it per level
   * and advanceLevel raises it.
   */
  private static float gravity = 0.0F;
  /**
   * Tile y captured by attach on the first landing of a level; updateJumpTarget derives the next
   * jump height from it.
   */
  private static float targetY = 0.0F;
  private float horizontalSpeed = 0.0F;

  private float viewBottomY = 0.0F;
  private float limitY = 0.0F;
  private float jumpSpeed = 0.0F;
  private float bounceSpeed = 0.0F;
  private SquishySprite tile = null;

  private boolean firstRun = false;
  private boolean started = false;
  private boolean idle = false;
  private boolean facingRight = false;
  private boolean paused = false;

  private int passes = 1;
  private boolean scoring = false;

  /**
   * One slot per GameState step count; reset stores the empty charge at index level, so level must
   * stay below that count.
   */
  private static float[] gaugeByLevel = null;

  private int direction = 0;
  private int stateIndex = 0;
  private boolean jumped = false;

  private boolean enabled = false;
  private boolean fullGauge = false;
  private float scaleFactor = 0.0F;
  private boolean inputEnabled = false;

  private int cycle = 0;
  private Paint paint = new Paint();
  private float strokeWidth = 3.0F;
  private ScoreHud scoreTracker = null;
  private SceneController sceneController = null;
  private GaugeHud gaugeHud = null;

  private PaintFlagsDrawFilter drawFilter = null;
  private Context context = null;

  private GameThread listener = null;
  private Vibrator vibrator = null;
  private SheepSoundPlayer effects = null;

  /**
   * attach and update set these flags. update plays them one per frame in a fixed priority order
   * and clears each flag as it plays.
   */
  private boolean vibratePending = false;
  private boolean pendingSound0 = false;
  private boolean pendingSound3 = false;
  private boolean pendingSound4 = false;
  private boolean pendingSound5 = false;
  private boolean pendingSound7 = false;
  private boolean pendingSound8 = false;
  private boolean pendingSound9 = false;

  private int batchCount = 0;

  private SurfaceHolder surfaceHolder = null;

  private boolean holdAwarded = false;

  private long holdElapsed = 0L;
  /**
   * Hold timer for the full gauge: holdStart is 0 while the timer is idle. On the first frame both
   * fields take that frame's elapsed value, so their difference is the sum of the later frame
   * times.
   */
  private long holdStart = 0L;
  private long elapsedTime = 0L;
  private long startTime = 0L;
  /**
   * Half period in ms of the gauge HUD blink run by updateRhythm.
   */
  private long repeatWindow = 70L;
  private float lastY = 0.0F;

  private SpriteEngine spriteEngine = null;
  private SpritePair[] states = null;
  private int stateCount = 0;
  private int stateTotal = 0;
  private SpritePair currentState = null;

  private float bounceOffset = 0.0F;
  private float landingOffset = 0.0F;
  private int viewHeight = 0;
  private int boundary = 0;
  private float groundY = 0.0F;
  private int spriteId = 0;

  private int level = 0;
  private int stage = 0;
  private int levelIndex = 0;
  private int baseSpeed = 0;
  private int bonusMeter = 0;
  private int bonusTotal = 0;
  private int hitCount = 0;
  private int hitStreak = 0;

  private boolean hitPending = false;
  private float halfSize = 0.0F;
  private boolean landed = false;

  /**
   * Feeding time the sheep has left, in ms. Outside the feeding round (GameThread state 23) it is
   * held at the round's length, floor(sheepCount * 0.7) s as GameThread times it; each tick of the
   * round spends the elapsed time, so it drops below 0 when the round is over. GameThread then
   * ends the round once its timer has expired too.
   */
  public float energy = 0.0F;

  public Player(Animation left, Animation right, Animation idleAnim, Animation idleRightAnim, Animation leftStopAnim, Animation rightStopAnim, int level, SurfaceHolder surfaceHolder)
  {
    super(left, right, idleAnim, idleRightAnim, leftStopAnim, rightStopAnim);

    this.limitY = this.groundY - this.halfSize;
    this.surfaceHolder = surfaceHolder;
    this.levelIndex = level;
    this.ovalRect = new RectF();

    this.inputEnabled = false;

    this.states = new SpritePair[4];
    this.stateCount = 0;
    this.stateTotal = 0;
    this.pendingSound0 = false;
    this.pendingSound3 = false;
    this.pendingSound4 = false;
    this.pendingSound5 = false;
    this.pendingSound8 = false;
    this.pendingSound9 = false;
    this.vibratePending = false;

    this.reposition = false;
    this.level = GameState.getLevel();
    this.stage = GameState.getStage();
    this.baseSpeed = GameState.getBaseSpeed();
    this.boundary = GameState.getBoundary();
    this.viewHeight = GameState.getViewHeight();
    this.groundY = ((this.viewHeight - GameState.footHeight) * 0.5F);
    this.frame = leftStopAnim;
    this.spriteId = hashCode();
    this.enabled = true;
    this.direction = 2;
    this.stateIndex = 0;
    this.firstRun = true;
    // State 8 is the standing state: update applies no gravity in it and uses the walk or stop
    // animations.
    this.state = 8;
    this.started = false;

    computeLevelValues();

    this.cycle = -1;

    // advanceLevel works from whatever static gravity an earlier instance left behind; initGravity
    // below replaces it.
    advanceLevel();

    this.mode = 4;
    this.viewBottomY = GameState.getLimitY();
    this.idle = true;
    this.scoreTracker = ScoreHud.getInstance();
    this.spriteEngine = SpriteEngine.getInstance();
    this.sceneController = SceneController.getInstance();
    this.effects = SheepSoundPlayer.getInstance();
    this.gaugeHud = GaugeHud.getInstance();

    initGravity();

    this.bonusMeter = 0;
    this.bonusTotal = 0;
    this.hitPending = false;
    // Example: a height of 64 gives 16 + 0.015625 = 16.015625.
    this.halfSize = (getHeight() * 0.5F / 2.0F + getHeight() * 0.5F / 2048.0F);
    this.hitCount = 0;
    this.batchCount = 0;
    this.hitStreak = 0;
    // Clears no paint flags and sets flag 2, Paint.FILTER_BITMAP_FLAG, so the scaled bitmap is
    // filtered when drawn.
    this.drawFilter = new PaintFlagsDrawFilter(0, 2);

    // The array is static, so each new Player replaces the slots any earlier instance filled.
    gaugeByLevel = new float[GameState.getStepCount()];

    for (int i = 0; i < gaugeByLevel.length; i++) {
      gaugeByLevel[i] = 0.0F;
    }
    this.jumped = false;
    this.fullGauge = false;
    this.pendingSound7 = false;
    this.scaleFactor = 0.0F;
    this.holdAwarded = false;
  }

  /**
   * Also makes slot 0 the current animation pair, so callers reset and fetch it in one step.
   */
  private SpritePair firstState()
  {
    this.currentState = this.states[0];

    return this.currentState;
  }

  private void computeLevelValues()
  {
    // Example: stage 2 gives levelCount 3, bonusLimit 30 and sequenceKey 3. Each hit then adds 3,
    // so the expected ids run 3, 6, 9.
    this.levelCount = (this.stage + 1);
    this.batchSize = 10;
    this.bonusLimit = ((this.stage + 1) * 10);
    this.hopCount = 5;
    this.hopsPerLevel = 3;
    // Every level counts from the first number, stage + 1, as the tiles' lanes start there for
    // every level and the first feeding target (bonusLimit) is the tenth number of that count.
    this.sequenceKey = (this.stage + 1);
  }

  /**
   * The jump target depends on whether targetY lies below three quarters of boundary, and on
   * facing when it does. Each branch updates lastY, jumpSpeed and horizontalSpeed, so
   * they stay in step.
   */
  private void updateJumpTarget()
  {
    this.targetPosition = 0.0F;

    // The threshold is 0.75 * boundary; with boundary 800, any targetY above 600 takes this
    // branch.
    if (targetY > this.boundary * 0.5F + this.boundary * 0.25F) {
      // Facing right subtracts half the sprite height from targetY and facing left a quarter; in
      // the lower branch a quarter height is added instead.
      if (this.facingRight) {
        this.targetPosition = (targetY - getHeight() * 0.5F);

        this.lastY = targetY;

        this.jumpSpeed = GameState.computeSpeed(this.targetPosition / this.scaleY, gravity);

        long frames = toFrames(this.jumpSpeed, gravity);
        // Spreads baseSpeed, divided by scaleX, over the whole jump time, so that distance is
        // covered during one arc.
        this.horizontalSpeed = (this.baseSpeed / this.scaleX / frames);
      } else {
        this.targetPosition = (targetY - getHeight() * 0.25F);

        this.lastY = targetY;

        this.jumpSpeed = GameState.computeSpeed(this.targetPosition / this.scaleY, gravity);

        long frames = toFrames(this.jumpSpeed, gravity);
        this.horizontalSpeed = (this.baseSpeed / this.scaleX / frames);
      }

    }
    else if (targetY <= this.boundary * 0.5F + this.boundary * 0.25F) {
      this.targetPosition = (targetY + getHeight() * 0.25F);

      this.lastY = targetY;

      this.jumpSpeed = GameState.computeSpeed(this.targetPosition / this.scaleY, gravity);

      long frames = toFrames(this.jumpSpeed, gravity);
      this.horizontalSpeed = (this.baseSpeed / this.scaleX / frames);
    }
  }

  /**
   * gravity rises by 2e-5 per level but is capped: 1.35e-4 at difficulty 0. Otherwise the cap is
   * 0.001335, and it applies only while the stomach is not full. At the cap, nothing changes and
   * the jump target is left as it was.
   */
  private void advanceLevel()
  {
    if (GameState.difficulty == 0)
    {
      // Example: from 1.2e-4 the next step would give 1.4e-4, which is above the cap, so the call
      // returns without touching gravity.
      if (gravity + 2.0E-05F > 1.35E-04F) {
        return;
      }
      gravity += 2.0E-05F;

      updateJumpTarget();
    } else {
      float advanced = gravity + 2.0E-05F;
      if (!GaugeHud.stomachFull && advanced > 0.001335F) {
        return;
      }
      gravity += 2.0E-05F;

      updateJumpTarget();
    }
  }

  private void initGravity() {
    this.facingRight = true;
    this.scoring = false;
    this.passes = 1;

    // The first assignment in each case is overwritten at once. The effective gravity is the second
    // one, where passes is always 1 here. Example: case 1 on an odd level gives 3 * 2e-5 + 3.5e-5
    // = 9.5e-5.
    switch (this.levelIndex) {
    case 0:
      if (this.level % 2 == 0) {
        gravity = 3.4999997E-05F;
        gravity = 5.4999997E-05F;
        break;
      }
      gravity = 3.4999997E-05F;
      gravity = (this.passes + 1) * 2.0E-05F + 3.4999997E-05F;
      break;
    case 1:
      if (this.level % 2 == 0) {
        gravity = 3.4999997E-05F;
        gravity = 7.4999996E-05F;
        break;
      }
      gravity = 3.4999997E-05F;
      gravity = (this.passes + 2) * 2.0E-05F + 3.4999997E-05F;
      break;
    // Case 2 ignores level parity: difficulty 0 or 1 gives 3.5e-5 + 6e-5 = 9.5e-5, and other
    // difficulties give 3.5e-5 + 1.6e-4 = 1.95e-4.
    case 2:
      gravity = 3.4999997E-05F;
      if ((GameState.difficulty != 0) && (GameState.difficulty != 1)) {
        gravity += 1.6E-04F;
        break;
      }
      gravity += 6.0E-05F;
      break;
    // Cases 3 and 4 match. Even levels start at 1.35e-4, already the difficulty-0 cap, and odd
    // levels at 6 * 2e-5 + 3.5e-5 = 1.55e-4, above it. At difficulty 0, advanceLevel therefore
    // never raises either.
    case 3:
      if (this.level % 2 == 0) {
        gravity = 3.4999997E-05F;
        gravity = 1.35E-04F;
        break;
      }
      gravity = 3.4999997E-05F;
      gravity = (this.passes + 5) * 2.0E-05F + 3.4999997E-05F;
      break;
    case 4:
      if (this.level % 2 == 0) {
        gravity = 3.4999997E-05F;
        gravity = 1.35E-04F;
        break;
      }
      gravity = 3.4999997E-05F;
      gravity = (this.passes + 5) * 2.0E-05F + 3.4999997E-05F;
      break;
    // Any other levelIndex keeps the static gravity left from before.
    default:
      break;
    }

    // A fixed 115-unit first hop. horizontalSpeed is half the magnitude of jumpSpeed, and bounceSpeed is
    // the smaller 35-unit hop scaled by scaleY.
    this.jumpSpeed = GameState.computeSpeed(115.0F, gravity);
    this.targetPosition = 115.0F;
    this.lastY = this.y;
    this.horizontalSpeed = Math.abs(this.jumpSpeed * 0.5F);
    // jumpTo uses this hop when the sheep bounces off a screen bound in autoplay or tutorial.
    this.bounceSpeed = GameState.computeSpeed(35.0F / this.scaleY, gravity);
  }

  // Time until the jump velocity is used up by the given acceleration, doubled for the whole arc.
  private static long toFrames(float jumpSpeed, float gravity)
  {
    // The cast truncates before doubling: jumpSpeed -0.5 and gravity 1e-4 give 5000, then 10000.
    // The result is positive only when jumpSpeed and gravity have opposite signs.
    return (long)(jumpSpeed / -gravity) * 2L;
  }

  /**
   * Blinks the gauge HUD: visible while the timer is within repeatWindow, hidden up to twice that,
   * then restarted. Example with 16 ms frames: differences 0 to 64 show the HUD, 80 to 128 hide
   * it, and at 144 startTime returns to 0. The HUD stays hidden for that frame and is shown again
   * on the next call.
   */
  private void updateRhythm(long elapsed)
  {
    if (this.startTime == 0L) {
      this.startTime = elapsed;
      this.elapsedTime = this.startTime;
    }
    long diff = this.elapsedTime - this.startTime;
    if (diff <= this.repeatWindow) {
      this.gaugeHud.setVisible(true);
    } else if (diff <= this.repeatWindow * 2L) {
      this.gaugeHud.setVisible(false);
    } else if (diff > this.repeatWindow * 2L) {
      this.startTime = 0L;
    }
    this.elapsedTime += elapsed;
  }

  /**
   * State 1000 marks the sheep airborne; update applies gravity in every state except 8 and 0.
   */
  private void jumpTo(float verticalVelocity) {
    this.state = 1000;
    this.paused = false;
    this.velocityY = verticalVelocity;
  }

  /**
   * Relaunches with the current jumpSpeed. A sheep in state 7 keeps that state, and attach ignores
   * new tiles while it holds.
   */
  private void stopAndFall() {
    this.paused = false;
    this.velocityY = this.jumpSpeed;

    if (this.state != 7)
      this.state = 1000;
  }

  @Override
  public final int getIndex()
  {
    // Type code of the player; accept rejects any sprite with the same code, and tiles use 2005.
    return 2000;
  }

  @Override
  public final void update(long elapsed)
  {
    // Horizontal velocity is recomputed every frame from horizontalSpeed and the external scaleFactor.
    // Since scaleFactor starts at 0, the sheep stays still until it is set.
    this.velocityX = (this.horizontalSpeed * this.scaleFactor);

    Animation prevFrame = this.frame;

    // In standing state 8 the walk animations follow the sign of velocityX and the stop animations
    // are used at rest; direction 0 is left and 1 is right.
    if ((this.state == 8) && (this.velocityX == 0.0F) && (prevFrame == super.getLeftAnim())) {
      prevFrame = super.getLeftStopAnim();
    } else if ((this.state == 8) && (this.velocityX == 0.0F) && (prevFrame == super.getRightAnim())) {
      prevFrame = super.getRightStopAnim();
    } else if ((this.state == 8) && (this.velocityX < 0.0F) && (prevFrame != super.getLeftAnim())) {
      prevFrame = super.getLeftAnim();
      this.direction = 0;
    } else if ((this.state == 8) && (this.velocityX > 0.0F) && (prevFrame != super.getRightAnim())) {
      prevFrame = super.getRightAnim();
      this.direction = 1;
    }if (this.currentState != null) {
      if (this.mode == 4) {
        // attach sets reposition after each landing, so a new pair is chosen once per landing. The
        // values in LevelConstants.steps must index filled slots of states, or currentState
        // becomes null and getFirst fails.
        if (this.reposition) {
          this.reposition = false;

          this.stateIndex = GameState.pickIndex(LevelConstants.steps.length - 1);
          this.stateIndex = LevelConstants.steps[this.stateIndex];
          this.currentState = this.states[this.stateIndex];
        }

        if (this.state != 8) {
          if ((this.velocityX < 0.0F) && (prevFrame != this.currentState.getFirst())) {
            prevFrame = this.currentState.getFirst();
            this.direction = 0;
          } else if ((this.velocityX > 0.0F) && (prevFrame != this.currentState.getSecond())) {
            prevFrame = this.currentState.getSecond();
            this.direction = 1;
          } else if (this.velocityX == 0.0F)
            switch (this.direction) {
            case 0:
              if (prevFrame != this.currentState.getFirst()) {
                prevFrame = this.currentState.getFirst();
                this.direction = 0;
              }

              break;
            case 1:
              if (prevFrame != this.currentState.getSecond()) {
                prevFrame = this.currentState.getSecond();
                this.direction = 1;
              }

              break;
            }
        }
      } else if ((this.velocityX < 0.0F) && (prevFrame != this.currentState.getFirst())) {
        prevFrame = this.currentState.getFirst();
        this.direction = 0;
      } else if ((this.velocityX > 0.0F) && (prevFrame != this.currentState.getSecond())) {
        prevFrame = this.currentState.getSecond();
        this.direction = 1;
      }
    }if ((this.state == 1) && (prevFrame == this.leftAnim))
      prevFrame = this.idleAnim;
    else if ((this.state == 1) && (prevFrame == this.rightAnim)) {
      prevFrame = this.idleRightAnim;
    }
    // A changed animation restarts from its first frame, while an unchanged one advances by
    // elapsed.
    if (this.frame != prevFrame) {
      this.frame = prevFrame;
      this.frame.reset();
    } else {
      this.frame.advance(elapsed);
    }
    this.stateTime += elapsed;

    if (GameThread.state == 23) {
      this.energy -= elapsed;
    } else {
      this.energy = FloatMath.floor(GameState.sheepCount * 0.7F) * 1000.0F;
    }

    if ((this.state == 1) && (this.stateTime >= 1000L)) {
      this.state = 2;
    }

    super.updateBase(elapsed);

    if (this.mode != 10) {
      float v = this.velocityY;

      if ((this.state != 8) && (this.state != 0)) {
        // Example: with gravity 9.5e-5 and a 16 ms frame, velocityY grows by 0.00152.
        this.velocityY = v + gravity * elapsed;

        // Only the first set flag in this order plays each frame; the rest wait for later frames,
        // so the landing sound 0 always goes ahead of the others.
        if (this.pendingSound0) {
          this.effects.playSound(0);
          this.pendingSound0 = false;
        } else if (this.pendingSound4) {
          this.effects.playSound(4);
          this.pendingSound4 = false;
        } else if (this.pendingSound5) {
          this.effects.playSound(5);
          this.pendingSound5 = false;
        } else if (this.pendingSound3) {
          this.effects.playSound(3);
          this.pendingSound3 = false;
        } else if (this.pendingSound8) {
          this.effects.playSound(8);
          this.pendingSound8 = false;
        } else if (this.pendingSound9) {
          this.effects.playSound(9);
          this.pendingSound9 = false;
        } else if (this.pendingSound7) {
          this.effects.playSound(7);
          this.pendingSound7 = false;
        }

        // With a full gauge, the first frame queues sound 8, sound 9 follows once after more than
        // 1500 ms, and at holdTimeout the timer restarts so the cycle repeats. A frame with
        // elapsed 0 leaves the difference at 0 and queues sound 8 again.
        if (this.fullGauge) {
          if (this.holdStart == 0L) {
            this.holdStart = elapsed;
            this.holdElapsed = this.holdStart;
          }

          long diff = this.holdElapsed - this.holdStart;

          if (diff == 0L) {
            this.pendingSound8 = true;
            this.holdAwarded = true;
          } else if ((diff > 1500L) && (this.holdAwarded)) {
            this.holdAwarded = false;
            this.pendingSound9 = true;
          } else if (diff >= this.holdTimeout) {
            this.holdStart = 0L;
          }

          this.holdElapsed += elapsed;
        }

        // attach only sets vibratePending while context is non-null, and this call needs
        // setContext to have obtained a vibrator.
        if (this.vibratePending) {
          this.vibratePending = false;

          this.vibrator.vibrate(87L);
        }

        // At difficulty 0 the HUD blinks only with a full gauge. At other difficulties it blinks
        // while the stomach is full and is otherwise forced visible, so a blink cannot leave it
        // hidden.
        if (GameState.difficulty == 0) {
          if (this.fullGauge) {
            updateRhythm(elapsed);
          }
        } else if (GaugeHud.stomachFull)
          updateRhythm(elapsed);
        else if (!this.gaugeHud.isVisible())
          this.gaugeHud.setVisible(true);
      }
    }
    // Level-up while on a tile: once hitCount reaches hopsPerLevel, idle blocks repeats until the
    // sheep is off the tile with hitCount 0. Otherwise the first hit of a streak recomputes the
    // jump target, which jumped allows only once until reset.
    if ((this.state == 7) && (!this.idle)) {
      if (this.hitCount == this.hopsPerLevel) {
        this.idle = true;

        if (!this.scoring) {
          this.passes += 1;
        }
        this.cycle += 1;

        advanceLevel();
        this.hitCount = 0;
      } else if ((this.hitStreak == 1) && (!this.jumped)) {
        updateJumpTarget();
        this.jumped = true;
      }
    } else if ((this.state != 7) && (this.idle)) {
      if (this.hitCount == 0) {
        this.idle = false;
      }
    }

    // Snapshot taken before the mode branches; later writes to the fields do not change these
    // locals.
    float x = this.x;
    float y = this.y;

    float vx = this.velocityX;
    float vy = this.velocityY;

    float halfHeight = getHeight() * 0.5F;
    float halfWidth = getWidth() * 0.5F;

    this.limitY = (this.groundY - this.halfSize);

    if (this.mode == 4)
    {
      // In autoplay or tutorial, a standing, started sheep at or past either bound hops with
      // bounceSpeed. The first such hop uses pair 1 and hides sprite 2009, jumping only if that
      // sprite is an IdSprite. firstRun is cleared either way, so when no such sprite is found the
      // hop comes on the next frame.
      if ((this.state == 8) && (this.started) && ((x <= GameState.getLeftBound()) || (x >= GameState.getRightBound())) && ((GameState.autoPlay) || (GameState.tutorial)))
      {
        this.currentState = this.states[0];
        if (this.firstRun) {
          this.currentState = this.states[1];
          this.firstRun = false;

          Selectable sprite = CreatureManager.getInstance().findSprite(2009);

          if ((sprite instanceof IdSprite)) {
            ((IdSprite)sprite).setVisible(false);

            jumpTo(this.bounceSpeed);
          }
        } else {
          jumpTo(this.bounceSpeed);
        }
      }

      if (x < 0.0F) {
        this.x = 0.0F;
      } else if (x > GameState.getMaxX())
        this.x = GameState.getMaxX();
      // Example: groundY 200 and halfHeight 32 give a landingY of about 194.18 and a safeY of 168.
      float landingY = this.groundY - 0.18181819F * halfHeight;
      float safeY = this.groundY - halfHeight;
      // Sinking below landingY while on a tile snaps the sheep up to it and relaunches it, and
      // finishing blocks a repeat. In every other case landingY is reused to hold y for the
      // boundary check below.
      if (y > landingY) {
        if ((this.state == 7) && (!this.finishing)) {
          this.finishing = true;

          this.y = landingY;

          stopAndFall();
        } else {
          landingY = y;
        }
      } else {
        // Rising more than 1 unit above safeY after a level has started makes the sheep airborne.
        // It also restores the default groundY and clears levelStarted, so the next landing
        // captures targetY again.
        if ((y < safeY - 1.0F) && (!(vy > 0.0F)) && (vy < 0.0F) && (GameState.levelStarted) && (this.state != 8) && (this.state != 1000)) {
          this.state = 1000;

          this.groundY = ((this.viewHeight - GameState.footHeight) * 0.5F);

          GameState.levelStarted = false;
          this.finishing = false;
          this.hitPending = false;
        }
        landingY = y;
      }

      // Dropping below boundary wraps the sheep to half its height above the top.
      if (landingY > this.boundary) {
        this.y = (-(getHeight() * 0.5F));
      }
    }
    else if (this.mode == 5) {
      // Mode 5 lasts one frame: collisions off, a fixed horizontal drift of 0.09 in the direction
      // of travel, and a 50-unit jump from just above the ground, then mode 6. The tile's frame
      // index must be at least 1, since the number shown is read from the previous slot.
      this.enabled = false;

      if (vx < 0.0F)
        this.velocityX = -0.09F;
      else {
        this.velocityX = 0.09F;
      }

      this.jumpSpeed = GameState.computeSpeed(50.0F, gravity);

      this.y = (this.groundY - 0.125F * halfHeight);
      stopAndFall();

      this.mode = 6;

      if (this.tile != null) {
        int nextFrame = this.tile.getFrameIndex();

        int frameId = this.tile.getFrameIds()[(nextFrame - 1)];

        this.tile.getRenderer().showNumber(frameId, this.tile.x, this.tile.getWidth());
      }
    }
    else if (((vx == 0.0F) && (vy == 0.0F)) || (this.mode != 6)) {
      // Mode 6 reaches this point only when velocity is zero, and mode 10 always does; only mode
      // 10 parks the sheep three half-widths left of 0.
      if (this.mode == 10) {
        this.x = (halfWidth * -3.0F);
        this.y = 0.0F;

        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
      }
    }
    else {
      // The falling mode 6 keeps the 0.09 drift. When y passes GameState.getLimitY(), it stops the
      // sensor through the listener and switches to mode 10, so setListener must be called first.
      if (vx < 0.0F)
        this.velocityX = -0.09F;
      else if (vx > 0.0F) {
        this.velocityX = 0.09F;
      }
      if (y > GameState.getLimitY()) {
        this.listener.stopSensor();

        this.mode = 10;
      }
    }
  }

  public final void setContext(Context context) {
    this.context = context;
    try {
      // "vibrator" is the value of Context.VIBRATOR_SERVICE. Any exception from the lookup or from
      // cancel is swallowed, so the context is kept even without a vibrator.
      this.vibrator = ((Vibrator)context.getSystemService("vibrator"));

      this.vibrator.cancel();
    } catch (Exception e) {
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    // GameThread state 31 draws nothing.
    if (GameThread.state == 31)
    {
      return;
    }
    float centerX = this.x;
    float centerY = this.y;

    this.drawable = getDrawable();

    float halfWidth = getWidth() * 0.5F;
    float halfHeight = getHeight() * 0.5F;

    // Drawing uses twice the sprite's coordinates.
    centerX *= 2.0F;
    centerY *= 2.0F;

    if (this.drawEnabled) {
      if (this.fullGauge) {
        // gaugeFull is only raised here; reset clears it.
        GameState.gaugeFull = this.fullGauge;
      }

      canvas.setDrawFilter(this.drawFilter);

      // Scales the drawable by charge, at most 3, around a fixed centre at offset + halfWidth +
      // 2x. Example with width 64: charge 1.0 spans 1 + 2x to 65 + 2x, and charge 0.5 spans 17 +
      // 2x to 49 + 2x, both centred on 33 + 2x.
      float capped = charge <= 3.0F ? charge : 3.0F;
      float offset = FloatMath.ceil(capped);

      int left = (int)FloatMath.ceil(offset - capped * halfWidth + halfWidth + centerX);
      int top = (int)FloatMath.ceil(offset - capped * halfHeight + halfHeight + centerY);
      int right = (int)FloatMath.ceil(offset - capped * halfWidth + halfWidth + centerX + getWidth() * capped);
      int bottom = (int)FloatMath.ceil(offset - capped * halfHeight + halfHeight + centerY + getHeight() * capped);

      this.drawable.setBounds(left, top, right, bottom);

      int saveCount = canvas.save();
      this.drawable.draw(canvas);
      canvas.restoreToCount(saveCount);

      saveCount = canvas.save();

      // Above the top of the screen: show a marker oval where the sheep is.
      if (this.y <= -(Math.abs((float) bottom - top) * 0.5F)) {
        // This setup runs once, since the anti-alias flag it sets marks the paint as prepared.
        // Colour -1 is opaque white, then reduced to alpha 200.
        if (!this.paint.isAntiAlias()) {
          this.paint.setColor(-1);
          this.paint.setStyle(Paint.Style.FILL);
          this.paint.setAlpha(200);
          this.paint.setAntiAlias(true);
          this.paint.setDither(true);
        }

        // The oval spans the sprite's drawn width, starts at a quarter of the screen height and is
        // one thirty-second of the screen tall.
        this.ovalRect.left = left;
        this.ovalRect.top = (GameState.screenHeight * 0.25F);
        this.ovalRect.right = right;
        this.ovalRect.bottom = (this.ovalRect.top + GameState.screenHeight * 0.03125F);

        canvas.drawOval(this.ovalRect, this.paint);
      }
      canvas.restoreToCount(saveCount);
    }
  }

  public final void addState(SpritePair state) {
    // Fills at most four slots in call order and ignores further calls. Slot 0 is the default
    // pair, and slot 1 is used for the first autoplay bounce.
    if (this.stateCount < this.states.length) {
      this.states[this.stateCount] = state;
      this.stateCount += 1;

      this.stateTotal = this.stateCount;
    }
  }

  @Override
  public final void attach(Selectable event)
  {
    // Only tiles with index 2005 count, and only while the sheep is not already on one; the cast
    // assumes every such sprite is a SquishySprite.
    if ((event != null) && (event.getIndex() == 2005) && (this.state != 7))
    {
      this.tile = ((SquishySprite)event);

      // On the first landing of a level, outside state 9, falling onto a tile in state 1 takes
      // targetY and groundY from that tile. It also sets the tile to state 0 with pendingDrop.
      if ((!GameState.levelStarted) && (this.state != 9)) {
        GameState.levelStarted = true;

        if ((this.velocityY > 0.0F) && (this.tile.getState() == 1)) {
          targetY = this.tile.y;

          this.groundY = this.tile.restY;
          this.limitY = (this.groundY - this.halfSize);

          this.tile.setState(0);
          this.tile.pendingDrop = true;
        }
      }
      this.state = 7;

      // Scoring is skipped while inputEnabled is true, and below that point it runs only when
      // sound is enabled and not muted.
      if (!this.inputEnabled) {
        int frameIndex = this.tile.getFrameIndex();
        int frameCount = this.tile.getFrameIds().length;

        // nextFrame is the id after the current one, or 0 past the last. frameIndex must be at
        // least 1, because the previous id is the one compared with sequenceKey.
        if (frameIndex <= frameCount) {
          int nextFrame = frameIndex < frameCount ? this.tile.getFrameIds()[frameIndex] : 0;

          if ((GameState.isSoundEnabled()) && (!GameState.isSoundMuted())) {
            // A previous id other than sequenceKey is a miss; an equal one is a hit.
            if (this.sequenceKey != this.tile.getFrameIds()[(frameIndex - 1)])
            {
              this.tile.getRenderer().showDefaultChar(this.tile.x, this.tile.getWidth());

              this.tile.scheduleFrame();

              this.hitPending = true;

              // The bonus meter drops by 2 but not below 0, and the value is mirrored into
              // GameState.sheepCount: 3 becomes 1, while 2 or less becomes 0.
              if (this.bonusMeter > 2) {
                this.bonusMeter -= 2;
                GameState.sheepCount = this.bonusMeter;
              } else {
                this.bonusMeter = 0;
                GameState.sheepCount = 0;
              }

              // Unless the gauge is full, a miss takes four steps of charge, floored at the empty
              // 0.5; at levelIndex 0, 0.6 falls to about 0.5855.
              if (!this.fullGauge) {
                charge -= 4.0F * stepTable[this.levelIndex];

                if (charge < 0.5F) {
                  charge = 0.5F;
                }
                this.gaugeHud.setFillLevel((charge - 0.5F) * 2.0F);
              }

              // The score pays for the miss first. At score 0 the game ends: the gauge level is
              // saved, pair 0 restored, collisions disabled and the run stopped. With a context, a
              // full gauge queues sound 5; otherwise mode 5 starts the fall-out with sound 4.
              if (this.scoreTracker.getScore() > 0) {
                this.scoreTracker.setScore(this.scoreTracker.getScore() - 1);
              } else {
                GameState.gaugeLevel = ((charge - 0.5F) * 2.0F);

                this.currentState = firstState();
                this.enabled = false;

                GameState.setRunning(false);

                if (this.context != null)
                  if (this.fullGauge) {
                    this.pendingSound5 = true;
                  } else {
                    this.mode = 5;
                    this.pendingSound4 = true;
                  }

              }

              if (this.context != null) {
                this.pendingSound7 = true;
                this.vibratePending = true;
              }
            }
            else
            {
              this.hitPending = false;
              this.hitStreak += 1;

              // The bonus meter rises by 2 up to 20: 19 becomes 21 and is cut back to 20, and at
              // 20 it is left alone.
              if (this.bonusMeter < 20) {
                this.bonusMeter += 2;
                if (this.bonusMeter > 20) {
                  this.bonusMeter = 20;
                }
                GameState.sheepCount = this.bonusMeter;
              }

              this.hitCount += 1;
              this.batchCount += 1;

              // Advances the expected id by stage + 1, matching the count set up in
              // computeLevelValues.
              this.sequenceKey += this.stage + 1;

              // Every batchSize hits adds one point and queues sound 3.
              if (this.batchCount >= this.batchSize) {
                this.scoreTracker.setScore(this.scoreTracker.getScore() + 1);

                if (this.context != null) {
                  this.pendingSound3 = true;
                }
                this.batchCount = 0;
              }

              this.tile.drawFrameAt(this.tile.getType(), nextFrame, this.tile.x, this.tile.getWidth());

              // At difficulty 0, a hit with a full gauge and a context ends play: it saves the
              // gauge level, restores pair 0, disables collisions and sets GameState's flag.
              if ((this.context != null) && (this.fullGauge) && (GameState.difficulty == 0)) {
                this.pendingSound5 = true;

                GameState.gaugeLevel = ((charge - 0.5F) * 2.0F);

                this.currentState = firstState();
                this.enabled = false;

                GameState.setFlagged(true);
              }

              // Moves the tile on, so the next landing compares sequenceKey against the id just
              // drawn.
              frameIndex++;

              this.tile.setFrameIndex(frameIndex);
            }
          }
        }
      }

      // Makes update pick a new animation pair; sound 0 has top priority among the queued sounds.
      this.reposition = true;

      if (this.context != null)
        this.pendingSound0 = true;
    }
  }

  public final void setListener(GameThread listener)
  {
    this.listener = listener;
  }

  public final void setInputEnabled(boolean enable) {
    this.inputEnabled = enable;
  }

  @Override
  public final boolean accept(Sprite other)
  {
    boolean accepted = false;

    if (this.enabled)
    {
      // The cast assumes every sprite passed in implements Selectable.
      Selectable selectable = (Selectable)other;

      if (getIndex() == selectable.getIndex())
      {
        accepted = false;
      }
      else if (!isActive())
      {
        accepted = false;
      }
      else if (!selectable.isActive())
      {
        accepted = false;
      }
      else if (selectable.getIndex() == 2005)
      {
        // Circle test: the player's hit circle against three points near the other sprite's top edge.
        float x1 = this.x;
        float y1 = this.y;
        float w1 = getWidth();
        float h1 = getHeight();

        // The centre sits a quarter of the width and height into the sprite, and the radius is
        // min(charge, 1) times a quarter of the height. Example: a height of 64 at charge 0.5
        // gives radius 8.
        x1 += w1 * 0.25F;
        y1 += h1 * 0.25F;

        float r1 = charge < 1.0F ? charge : 1.0F;
        r1 *= (h1 / 4.0F);

        float x2 = other.x;
        float y2 = other.y;
        float w2 = other.getWidth();
        float h2 = other.getHeight();

        // The points lie a quarter of the tile height below its top, at x2 + offset, x2 + w2/4 and
        // x2 + w2/2 - offset. The radius grows by offset, so a tile height of 32 with r1 8 gives a
        // test radius of 16.
        float offset = h2 * 0.25F;

        float dxC = 0.25F * w2 + x2 - x1;
        float dyC = y2 + offset - y1;

        float r2 = r1 + offset;

        float dx0 = x2 + offset - x1;
        float dy0 = y2 + offset - y1;

        float dxL = x2 + w2 * 0.5F - offset - x1;
        float dyL = y2 + offset - y1;

        float r2sq = r2 * r2;
        float dist0sq = dx0 * dx0 + dy0 * dy0;
        float distLsq = dxL * dxL + dyL * dyL;

        float dist2sq = dxC * dxC + dyC * dyC;

        // Squared distances avoid a square root, and the tile is accepted if any of the three
        // points falls inside the circle.
        accepted = dist0sq < r2sq;

        if (!accepted) {
          accepted = dist2sq < r2sq;
        }
        if (!accepted)
          accepted = distLsq < r2sq;
      }
      else
      {
        accepted = false;
      }
    }
    else accepted = false;

    return accepted;
  }

  @Override
  public final int getCount() {
    // Returns the hashCode-based id stored at construction.
    return this.spriteId;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setScaleFactor(float scaleFactor) {
    // Multiplier applied to horizontalSpeed on each update: 0 holds the sheep still and a negative
    // value moves it with the left animations.
    this.scaleFactor = scaleFactor;
  }

  public final void setY2(float y) {
    this.y = y;
  }

  @Override
  public final void reset() {
    this.level = GameState.getLevel();
    this.stage = GameState.getStage();

    GameState.gaugeFull = false;
    charge = 0.5F;
    // Requires level to be below GameState.getStepCount().
    gaugeByLevel[this.level] = charge;
    this.pendingSound0 = false;
    this.pendingSound3 = false;
    this.pendingSound4 = false;
    this.pendingSound5 = false;
    this.pendingSound8 = false;
    this.pendingSound9 = false;
    this.vibratePending = false;
    this.reposition = false;
    this.groundY = ((this.viewHeight - GameState.footHeight) * 0.5F);
    this.limitY = (this.groundY - this.halfSize);

    GameState.resetLevel();

    this.frame = this.leftStopAnim;
    this.velocityX = 0.0F;
    this.velocityY = 0.0F;
    this.drawEnabled = true;
    this.enabled = true;
    this.direction = 2;
    this.stateIndex = 0;
    this.firstRun = true;
    this.state = 8;
    this.started = false;

    computeLevelValues();

    this.mode = 4;
    this.cycle = -1;

    // advanceLevel runs before initGravity, so the gravity it raises is then replaced by the per-level
    // base gravity.
    advanceLevel();

    initGravity();

    this.idle = true;

    this.state = 8;

    // Start position: a quarter width right of GameState.anchorX and, with charge at 0.5, a
    // quarter height above 70 * scaleY.
    this.x = (GameState.anchorX + getWidth() * 0.25F);
    this.y = (70.0F * this.scaleY - getHeight() * charge * 0.5F);
    this.bonusMeter = 0;
    this.bonusTotal = 0;
    this.hitPending = false;
    this.hitCount = 0;
    this.batchCount = 0;
    this.hitStreak = 0;
    this.jumped = false;
    this.gaugeHud.setFillLevel((charge - 0.5F) * 2.0F);
    this.elapsedTime = 0L;
    this.startTime = 0L;
    this.holdElapsed = 0L;
    this.holdStart = 0L;
    this.finishing = false;
    this.fullGauge = false;
    this.pendingSound7 = false;
    this.scaleFactor = 0.0F;
    this.holdAwarded = false;
  }

  public final boolean isInputEnabled() {
    return this.inputEnabled;
  }

  public final int getMode() {
    return this.mode;
  }

  public final boolean isFirstRun() {
    return this.firstRun;
  }

  public final boolean isStarted() {
    return this.started;
  }

  public final void start() {
    this.started = true;
  }

  public final boolean isJumping() {
    // True in state 8, the standing state in which update applies no gravity.
    return this.state == 8;
  }

  public final void resetBonus() {
    this.bonusMeter = 0;
  }

  public final boolean isFullGauge() {
    return this.fullGauge;
  }

  public final int getBonusLimit()
  {
    // Equals (stage + 1) * 10, the tenth number of the stage's count.
    return this.bonusLimit;
  }

  public final int getSequenceKey() {
    // The id the next landing must show to count as a hit.
    return this.sequenceKey;
  }

  /**
   * Charge is not capped here, so calls after the gauge is full push the fill above 1; fullGauge
   * stays set until reset.
   */
  public final void increaseCharge()
  {
    charge += stepTable[this.levelIndex];

    if (charge >= 1.0F) {
      this.fullGauge = true;
    }

    this.gaugeHud.setFillLevel((charge - 0.5F) * 2.0F);

    GameState.gaugeLevel = ((charge - 0.5F) * 2.0F);
  }
}
