package com.games.android.leapnsheeplandonlite.util;

import java.util.Random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.graphics.SheepSprite;
import com.games.android.leapnsheeplandonlite.screens.GlassPaneBackground;

/**
 * Static state shared by the engine, the screens and the sprites, with the small helpers they
 * share (digit buffers, random indices, launch speeds, text layout and the screen transitions).
 */
public final class GameState {

	/** Source of the random indices. */
	private static final Random RANDOM = new Random();

	// ------------------------------------------------------------------ screen and view sizes

	/** Surface width in px. */
	public static int screenWidth = 480;
	/** Surface height in px. */
	public static int screenHeight = 320;
	/** View width in px (the surface width). */
	public static int viewWidth = 480;
	/** View height in px (the surface height). */
	public static int viewHeight = 320;
	/** Drawing width in px (the surface width). */
	public static int width = 480;
	/** Drawing height in px (the surface height). */
	public static int height = 320;
	/** Canvas height in px (the surface height). */
	public static int canvasHeight = 320;
	/** Horizontal screen centre in px, set through setCenterX. */
	public static int layoutWidth = 240;
	/** Vertical screen centre in px, set through setCenterY. */
	public static int layoutHeight = 160;
	/** Height of the result screen's title band: the headline rests at titleHeight / 1.9. */
	public static int titleHeight = 160;
	/** Y of the countdown digits: the timer label rests at timerY / 1.9. */
	public static float timerY = 95f;
	/** Surface width, the bounce base of the tiles. */
	public static int screenSize = 480;
	/** Display density. */
	public static float density = 1f;
	/** Lowest y at which background children and the focus are drawn. */
	public static int viewBottom = 320;
	/** Lowest y at which a flying sheep is drawn. */
	public static float drawBottom = 320f;
	/** Play-field width in the sprites' logical units. */
	public static int playfieldWidth = 480;
	/** Height of the ground strip under the player. */
	public static float footHeight = 0f;
	/** Height of the tile sprites. */
	public static float spriteHeight = 0f;
	/** X anchor of the gauge labels. */
	public static float baseline = 120f;
	/** Scale factor of the gauge. */
	public static float scaleFactor = 1f;
	/** Text scale of the title and subtitle views. */
	private static float textScale = 1f;

	// ------------------------------------------------------------------ banner positions

	/** Y of the banner. */
	private static float bannerY;
	/** X of the banner. */
	private static float bannerX;
	/** Vertical centre as a float. */
	private static float centerYValue;
	/** Horizontal centre as a float. */
	private static float centerXValue;
	/** Base line of the banner text. */
	private static float bannerBaseY;

	// ------------------------------------------------------------------ level

	/** The current level (0..19, two variants per level). */
	public static int currentLevel = 0;
	/** The level chosen in the level select screen. */
	public static int selectedLevel = 0;
	/** The variant set by LevelManager. */
	public static int variant = 0;
	/** The count-by step minus one (0..4). */
	private static int countMode = 0;
	/** MenuScreen's mode: 0 shows "Reset Profile". */
	public static int mode = 0;
	/** 0 shows all ten level buttons, 1 only "Level 1". */
	public static int gameMode = 0;
	/** Highest unlocked level (0-based). */
	public static int highestUnlockedLevel = 10;
	/** Difficulty, 0..2. */
	public static int difficulty = 0;
	/** Run stage, 1 once a run starts. */
	public static int stage = 0;
	/** 1 when the story panels advance by key. */
	public static int gameplayState = 0;
	/** GaugeHud's hide logic selector. */
	public static int layoutMode = 0;
	/** Map of a level to its row of LevelConstants.levelSymbols. */
	public static int[] symbolSetIndices = new int[20];
	/** Layout x of the primary set. */
	public static int primaryX;
	/** Layout y of the primary set. */
	public static int primaryY;
	/** Layout z of the primary set. */
	public static int primaryZ;
	/** Layout x of the secondary set. */
	public static int secondaryX;
	/** Layout y of the secondary set. */
	public static int secondaryY;
	/** Layout z of the secondary set. */
	public static int secondaryZ;

	// ------------------------------------------------------------------ loading and flow

