/*
 * Drives a single shared screen that shows the current world's phrase sequence on the shared
 * TypewriterPanels board over a scene background, with a next arrow and a start button. initialize
 * loads the buttons and font and leaves the screen in state 68. reset picks the world and sets
 * state 66, after which draw waits for GameState.checkTimer, loads the current phrase into the
 * five labels and switches to 67. In state 67, onTouchDown records which button was hit, update
 * then cycles the phrase, dismisses the screen, or advances the board and pulses the arrow's
 * alpha, and onTouchUp clears the press. TypewriterPanels.currentLine and GameState.busy are
 * static state shared beyond this class.
 */
package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

/**
 * Instances come only from getInstance, and the constructor sets nothing, so initialize must run
 * before reset, update or onKey, which all dereference board or the buttons.
 */
public final class GameScreen {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile GameScreen instance = null;
    /**
     * Read from GameState.getWorldIndex in initialize and reset; it selects which array
     * GameState.getSequence returns.
     */
    public int world;
    private Sprite background;
    private TypewriterPanels board;
    /* 66: waiting for the intro timer, 67: panels showing, 68: inactive */
    private int state;
    private GlassPaneBackground glassPane;
    private long lastTime;
    /**
     * Alpha of the next arrow, stepped by update's blink logic; initialize starts it at 200, reset
     * at 255.
     */
    private int alpha;
    /**
     * Accumulates gameTime and lets the arrow alpha change only once it exceeds 10, then restarts
     * from 0.
     */
    private int blinkTimer;
    private float scale;
    /* initialization state flag */
    private boolean initialized;
    /**
     * In GameState.mode 1 this guard lets cyclePhrase run once; onKey clears it when board.advance
     * returns true, and initialize and reset clear it too.
     */
    private boolean advanced = false;
    /**
     * -1 means nothing pending; onTouchDown sets 1000 or 2002, update cycles on 1000 or 1001, and
     * onTouchUp puts it back to -1.
     */
    private int pendingAction = -1;
    private boolean nextPressed = false;
    private boolean exitPressed = false;
    private BackgroundScene sceneManager = null;
    private Typeface font = null;
    private boolean fading = false;
    private LevelSpriteView nextButton = null;
    private ImageSprite startButton = null;

    private GameScreen() {
    }

    public static GameScreen getInstance() {
        if (instance == null) {
            synchronized (GameScreen.class) {
                if (instance == null) {
                    instance = new GameScreen();
                }
            }
        }
        return instance;
    }

    /**
     * Moves to the next phrase of the world, wrapping after the last, and loads its five lines
     * into the labels. With a sequence of length 3, currentLine goes 0, 1, 2, 0. In mode 1 the
     * instance flag advanced blocks repeats, otherwise the shared GameState.busy flag does; each
     * is set here and cleared elsewhere, so calls during one press move at most one phrase.
     */
    private void cyclePhrase() {

        if (GameState.mode == 1) {
            if (advanced) {
                return;
            }
            advanced = true;
        } else {
            if (GameState.busy) {
                return;
            }
            GameState.busy = true;
        }

        board.reset();

        // The bound comes from GameState.getSequence while the text comes from board.getLines;
        // update keeps these the same array by calling setLines when they differ.
        if (TypewriterPanels.currentLine < GameState.getSequence(world).length - 1) {
            TypewriterPanels.currentLine++;
        } else {
            TypewriterPanels.currentLine = 0;
        }

        // Each phrase entry must hold at least five strings, one per label, indices 0 to 4.
        board.getLine0Label().setText(board.getLines()[TypewriterPanels.currentLine][0]);
        board.getLine1Label().setText(board.getLines()[TypewriterPanels.currentLine][1]);
        board.getLine2Label().setText(board.getLines()[TypewriterPanels.currentLine][2]);
        board.getLine3Label().setText(board.getLines()[TypewriterPanels.currentLine][3]);
        board.getLine4Label().setText(board.getLines()[TypewriterPanels.currentLine][4]);

        board.refreshLabels();
    }

