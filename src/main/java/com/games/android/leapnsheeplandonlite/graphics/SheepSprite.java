/*
 * Sheep creature whose per-tick update first animates and moves through AnimatedSprite, then
 * applies the movement rule for its behaviourState. That rule is a hop driven by GameState.moveHop
 * in state 14, or player-relative steering in updateState, keyed by GameState.moveMode, in states
 * 15 and 18. After that, update plays at most one queued sound and keeps the sheep on the field by
 * wrapping or bouncing at the edges. accept checks the sheep's box against a player box resized by
 * Player.charge. attach marks the sheep eaten: inactive, animation state 1, a queued sound and a
 * GaugeHud notification, after which update zeroes its velocity and decrements the remaining count
 * once. The digit animations are static, and useColorSet switches every sheep between the purple
 * and white sets.
 */
package com.games.android.leapnsheeplandonlite.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import com.games.android.leapnsheeplandonlite.model.FloatPoint;
import com.games.android.leapnsheeplandonlite.screens.CreatureManager;
import com.games.android.leapnsheeplandonlite.screens.GaugeHud;
import com.games.android.leapnsheeplandonlite.screens.SpriteEngine;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

/**
 * Sheep sprite driven by its behaviourState (10, 14, 15, 17, 18 handled in update). The
 * digit frame sets are static, so the first constructed instance builds them for every sheep.
 */