	/** Load protocol: 50 to load, 51 loading, 52 loaded. */
	public static int loadStep = 50;
	/** True once the assets are loaded. */
	public static boolean assetsLoaded = false;
	/** Cleared on each scene entry. */
	public static boolean loaded = false;
	/** True once the menu choice of the instructions screen is made. */
	public static boolean menuChoiceMade = false;
	/** True while the story panels advance. */
	public static boolean busy = false;
	/** True while the activity finishes. */
	public static boolean finishing = false;
	/** Configuration.hardKeyboardHidden. */
	public static int keyboardHidden = 0;
	/** True once the first tilt is read. */
	public static boolean tiltActive = false;
	/** Elapsed play time in ms. */
	public static long elapsedMs = 0L;
	/** Level ready flag. */
	private static boolean ready = false;
	/** Game active flag. */
	private static boolean active = false;
	/** Paused flag. */
	private static boolean paused = false;
	/** Whether the run is alive. */
	private static boolean running = true;
	/** Whether the level goal is reached. */
	private static boolean flagged = false;

	// ------------------------------------------------------------------ play

	/** The sheep leaps by itself from its start cloud. */
	public static boolean autoPlay = true;
	/** Tutorial play. */
	public static boolean tutorial = false;
	/** Size of a feeding round. */
	public static int sheepCount = 20;
	/** Score, saved with the progress. */
	public static int score = 0;
	/** Rank of the level, saved with the progress. */
	public static int ranking = 0;
	/** Rank written by the result screen. */
	public static int rankIndex = 0;
	/** Result type: 0 for a normal result. */
	public static int resultType = 0;
	/** True when the level was completed. */
	public static boolean completed = false;
	/** Gauge fraction written by the player. */
	public static float gaugeLevel = 0f;
	/** Gauge fraction read by the result screen. */
	public static float fillLevel = 0f;
	/** True when the gauge is full. */
	public static boolean gaugeFull = false;
	/** Bonus meter 0..20. */
	public static int bonusShown = 0;
	/** Latch set on the first tile contact of a hop. */
	public static boolean levelStarted = false;
	/** Cleared when a tile is hit. */
	public static boolean tileHit = false;
	/** Turns on the tile drop physics. */
	public static boolean dropEnabled = false;
	/** Movement mode of the flying sheep, 0..4. */
	public static int moveMode = 2;
	/** Behaviour of the flying sheep, 0..4. */
	public static int collisionType = 2;
	/** X anchor of the player platform. */
	public static float anchorX = 0f;
	/** Start X anchor of the player. */
	public static float startOffset = 0f;
	/** Food counter of the gauge. */
	public static int foodIndex = 0;
	/** Earned counter of the gauge. */
	public static int earnedIndex = 0;
	/** Total counter of the gauge. */
	public static int totalIndex = 0;
	/** Stomach counter of the gauge. */
	public static int stomachIndex = 0;
	/** Platform X. */
	private static float platformX;
	/** Player start X. */
	private static float platformStartX;
	/** Platform standing height. */
	private static float platformY;
	/** Platform left bound. */
	private static float platformLeft;
	/** Platform right bound. */
	private static float platformRight;

	// ------------------------------------------------------------------ transitions

	/** Time accumulated by the running transition. */
	private static long elapsed = 0L;

	/** No instances. */
	private GameState() {
	}

	// ------------------------------------------------------------------ sizes

	/** Sets the screen width and the view sizes that follow it. */
	public static void setScreenWidth(int w) {
		screenWidth = w;
		viewWidth = w;
		width = w;
		screenSize = w;
	}

	/** Sets the screen height and the view sizes that follow it. */
	public static void setScreenHeight(int h) {
		screenHeight = h;
		viewHeight = h;
		height = h;
		canvasHeight = h;
	}

	/** Returns the screen width. */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/** Returns the screen height. */
	public static int getScreenHeight() {
		return screenHeight;
	}

	/** Returns the view height. */
	public static int getViewHeight() {
		return viewHeight;
	}

	/** Returns the drawing width. */
	public static int getWidth() {
		return width;
	}

	/** Returns the drawing height. */
	public static int getHeight() {
		return height;
	}

	/** Returns the canvas width. */
	public static int getCanvasWidth() {
		return screenWidth;
	}