    /**
     * Loads both buttons with RGB_565 decoding, places them from the screen size and clears input
     * flags. It leaves state 68, so draw paints only the background until reset moves to 66.
     */
    public final void initialize(Context context) {
        initialized = true;
        scale = DisplayConstants.scale;
        world = GameState.getWorldIndex();

        glassPane = GlassPaneBackground.getInstance();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        // A 16 KB decode buffer shared by both bitmap decodes below.
        options.inTempStorage = new byte[16 * 1024];
        options.inScaled = true;

        /* load resources */
        Drawable nextLevelDrawable = context.getResources().getDrawable(R.drawable.right_page_arrow);
        Bitmap nextLevelBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_page_arrow, options);
        Animation nextLevelAnim = new Animation(1);
        // The arrow is scaled to 60% on each axis and held as a one-frame animation.
        nextLevelAnim.addFrame(
                DrawableFactory.scaleBitmap(nextLevelBitmap, 0.6f, 0.6f, false, 0), 1L);
        if (((BitmapDrawable) nextLevelDrawable).getPaint().isAntiAlias()) {
            ((BitmapDrawable) nextLevelDrawable).setAntiAlias(false);
        }
        nextButton = new LevelSpriteView(this, nextLevelAnim);
        // With a 480x320 screen and a 48x48 arrow this gives x = 480 - 96 = 384 and y = 320 - 192
        // = 128.
        nextButton.setX(GameState.getScreenWidth() - nextButton.getWidth() * 2.0f);
        nextButton.setY(GameState.getScreenHeight() - nextButton.getHeight() * 4.0f);