public final class SheepSprite
        extends AnimatedSprite
        implements Selectable {
    /**
     * Needed by the full constructor to load the font asset. attach queues the eaten sound only
     * when this is non-null, so a sheep from the no-argument constructor never queues it.
     */
    private Context context;
    /** The id of this Sprite */
    private int id;
    /** true when this sprite is in use. */
    private boolean active;

    /**
     * Looked up lazily in updateState as the sprite with index 2000 and then used as a Sprite for
     * its position and size.
     */
    private Selectable target;

    /** Sheep image sets. */
    private static Animation[] purpleFrames;
    /**
     * Built together with purpleFrames from the same digit text, rendered in white.
     */
    private static Animation[] whiteFrames;
    private static Animation[] currentFrames;

    private static CharSequence emptyText;

    /** The relocation delays. */
    private static int[] delays;
    /**
     * Countdown in milliseconds before the next random relocation in move mode 3; elapsedMillis is
     * subtracted from it each call.
     */
    private long timer;

    /**
     * Internal sprite showing purple digit 0 at the offset position.
     */
    private VisibleSprite sprite;

    private GaugeHud hud;
    private SpriteEngine engine;
    private SheepSoundPlayer soundPlayer;

    /**
     * Guards engine.decrementRemaining so it runs once per eaten sheep, even while animation state
     * 2 lasts several ticks; reset leaves it unchanged and only setCounted clears it.
     */
    private boolean counted;

    private int holdTicks;
    /**
     * Counts consecutive ticks in hop state 14 with no movement; it is compared with holdTicks by
     * equality.
     */
    private int stateTicks;
    /**
     * When false, a stationary hop clears touched and stateTicks and never counts toward a loop.
     */
    private boolean looping;

    private int screenWidth;
    private int screenHeight;

    /**
     * Kept equal to x and y by setX and setY; passed to moveHop and compared with x and y
     * afterwards to detect a tick without movement.
     */
    private float lastX;
    private float lastY;

    private int zeroCount;
    private float defaultDx;
    private float defaultDy;

    private int startX;
    private int startY;

    /**
     * -1 means unlimited loops; otherwise the count is decremented per completed loop, and
     * reaching 0 parks the sheep in state 17.
     */
    private int bounceCount;

    /**
     * Cleared whenever the animation reaches state 2 in states 14, 15 and 18.
     */
    private long idleTime;

    /** Behaviour state of the sheep. */
    private int behaviourState;

    /**
     * Zeroed each tick in states 10 and 17.
     */
    private int pauseX = 0;
    private int pauseY = 0;

    private int offsetX;
    private int offsetY;

    private FloatPoint[] hitAreas;

    private float speed;

    /**
     * Queued sounds consumed by update: A plays sound 1 and takes precedence; B plays sound 2 only
     * on a tick when A is not set, so at most one plays per tick.
     */
    private boolean pendingSoundA;
    private boolean pendingSoundB;

    private boolean touched;

    private char[] text;
    private final StringBuilder textBuilder = new StringBuilder(100);
    /**
     * Holds char arrays indexed by digit count minus one, so the array used for a number has
     * exactly its number of digits.
     */
    private final Object[] textPool = GameState.createTextPool(10);

    static {
        SheepSprite.purpleFrames = null;
        SheepSprite.whiteFrames = null;
        SheepSprite.currentFrames = null;

        SheepSprite.emptyText = "";

        // Relocation delays in milliseconds, chosen at random for timer.
        SheepSprite.delays = new int[]{1000,2000,3000,4000};
    }

    /**
     * Leaves hud, soundPlayer and engine null and builds no digit frames, so update and attach
     * need those set before use.
     */
    public SheepSprite() {
        super();

        this.hud = null;
        this.soundPlayer = null;
        this.engine = null;
        this.text = null;

        this.counted= false;

        this.pauseX = 0;
        this.pauseY = 0;
    }

    public SheepSprite(final Context context,
                       final Animation sheepLeft,
                       final Animation sheepRight,
                       final Animation sheepIdle,
                       final Animation sheepIdleRight) {
        super(sheepLeft, sheepRight, sheepIdle, sheepIdleRight);

        this.context = context;

        // Shared engine whose remaining count is decremented when an eaten sheep reaches animation
        // state 2.
        this.engine = SpriteEngine.getInstance();

        this.pendingSoundA = false;
        this.pendingSoundB = false;

        this.touched = false;

        // Screen size is cached once; move mode 4 uses screenWidth to size the jump.
        this.screenWidth = GameState.getScreenWidth();
        this.screenHeight = GameState.getScreenHeight();

        // Assign an id from the instance hashcode.
        this.id = this.hashCode();

        this.active = true;
        this.behaviourState = 10;

        this.stateTicks = 0;
        this.looping = false;

        this.zeroCount = 0;

        this.hitAreas = null;

        this.speed = 0;

        // Unlimited bounce loops by default.
        this.bounceCount = -1;

        // The starting point.
        this.startX = 0;
        this.startY = 0;

        // Random initial relocation timer.
        this.timer = delays[GameState.randomInt(delays.length - 1)];

        this.hud = GaugeHud.getInstance();
        this.soundPlayer = SheepSoundPlayer.getInstance();

        // Only a non-positive velocity is replaced, with a random entry of
        // LevelConstants.VELOCITIES that is also kept as the default.
        if (this.velocityX <= 0) {
            final int rnd = GameState.randomInt(LevelConstants.VELOCITY_SLOTS.length - 1);
            this.defaultDx = LevelConstants.VELOCITIES[rnd];
            this.velocityX = this.defaultDx;
        }
        if (this.velocityY <= 0) {
            final int rnd = GameState.randomInt(LevelConstants.VELOCITIES.length - 1);
            this.defaultDy = LevelConstants.VELOCITIES[rnd];
            this.velocityY = this.defaultDy;
        }

        // Load purplish and white sheep number drawables.
        if (SheepSprite.purpleFrames == null
                && SheepSprite.whiteFrames == null) {
            // Create animations for numbers 0-9.
            SheepSprite.purpleFrames = new Animation[10];
            SheepSprite.whiteFrames  = new Animation[10];

            final Typeface font = Typeface.createFromAsset(context.getAssets(),
                                                           "fonts/sweetcandy.ttf");

            int digits;
            // Step through each animation.
            for (int num = 0; num < 10; ++num) {
                // Create the frame set.
                Animation anim = new Animation(1);

                // Render a purple number and convert it into a Drawable.
                this.textBuilder.setLength(0);

                // For 0 to 9 this selects the pool slot whose length matches the written digits,
                // e.g. num 7 gives one digit and textPool[0].
                digits = GameState.digitCount(num);
                this.text = (char[]) this.textPool[digits - 1];

                GameState.writeDigits(num, this.text.length, this.text);

                // Renders the digit at size 10 in the purple rgb(66, 22, 99) with the loaded font.
                Drawable img = DrawableFactory.renderText(
                                this.textBuilder.append(this.text),
                                context,
                                font, 10.0f, Color.rgb(66, 22, 99));

                img.setAlpha(255);

                anim.addFrame(img, 0);

                SheepSprite.purpleFrames[num] = anim;

                // Create another animation.
                anim = new Animation(1);

                // Render a white number and convert it into a Drawable.
                this.textBuilder.setLength(0);
                // Reuses the same digit chars, so the white frame shows the same number as the
                // purple one.
                img = DrawableFactory.renderText(
                                this.textBuilder.append(this.text),
                                context, font, 10.0f, Color.WHITE);

                img.setAlpha(255);

                anim.addFrame(img, 0);

                SheepSprite.whiteFrames[num] = anim;
            }

            // Purple is the active set until useColorSet is called.
            SheepSprite.currentFrames = SheepSprite.purpleFrames;
        }

        // Create our internal sprite with the 0 frame.
        this.offsetX = 0;
        this.offsetY = 0;

        // purpleFrames is guaranteed to exist here because the block above built it if it was
        // missing.
        this.sprite = new VisibleSprite(SheepSprite.purpleFrames[0]);
        this.sprite.x = this.offsetX;
        this.sprite.y = this.offsetY;

        this.idleTime = 0;
    }

    /**
     * 0 selects purple and any other value selects white. The field is static, so every sheep
     * switches at once.
     */
    public static void useColorSet(final int index) {
        if (index == 0)
            SheepSprite.currentFrames = SheepSprite.purpleFrames;
        else
            SheepSprite.currentFrames = SheepSprite.whiteFrames;
    }

    /** Private update method that handles the state of this object. */
    private void updateState(final int collided,
                             final long elapsedMillis) {
        if (this.target == null)
            this.target = CreatureManager.getInstance().findSprite(2000);

        final Sprite player = (Sprite) this.target;

        final float x = this.x;
        final float y = this.y;

        // Mode 1 steers toward the player. A velocity is reset to ±0.05 only when it points the
        // wrong way, so a sheep already heading the right way keeps its speed. Example: sheep
        // x=50, player x=100 and width 40 give pcx=120 > 50, so a velocityX of -0.2 becomes 0.05.
        if (collided == 1) {
            // Player collision.
            if (this.behaviourState != 15) {
                // Target the player.
                this.behaviourState = 15;
            }
            else {
                // Start flying toward the player.
                if (!isDrawEnabled()) {
                    return;
                }

                final float px = player.x;
                final float py = player.y;

                // Calculate player horizontal center.
                final float pcx = px + (player.getWidth() * 0.5f);
                final float pcy = py;

                // Sheep position.
                final float cx = x;
                final float cy = y;

                // x sign.
                if (pcx > cx) {
                    if (this.velocityX < 0)
                        this.velocityX = 0.05f;
                }
                else if (px < cx) {
                    if (this.velocityX > 0)
                        this.velocityX = -0.05f;
                }
                else
                    this.velocityX = 0;

                // Unreachable, because behaviourState is 15 in this branch; the vertical steering below
                // always runs.
                if (this.behaviourState == 18)
                    return;

                // y sign.
                if (pcy + (player.getHeight() * 0.5f) > cy) {
                    if (this.velocityY < 0)
                        this.velocityY = 0.05f;
                }
                else if (pcy < cy) {
                    if (this.velocityY > 0)
                        this.velocityY = -0.05f;
                }
                else
                    this.velocityY = 0;
            }
        }
        else if (collided == 0) {
            if (this.behaviourState != 18) {
                this.behaviourState = 18;
            }
            else {
                // Push the sheep away from the player.
                if (!isDrawEnabled()) {
                    return;
                }

                // An eaten sheep (animation state 1) is not pushed.
                if (this.state == 1)
                    return;

                final float px = player.x;
                final float py = player.y;

                // Calculate player horizontal center.
                final float pcx = px + (player.getWidth() * 0.5f);

                // Sheep position.
                final float cx = x;
                if (cx > pcx && cx < px + player.getWidth()) {
                    this.x = cx + 1;

                    // Move away from the player.
                    if (this.velocityX < 0)
                        this.velocityX = -this.velocityX;
                }
                else if (cx < px
                        && cx > px - (player.getWidth() * 0.5f)) {
                    this.x = cx - 1;

                    // Move away from the player.
                    if (this.velocityX > 0)
                        this.velocityX = -this.velocityX;
                }

                if (this.behaviourState == 18)
                    return;

                final float pcy = py;

                final float cy = y;

                if (pcy < cy)
                    this.y = cy + 1;
                else if (pcy > cy)
                    this.y = cy - 1;
            }
        }
        else if (collided == 2) {
            // Sheep collision.
            if (this.behaviourState != 18)
                this.behaviourState = 18;
        }
        else if (collided == 3) {
            if (this.behaviourState != 18) {
                this.behaviourState = 18;
            }
            else if (isDrawEnabled()) {
                // Relocate the sheep when its timer runs out.
                if (this.timer < 0) {
                    // After relocating, the next wait is one of the delays, picked with the
                    // random bound length - 1.
                    this.timer = delays[GameState.randomInt(delays.length - 1)];

                    // The range passed to randomInt is 480 by 320, regardless of screenWidth and
                    // screenHeight.
                    this.x = GameState.randomInt(480);
                    this.y = GameState.randomInt(320);

                    this.velocityX = -this.velocityX;
                } else
                    this.timer -= elapsedMillis;
            }
        }
        else if (collided == 4) {
            if (this.behaviourState != 18) {
                this.behaviourState = 18;
            }
            else {
                // Jump across half the screen width.
                final float posX = screenWidth * 0.5f;

                this.velocityY = GameState.jumpVelocity(100.0f / this.scaleY, 3.4999997e-05F);

                final long duration = ((long) (this.velocityY / -3.4999997e-05F)) * 2;

                // Float divided by long is float division, so a duration that truncates to 0 gives
                // an infinite or NaN velocity instead of an exception.
                this.velocityX = posX / this.scaleX / duration;
            }
        }
        else {
            if (this.behaviourState != 18)
                this.behaviourState = 18;
        }
    }

    /**
     * Puts the sheep into state 18, so following updates steer it through updateState.
     */
    public final void startFlight() {
        this.behaviourState = 18;
    }

    /**
     * Passing false re-arms the single decrement of the remaining count.
     */
    public final void setCounted(final boolean counted) {
        this.counted = counted;
    }

    /**
     * Runs in three phases: animate and move with the current velocity, apply the state's movement
     * rule, then play a queued sound and handle the field edges.
     */
    @Override
    public final void update(final long elapsedMillis) {
        switch (this.behaviourState) {
            case 10:
                // Velocities are zeroed only after this call, so a sheep entering state 10 or 17
                // can still move once with its previous velocity.
                super.update(elapsedMillis);
                break;

            case 14:
                super.update(elapsedMillis);
                if (this.state == 2) {
                    if (!this.counted) {
                        // counted stops the remaining count from being decremented more than
                        // once when state 2 persists over several ticks.
                        this.engine.decrementRemaining();
                        this.counted = true;
                    }
                    this.idleTime = 0;
                }
                break;

            case 15:
            case 18:
                super.update(elapsedMillis);
                // Animation state 1 is set by attach when eaten, so the sheep stops where it was
                // caught.
                if (this.state == 1) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                }
                else if (this.state == 2) {
                    if (!this.counted) {
                        this.engine.decrementRemaining();
                        this.counted = true;
                    }
                    this.idleTime = 0;
                }
                break;

            case 17:
                super.update(elapsedMillis);
                break;
        }

        switch (this.behaviourState) {
            case 10:
            case 17:
                this.velocityX = 0;
                this.velocityY = 0;

                this.stateTicks = 0;
                this.pauseX = 0;
                this.pauseY = 0;
                break;

            case 14:
                if (this.state != 1) {
                    // Outside animation state 1, moveHop advances the hop from the last recorded
                    // position.
                    GameState.moveHop(elapsedMillis, this.lastX, this.lastY, this);
                    if (this.lastX == this.x
                     && this.lastY == this.y) {
                        if (!this.looping) {
                            this.touched = false;
                            this.stateTicks = 0;
                            break;
                        }

                        if (this.behaviourState == 14)
                            this.stateTicks++;

                        // After holdTicks stationary ticks one loop is complete. Example:
                        // bounceCount 2 becomes 1 after the first loop and 0 after the second,
                        // which parks the sheep in state 17.
                        if (this.stateTicks == this.holdTicks) {
                            // Loop back to bounce.
                            this.behaviourState = 10;
                            this.stateTicks = 0;

                            if (this.bounceCount != -1) {
                                this.bounceCount--;
                                if (this.bounceCount <= 0) {
                                    // Stay in current position.
                                    this.behaviourState = 17;
                                    this.stateTicks = 0;
                                    break;
                                }
                            }
                        }

                        // Back to the hop state.
                        this.behaviourState = 14;
                    }
                }
                break;

            case 15:
                updateState(GameState.moveMode, elapsedMillis);
                break;

            case 18:
                // An eaten sheep in state 18 skips steering, so it stays frozen.
                if (this.state != 1)
                    updateState(GameState.moveMode, elapsedMillis);
                break;
        }

        // Play the pending sound.
        if (!this.pendingSoundA) {
            // B waits while A is set and plays on a later tick.
            if (this.pendingSoundB) {
                this.pendingSoundB = false;
                this.soundPlayer.playSound(2);
            }
        }
        else {
            this.pendingSoundA = false;
            this.soundPlayer.playSound(1);
        }

        // Ensure that the sprite is on the correct side of the screen.
        if (this.drawEnabled) {
            final float x = this.x;
            final float y = this.y;

            final float vx = this.velocityX;
            final float vy = this.velocityY;

            final float halfWidth = getWidth() * 0.5f;
            final float halfHeight = getHeight() * 0.5f;

            final float maxX = GameState.getFieldWidth() - halfWidth - 1;
            // maxY leaves a 35-unit margin above the field bottom.
            final float maxY = GameState.getFieldHeight() - halfHeight - 35;

            switch (this.behaviourState) {
                case 18:
                    // Keep vertical velocity non-negative.
                    if (this.velocityY <= 0)
                        this.velocityY = -vy;

                    // Edge mode 2 bounces off the side walls, while other modes wrap around.
                    // Example wrap with field width 480 and half width 20: x=-25 becomes 455, and
                    // x=490 becomes -10.
                    if (GameState.getEdgeMode() == 2) {
                        if (x < 0) {
                            this.x = 0;
                            this.velocityX = Math.abs(vx);
                        }
                        else if (x > GameState.getFieldWidth() - halfWidth) {
                            this.x = GameState.getFieldWidth() - halfWidth;
                            this.velocityX = -Math.abs(vx);
                        }
                    }
                    else if (x < -halfWidth)
                        this.x = x + GameState.getFieldWidth();
                    else if (x > GameState.getFieldWidth())
                        this.x = x - GameState.getFieldWidth() + -halfWidth;

                    // Only the bottom edge wraps vertically: y=330 with field height 320 and half
                    // height 15 becomes -5.
                    if (y > GameState.getFieldHeight())
                        this.y = -halfHeight + (y - GameState.getFieldHeight());
                    break;

                // State 15 keeps the sheep inside the field and bounces it. Crossing maxX snaps x
                // to fieldWidth - halfWidth, which is 1 unit past maxX, so the next tick still
                // counts as at the edge.
                case 15:
                    if (x < 0) {
                        this.x = 0;
                        this.velocityX = Math.abs(vx);
                    }
                    else if (x >= maxX) {
                        this.x = GameState.getFieldWidth() - halfWidth;
                        this.velocityX = -Math.abs(vx);
                    }

                    if (y < 0) {
                        this.y = 0;
                        this.velocityY = Math.abs(vy);
                    }
                    else if (y >= maxY) {
                        this.y = GameState.getFieldHeight() - halfHeight
                                    - (35);
                        this.velocityY = -Math.abs(vy);
                    }
                    break;

                // State 19 wraps horizontally only.
                case 19:
                    if (x < -halfWidth)
                        this.x = x + GameState.getFieldWidth();
                    else if (x > GameState.getFieldWidth())
                        this.x = x - GameState.getFieldWidth() + -halfWidth;
                    break;

                default:
                    if (x < -halfWidth)
                        this.x = x + GameState.getFieldWidth();
                    else if (x > GameState.getFieldWidth())
                        this.x = x - GameState.getFieldWidth() + -halfWidth;

                    if (y > GameState.getFieldHeight())
                        this.y = -halfHeight + (y - GameState.getFieldHeight());
                    break;
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.drawEnabled) {
            final float x = this.x;
            final float y = this.y;

            // See if the sprite is within the drawing area.
            if (y >= -getHeight() * 0.5f
                && y <= GameState.drawBottom)
            {
                this.drawable = getDrawable();

                // Bounds use twice the position but the unscaled size. Example: x=10 and width 30
                // give left 20 and right 50.
                this.drawable.setBounds(
                (int) FloatMath.ceil(x * 2),
                (int) FloatMath.ceil(y * 2),
                (int) FloatMath.ceil(x * 2 + getWidth()),
                (int) FloatMath.ceil(y * 2 + getHeight()));

                // Save and restore keep the canvas state unchanged around the drawable's draw.
                final int saveCount = canvas.save();

                this.drawable.draw(canvas);

                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public final void setFrame(Animation frame) {
        this.frame = frame;
    }

    /**
     * Only a player can hit a sheep. The player's box is resized by Player.charge and shifted by a
     * quarter of the size difference, right and down when it shrinks and left and up when it
     * grows. Example: width 40 with charge 0.5 gives sw=20 and offset 5, so the test uses
     * targetX+5 with half width 10.
     */
    @Override
    public final boolean accept(final Sprite target) {
        if (this.active) {
            final Selectable selectable = (Selectable) target;

            if (getIndex() == selectable.getIndex())
                return false;

            if (!isActive())
                return false;

            if (!selectable.isActive())
                return false;

            if (selectable.getIndex() == 2000) {
                final float mag = Player.charge;

                final float width = getWidth();
                final float height = getHeight();

                final float bw = target.getWidth();
                final float sw = bw * mag;
                final float bh = target.getHeight();
                final float sh = bh * mag;

                float thisX = this.x;
                float thisY = this.y;
                float targetX = target.x;
                float targetY = target.y;

                float offsetX = Math.abs((bw - sw) * 0.25F);
                float offsetY = Math.abs((bh - sh) * 0.25F);

                if (mag <= 1.0f) {
                    targetX = target.x + offsetX;
                    targetY = target.y + offsetY;
                }
                else if (mag > 1.0f) {
                    targetX = target.x - offsetX;
                    targetY = target.y - offsetY;
                }

                return thisX < targetX + (sw * 0.5f)
                        && targetX < thisX + (width * 0.5f)
                        && thisY < targetY + (sh * 0.5f)
                        && targetY < thisY + (height * 0.5f);
            }
        }

        return false;
    }

    @Override
    public final int getCount() {
        // Returns the hashCode-based id assigned in the constructor.
        return this.id;
    }

    @Override
    public final int getIndex() {
        return 2013;
    }

    @Override
    public final void attach(Selectable sprite) {
        if (sprite == null) {
            return;
        }

        if (sprite.getIndex() != 2000) {
            return;
        }

        if (!this.active) {
            return;
        }

        // Cleared before the side effects, so later overlaps with the player return early and the
        // sheep is eaten once.
        this.active = false;

        // Animation state 1 makes update zero the velocity and skip steering.
        setState(1);

        if (this.context != null)
            this.pendingSoundA = true;

        this.hud.onFoodEaten();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final void setX(float x) {
        // Moving lastX too means a direct placement is not treated as hop movement.
        this.x = x;
        this.lastX = x;
    }

    @Override
    public final void setY(float y) {
        this.y = y;
        this.lastY = y;
    }

    @Override
    public final void reset() {
        this.pendingSoundA = false;
        // Clears A but leaves B queued, and restores the left animation before the superclass
        // reset. counted is left unchanged.
        this.frame = this.leftAnim;

        super.reset();

        this.active = true;

        // Re-seeds the timer with a random delay, like the constructor.
        this.timer = delays[GameState.randomInt(delays.length - 1)];
    }
}