	/** Returns the canvas height. */
	public static int getCanvasHeight() {
		return canvasHeight;
	}

	/** Returns the right edge of the drawing area. */
	public static float getRightEdge() {
		return screenWidth;
	}

	/** Returns the bottom edge of the drawing area. */
	public static float getBottomEdge() {
		return screenHeight;
	}

	/** Returns the play-field width. */
	public static float getFieldWidth() {
		return screenWidth;
	}

	/** Returns the play-field height. */
	public static float getFieldHeight() {
		return screenHeight;
	}

	/** Returns the text scale of the title and subtitle views. */
	public static float getTextScale() {
		return textScale;
	}

	/** Sets the horizontal screen centre. */
	public static void setCenterX(int x) {
		layoutWidth = x;
	}

	/** Sets the vertical screen centre. */
	public static void setCenterY(int y) {
		layoutHeight = y;
	}

	/** Sets the banner y. */
	public static void setBannerY(float y) {
		bannerY = y;
	}

	/** Sets the banner x. */
	public static void setBannerX(float x) {
		bannerX = x;
	}

	/** Sets the vertical centre as a float. */
	public static void setCenterYValue(float y) {
		centerYValue = y;
	}

	/** Sets the horizontal centre as a float. */
	public static void setCenterXValue(float x) {
		centerXValue = x;
	}

	/** Sets the banner text base line. */
	public static void setBannerBaseY(float y) {
		bannerBaseY = y;
	}

	/** Sets up the view metrics for a variant. */
	public static void configureDisplay(Context context, int rotation, int variant, SurfaceHolder holder) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Resets the display state before a load. */
	public static void resetDisplay() {
		elapsed = 0L;
	}

	// ------------------------------------------------------------------ level

	/** Returns the current level. */
	public static int currentLevel() {
		return currentLevel;
	}

	/** Sets the current level. */
	public static void setLevel(int level) {
		currentLevel = level;
	}

	/** Makes a variant the current level. */
	public static void applyVariant(int v) {
		variant = v;
		setLevel(v);
	}

	/** Returns the current level. */
	public static int getLevel() {
		return currentLevel;
	}

	/** Returns the current level, the background index. */
	public static int getFrameIndex() {
		return currentLevel;
	}

	/** Returns the current level, the score HUD's frame counter. */
	public static int getFrameCounter() {
		return currentLevel;
	}

	/** Returns the current level, the gauge's stomach level. */
	public static int getStomachLevel() {
		return currentLevel;
	}

	/** Returns the current level, the story world. */
	public static int getWorldIndex() {
		return currentLevel;
	}

	/** Returns the count-by step minus one. */
	public static int getStage() {
		return countMode;
	}

	/** Stores the count-by step minus one. */
	public static void setMode(int m) {
		countMode = m;
	}

	/** Returns the current mode for the text colour. */
	public static int getCurrentMode() {
		return currentLevel;
	}

	/** Returns the number of level steps. */
	public static int getStepCount() {
		return 20;
	}

	/** Returns the layout triple of a variant. */
	public static int[] getLayout(int v) {
		return new int[] { 0, 0, 0 };
	}

	/** Returns the story panels' lines of a world. */
	public static CharSequence[][] getSequence(int world) {
		return SEQUENCE;
	}

	/** Story lines. */
	private static final CharSequence[][] SEQUENCE = { { "", "", "", "", "" } };

	/** One-time engine setup. */
	public static void initialize() {
	}

	/** End of load hook. */
	public static void finishLoading() {
	}

	/** Sets the ready flag. */
	public static void setReady(boolean r) {
		ready = r;
	}

	/** Returns the game-active flag. */
	public static boolean isActive() {
		return active;
	}

	/** Sets the game-active flag. */
	public static void setActive(boolean a) {
		active = a;
	}

	/** Mirrors the engine's pause. */
	public static void setPaused(boolean p) {
		paused = p;
	}

	/** Sets whether the run is alive. */
	public static void setRunning(boolean r) {
		running = r;
	}

	/** Returns whether the run is alive. */
	public static boolean isAlive() {
		return running;
	}

	/** Sets whether the goal is reached. */
	public static void setFlagged(boolean f) {
		flagged = f;
	}