        context.getResources().getDrawable(R.drawable.start_btn);
        Bitmap startCycleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_btn, options);
        Animation startCycleAnim = new Animation(1);
        Drawable startWrapper = DrawableFactory.scaleBitmap(startCycleBitmap, 0.8f, 0.8f, false, 0);
        // The start button is drawn at alpha 175 out of 255.
        startWrapper.setAlpha(175);
        startCycleAnim.addFrame(startWrapper, 1L);
        if (((BitmapDrawable) startWrapper).getPaint().isAntiAlias()) {
            ((BitmapDrawable) startWrapper).setAntiAlias(false);
        }
        startButton = new ImageSprite(this, startCycleAnim);
        startButton.setX((GameState.getScreenWidth() - startButton.getWidth()) * 0.5f);
        // Centred horizontally, and its y uses the arrow's height, so both buttons share the same
        // top edge.
        startButton.setY(GameState.getScreenHeight() - nextButton.getHeight() * 4.0f);


        advanced = false;
        pendingAction = -1;
        nextPressed = false;
        exitPressed = false;
        state = 68;

        /* load the font */
        font = Typeface.createFromAsset(context.getAssets(), "fonts/sweetcandy.ttf");

        /* initialize state (finally) */
        board = TypewriterPanels.getInstance();
        // The same rgb(66, 22, 99) value that reset uses for worlds 0, 1, 9 and 10.
        board.setAlpha(Color.rgb(66, 22, 99));

        GameState.resetDisplay();
        TypewriterPanels.currentLine = 0;
        board.reset();
        board.setLabelSize();

        // Clears the shared flag so the first cyclePhrase outside mode 1 is not blocked.
        GameState.busy = false;

        alpha = 200;
        nextButton.reset();
        fading = false;
        blinkTimer = 0;
    }

    /**
     * The first call only fetches sceneManager and the second only fetches background, so painting
     * starts on the third call.
     */
    public final void draw(Canvas canvas) {
        if (sceneManager == null) {
            sceneManager = BackgroundScene.getInstance();
        } else if (background == null) {
            background = sceneManager.getScene();
        } else {
            /* get the right background sprite */
            if (!background.equals(sceneManager.getScene())) {
                // Re-fetched whenever the scene no longer equals the held sprite, so scene changes
                // show on the next frame.
                background = sceneManager.getScene();
            }

            // With x = -10, y = 0 and a 960-pixel width, the bounds run from -20 to 940
            // horizontally.
            float backgroundX = background.x;
            float backgroundY = background.y;

            // Draw using Drawable
            BitmapDrawable drawable = (BitmapDrawable) background.getDrawable();

            // bounds are offset by twice the sprite position
            drawable.setBounds(
                    (int) FloatMath.ceil(backgroundX * 2.0f),
                    (int) FloatMath.ceil(backgroundY * 2.0f),
                    (int) FloatMath.ceil(backgroundX * 2.0f + background.getWidth()),
                    (int) FloatMath.ceil(backgroundY * 2.0f + background.getHeight()));
            // Saving and restoring around the background keeps canvas state unchanged for the
            // board and buttons drawn after it.
            int checkPoint = canvas.save();
            drawable.draw(canvas);
            canvas.restoreToCount(checkPoint);

            if (state == 67) {
                board.draw(canvas);
                // Buttons appear only once the board reports itself complete.
                if (board.isComplete()) {
                    nextButton.draw(canvas);
                    startButton.draw(canvas);
                }
            } else if (state == 66) {
                // Once checkTimer returns true, the phrase is read straight from
                // GameState.getSequence, the state switches to 67, and the board is drawn in the
                // same frame.
                if (GameState.checkTimer(canvas, 3, lastTime, 2000, glassPane)) {
                    /* reset and assign the lines of the current phrase */
                    board.reset();
                    board.getLine0Label().setText(GameState.getSequence(world)[TypewriterPanels.currentLine][0]);
                    board.getLine1Label().setText(GameState.getSequence(world)[TypewriterPanels.currentLine][1]);
                    board.getLine2Label().setText(GameState.getSequence(world)[TypewriterPanels.currentLine][2]);
                    board.getLine3Label().setText(GameState.getSequence(world)[TypewriterPanels.currentLine][3]);
                    board.getLine4Label().setText(GameState.getSequence(world)[TypewriterPanels.currentLine][4]);
                    state = 67;
                    board.refreshLabels();
                    board.draw(canvas);
                }
            }
        }
    }

    /**
     * Acts only in state 67 on ACTION_DOWN or ACTION_MOVE and then returns true even when no
     * button was hit; any other event returns false. Edges are inclusive, and the arrow is tested
     * first, so an overlap counts as the arrow.
     */
    public final boolean onTouchDown(int eventType, float x, float y) {
        if (state == 67 && (eventType == MotionEvent.ACTION_DOWN || eventType == MotionEvent.ACTION_MOVE)) {
            // A hit on nextButton sets nextPressed and action 1000, which makes update() cycle
            // the phrase.
            if (((x >= nextButton.x) && x <= nextButton.x + nextButton.getWidth() && y >= nextButton.y && y <= nextButton.y + nextButton.getHeight())) {
                nextPressed = true;
                pendingAction = 1000;
            } else if (((x >= startButton.x) && x <= startButton.x + startButton.getWidth() && y >= startButton.y && y <= startButton.y + startButton.getHeight())) {
                // update acts on exitPressed only when pendingAction is neither 1000 nor 1001, and
                // only in state 67.
                exitPressed = true;
                pendingAction = 2002;
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the state of this game
     *
     * @param gameTime milliseconds since the last update
     * @return true if this game is being dismissed, false otherwise
     */
    public final boolean update(long gameTime) {
        boolean dismiss = false;
        // Stored for board.advance and for draw's checkTimer call.
        lastTime = gameTime;

        // pendingAction stays 1000 until touch-up clears it, so cyclePhrase is called on every
        // update while the press lasts; the advanced/busy guards stop it from moving more than one
        // phrase.
        if (pendingAction == 1001 || pendingAction == 1000) {
            cyclePhrase();
        } else if (this.exitPressed && this.state == 67) {
            state = 68;
            /* no more blinking */
            nextButton.getDrawable().setAlpha(nextButton.getAlpha());
            /* exit */
            SheepSoundPlayer.getInstance().playSound(2);
            dismiss = true;
        } else {
            /* the data sequence has probably changed */
            if (board.getLines() != GameState.getSequence(world)) {
                board.setLines(GameState.getSequence(world));
            }
            if (state == 67) {
                // A true result clears busy so another phrase change can run outside mode 1.
                if (board.advance(lastTime)) {
                    GameState.busy = false;
                }
                if (board.isComplete()) {
                    // Starting at 200, the alpha drops by 3 per step to 98, snaps to 101 and turns
                    // around, rises to 200, then snaps to 199 and falls again; snap steps leave
                    // the drawable unchanged. From reset's 255, the first step snaps straight to
                    // 199.
                    blinkTimer += gameTime;
                    if (blinkTimer > 10) {
                        blinkTimer = 0;
                        if (alpha <= 200 && alpha > 100 && !fading) {
                            alpha -= 3;
                            nextButton.getDrawable().setAlpha(alpha);
                        } else if (alpha < 200 && fading) {
                            alpha += 3;
                            nextButton.getDrawable().setAlpha(alpha);
                        } else if (alpha <= 100) {
                            alpha = 101;
                            fading = true;
                        } else if (alpha >= 200) {
                            alpha = 199;
                            fading = false;
                        }
                    }
                }
            } else if (!board.isLine0Shown()) {
                board.setVisible(true);
            }
        }

        return dismiss;
    }

    /**
     * With switchedActive and KEYCODE_C it cycles the phrase. Any other call reloads the lines and
     * advances the board, and clears advanced when advance returns true, which re-enables mode-1
     * cycling. It always returns false.
     */
    public final boolean onKey(long gameTime, boolean switchedActive, int cycledKeyCode) {
        boolean dismiss = false;
        lastTime = gameTime;

        /* handle keys here */
        if (switchedActive && cycledKeyCode == KeyEvent.KEYCODE_C) {
            cyclePhrase();
        } else {
            board.setLines(GameState.getSequence(world));
            if (board.advance(lastTime)) {
                advanced = false;
            }
        }
        return dismiss;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public final void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * Only ACTION_UP in state 67 is handled, and then true is returned. The regions are raw
     * pixels: x 0 to 159 or 319 to 479, with y 0 to 319. A release inside them clears a pending
     * arrow press and plays sound 2. A release elsewhere, such as x = 200, y = 100, clears the
     * exit press and the pending action.
     */
    public final boolean onTouchUp(int eventType, float x, float y) {
        if ((eventType == MotionEvent.ACTION_UP && state == 67)) {
            /* figure out whether the user dismissed the panel */
            if ((((x >= 0) && x <= 159 && y >= 0 && y <= 319)) || (x >= 319 && x <= 479 && y >= 0 && y <= 319)) {
                if (nextPressed) {
                    nextPressed = false;
                    pendingAction = -1;
                    SheepSoundPlayer.getInstance().playSound(2);
                }
            } else {
                exitPressed = false;
                pendingAction = -1;
            }
            return true;
        }
        return false;
    }

    public final int getState() {
        return state;
    }

    /**
     * Prepares a new showing: state 66 makes draw wait for the timer, the phrase index returns to
     * 0, and the board colour depends on the world.
     */
    public final void reset() {
        world = GameState.getWorldIndex();
        advanced = false;
        pendingAction = -1;
        nextPressed = false;
        exitPressed = false;
        state = 66;
        GameState.resetDisplay();
        TypewriterPanels.currentLine = 0;
        board.reset();
        board.setLabelSize();
        if (world == 0 || world == 1 || world == 9 || world == 10) {
            board.setAlpha(Color.rgb(66, 22, 99));
        } else {
            board.setAlpha(0xFFFFFFFF);
        }
        GameState.busy = false;
        alpha = 255;
        fading = false;
        blinkTimer = 0;
    }
}