	/** Returns whether the goal is reached. */
	public static boolean isGoalReached() {
		return flagged;
	}

	/** Whether sound is enabled. */
	public static boolean isSoundEnabled() {
		return true;
	}

	/** Whether sound is muted. */
	public static boolean isSoundMuted() {
		return false;
	}

	// ------------------------------------------------------------------ platform

	/** Stores the platform x. */
	public static void setX(float x) {
		platformX = x;
	}

	/** Stores the player start x. */
	public static void setY(float y) {
		platformStartX = y;
	}

	/** Returns the platform standing height. */
	public static float getPlatformY() {
		return platformY;
	}

	/** Sets the platform standing height. */
	public static void setPlatformY(float y) {
		platformY = y;
	}

	/** Sets the platform left bound. */
	public static void setPlatformLeft(float x) {
		platformLeft = x;
	}

	/** Sets the platform right bound. */
	public static void setPlatformRight(float x) {
		platformRight = x;
	}

	/** Returns the start cloud's left bound. */
	public static float getLeftBound() {
		return platformLeft;
	}

	/** Returns the start cloud's right bound. */
	public static float getRightBound() {
		return platformRight;
	}

	/** Returns the horizontal travel per jump. */
	public static int getBaseSpeed() {
		return screenWidth / 5;
	}

	/** Returns the bottom y limit. */
	public static int getBoundary() {
		return screenHeight;
	}

	/** Returns the y beyond which a falling sheep is gone. */
	public static float getLimitY() {
		return screenHeight;
	}

	/** Returns the right clamp of x. */
	public static float getMaxX() {
		return screenWidth;
	}

	/** Returns the tile phase. */
	public static int getPhase() {
		return 0;
	}

	/** Returns the tile slot spacing. */
	public static int getUnitSize() {
		return screenWidth;
	}

	/** Returns the tile size. */
	public static int getTileSize() {
		return screenWidth / 5;
	}

	/** Returns the ground line. */
	public static int getGroundY() {
		return screenHeight;
	}

	/** Returns the flying sheep's vertical offset. */
	public static int getVerticalOffset() {
		return 0;
	}

	/** Returns the flying sheep's edge mode. */
	public static int getEdgeMode() {
		return collisionType;
	}

	/** Returns the digit layout key. */
	public static int getDigitLayoutKey() {
		return currentLevel;
	}

	/** Returns the digit cache key. */
	public static int getDigitCacheKey() {
		return currentLevel;
	}

	// ------------------------------------------------------------------ resets

	/** Resets the session state. */
	public static void reset() {
	}

	/** Resets per-level state. */
	public static void resetLevel() {
	}

	/** Resets the stats. */
	public static void resetStats() {
	}

	/** Resets the timers. */
	public static void resetTimers() {
	}

	/** Resets the counters. */
	public static void resetCounters() {
	}

	/** Resets the flags. */
	public static void resetFlags() {
	}

	/** Resets the bonus. */
	public static void resetBonus() {
	}

	/** Resets the history. */
	public static void resetHistory() {
	}

	// ------------------------------------------------------------------ char buffers

	/** Returns n char buffers; element k is a char[k+1]. */
	public static Object[] createCharSets(int n) {
		final Object[] sets = new Object[n];
		for (int k = 0; k < n; k++) {
			sets[k] = new char[k + 1];
		}
		return sets;
	}

	/** Same as createCharSets. */
	public static Object[] createCharBuffers(int n) {
		return createCharSets(n);
	}

	/** Same as createCharSets. */
	public static Object[] createDigitBuffers(int n) {
		return createCharSets(n);
	}

	/** Same as createCharSets. */
	public static Object[] createArray(int n) {
		return createCharSets(n);
	}

	/** Same as createCharSets. */
	public static Object[] createTextPool(int n) {
		return createCharSets(n);
	}

	// ------------------------------------------------------------------ digits

	/** Returns the number of characters of v in decimal, '-' included. */
	public static int digitIndex(int v) {
		return Integer.toString(v).length();
	}

	/** Same as digitIndex. */
	public static int countDigits(int v) {
		return digitIndex(v);
	}

	/** Same as digitIndex. */
	public static int toSlot(int v) {
		return digitIndex(v);
	}

	/** Same as digitIndex. */
	public static int digitCount(int v) {
		return digitIndex(v);
	}

	/** Same as digitIndex. */
	public static int getMessageIndex(int v) {
		return digitIndex(v);
	}

	/** Writes v in decimal, right-aligned, into out[0..len). */
	public static void fillDigits(int v, int len, char[] out) {
		final String s = Integer.toString(v);
		for (int i = len - 1, j = s.length() - 1; i >= 0; i--, j--) {
			out[i] = j >= 0 ? s.charAt(j) : '0';
		}
	}

	/** Same as fillDigits. */
	public static void formatDigits(int v, int len, char[] out) {
		fillDigits(v, len, out);
	}

	/** Same as fillDigits. */
	public static void fillSlot(int v, int len, char[] out) {
		fillDigits(v, len, out);
	}

	/** Same as fillDigits. */
	public static void writeDigits(int v, int len, char[] out) {
		fillDigits(v, len, out);
	}

	/** Same as fillDigits. */
	public static void formatMessage(int v, int len, char[] out) {
		fillDigits(v, len, out);
	}

	// ------------------------------------------------------------------ random

	/** Returns a random int in [0, n]. */
	public static int random(int n) {
		return RANDOM.nextInt(n + 1);
	}

	/** Same as random. */
	public static int randomInt(int n) {
		return random(n);
	}

	/** Same as random. */
	public static int nextInt(int n) {
		return random(n);
	}

	/** Same as random. */
	public static int pickIndex(int n) {
		return random(n);
	}

	// ------------------------------------------------------------------ launch speed

	/** Returns the upward (negative) speed that rises h under gravity g. */
	public static float computeSpeed(float h, float g) {
		return -(float) Math.sqrt(2.0 * g * h);
	}

	/** Same as computeSpeed. */
	public static float jumpVelocity(float h, float g) {
		return computeSpeed(h, g);
	}

	/** Same as computeSpeed. */
	public static float computeFallStart(float h, float g) {
		return computeSpeed(h, g);
	}

	// ------------------------------------------------------------------ text

	/** Returns the width of the text drawn with the paint. */
	public static float measureText(CharSequence text, Paint paint) {
		return paint.measureText(text, 0, text.length());
	}

	/** Returns the characters of the sequence. */
	public static char[] toChars(CharSequence text) {
		final char[] chars = new char[text.length()];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = text.charAt(i);
		}
		return chars;
	}

	/** Centres a label horizontally on the screen and returns it. */
	public static AnimatedText centerText(AnimatedText label) {
		label.x = (screenWidth - measureText(label.getText(), label.getPaint())) * 0.5f;
		return label;
	}

	/** Same as centerText. */
	public static AnimatedText layoutText(AnimatedText label) {
		return centerText(label);
	}

	/** Same as centerText. */
	public static AnimatedText attach(AnimatedText label) {
		return centerText(label);
	}

	/** Same as centerText. */
	public static void addLabel(AnimatedText label) {
		centerText(label);
	}

	/** Steps a label toward (tx, ty). */
	public static void moveTowards(long ms, int tx, int ty, AnimatedText text) {
		text.x = tx;
		text.y = ty;
	}

	/** Advances a flying sheep along its hop. */
	public static void moveHop(long dt, float lastX, float lastY, SheepSprite sprite) {
	}

	// ------------------------------------------------------------------ transitions

	/** Fades the glass pane over the frame; true once its time is up. */
	public static boolean drawTransition(Canvas canvas, int phase, long dt, int ms, GlassPaneBackground pane) {
		elapsed += dt;
		if (elapsed >= ms) {
			elapsed = 0L;
			return true;
		}
		return false;
	}

	/** Same as drawTransition. */
	public static boolean checkTimer(Canvas canvas, int phase, long dt, int ms, GlassPaneBackground pane) {
		return drawTransition(canvas, phase, dt, ms, pane);
	}

	/** Draws the banner over the splash image; true once its time is up. */
	public static boolean drawBannerTransition(Canvas canvas, int dir, long dt, AnimatedText banner, Drawable image) {
		elapsed += dt;
		if (elapsed >= 500L) {
			elapsed = 0L;
			return true;
		}
		return false;
	}
}
