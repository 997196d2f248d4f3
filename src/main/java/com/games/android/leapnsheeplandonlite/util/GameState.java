package com.games.android.leapnsheeplandonlite.util;

import java.util.Random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.graphics.SheepSprite;
import com.games.android.leapnsheeplandonlite.screens.GlassPaneBackground;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;

/**
 * Static state shared by the engine, the screens and the sprites, and the small helpers they share:
 * digit buffers, random indices, launch speeds, text layout and the screen transitions. Sprites
 * work in half-size model units (they draw at twice their coordinates); the sizes here are pixels
 * unless a member says otherwise.
 */
public final class GameState {

	/** Number of level variants: ten levels of two halves each. */
	private static final int LEVEL_COUNT = 20;

	/** Height in px of the screen the LevelConstants path tables are laid out for (160 units). */
	private static final int PATH_BASE_HEIGHT = 320;

	/** Phase of drawTransition that fades the glass pane out; any other phase fades it in. */
	private static final int FADE_OUT = 3;

	/** Duration in ms of the banner transition. */
	private static final long BANNER_MS = 1000L;

	/** Speed in px per ms at which moveTowards steps a label. */
	private static final float MOVE_SPEED = 0.3f;

	/** Gravity in model units per ms squared of a flying sheep's hop. */
	private static final float HOP_GRAVITY = 3.4999997e-05F;

	/** Height in model units of a flying sheep's hop. */
	private static final float HOP_HEIGHT = 10.0f;

	/** Scale given to the title and subtitle views' text. */
	private static final float TEXT_SCALE = 1.0f;

	/** Source of the random indices. */
	private static final Random RANDOM = new Random();

	/** Text of the level banner, rebuilt in place by drawBannerTransition. */
	private static final StringBuilder BANNER_TEXT = new StringBuilder(16);

	/** Buffer returned by toChars, grown when a longer text comes. */
	private static char[] charBuffer = new char[64];

	// ------------------------------------------------------------------ screen and view sizes

	/** Surface width in px, set through setScreenWidth. */
	public static int screenWidth = 480;

	/** Surface height in px, set through setScreenHeight. */
	public static int screenHeight = 320;

	/** View width in px: the surface width. */
	public static int viewWidth = 480;

	/** View height in px: the surface height. */
	public static int viewHeight = 320;

	/** Drawing width in px: the surface width. */
	public static int width = 480;

	/** Drawing height in px: the surface height. */
	public static int height = 320;

	/** Canvas height in px: the surface height. */
	public static int canvasHeight = 320;

	/** Horizontal screen centre in px, set through setCenterX. */
	public static int layoutWidth = 240;

	/** Vertical screen centre in px, set through setCenterY. */
	public static int layoutHeight = 160;

	/** Y of the result screen's heading band; its headline rests at titleHeight / 1.9. */
	public static float titleHeight = 95f;

	/** Y of the countdown's heading band; the timer label rests at timerY / 1.9. */
	public static float timerY = 95f;

	/** Surface width in px, from which the tiles take their bounce step. */
	public static int screenSize = 480;

	/** Display density. */
	public static float density = 1f;

	/** Bottom of the view in model units: background children above it are drawn. */
	public static int viewBottom = 160;

	/** Bottom of the view in model units: flying sheep above it are drawn. */
	public static float drawBottom = 160f;

	/** Play-field width in model units: the five tiles share it. */
	public static int playfieldWidth = 240;

	/** Height in px of the ground strip the player stands on: the tiles' height once loaded. */
	public static float footHeight = 0f;

	/** Height in px of the tile sprites, set by LevelManager while loading. */
	public static float spriteHeight = 0f;

	/** Horizontal centre of the screen in model units, on which the gauge labels centre. */
	public static float baseline = 120f;

	/** Scale of the screen against the 480 px wide base layout. */
	public static float scaleFactor = 1f;

	// ------------------------------------------------------------------ banner anchors

	/** Banner top, set through setBannerY. */
	private static float bannerY;

	/** Banner left, set through setBannerX. */
	private static float bannerX;

	/** Vertical screen centre, set through setCenterYValue. */
	private static float centerYValue = 160f;

	/** Horizontal screen centre, set through setCenterXValue. */
	private static float centerXValue = 240f;

	/** Base line of the banner text, set through setBannerBaseY. */
	private static float bannerBaseY = 160f;

	// ------------------------------------------------------------------ level and menus

	/**
	 * The current level variant (0..19, two halves per level), set through setLevel or
	 * applyVariant.
	 */
	public static int currentLevel = 0;

	/** The level chosen in LevelSelectScreen, as its first variant (button index times 2). */
	public static int selectedLevel = 0;

	/** The variant LevelManager is on, kept in step by LevelManager.setVariant. */
	public static int variant = 0;

	/** The count-by mode (count by mode + 1), set through setMode. */
	private static int countMode = 0;

	/** Menu mode: 0 shows "Reset Profile" on the main menu; 1 advances the story panels by key. */
	public static int mode = 0;

	/** Level select mode: 0 shows all ten levels, 1 only "Level 1". */
	public static int gameMode = 0;

	/** Highest unlocked level (0-based); LevelSelectScreen unlocks all ten. */
	public static int highestUnlockedLevel = 0;

	/** Difficulty chosen in SchoolLevelMenu: 0 Kindy, 1 Junior, 2 High. */
	public static int difficulty = 0;

	/** Run stage, set to 1 when the game thread starts. */
	public static int stage = 0;

	/** 1 when the story panels are advanced by key instead of touch. */
	public static int gameplayState = 0;

	/** Gauge layout: 0 hides the gauges until the first one is full. */
	public static int layoutMode = 0;

	/** Result screen type: 0 shows the hungry messages, any other value the rankings. */
	public static int resultType = 1;

	/** Row of LevelConstants.levelSymbols for each level variant. */
	public static final int[] symbolSetIndices = new int[LEVEL_COUNT];

	/** Layout triple {country, half, level} of each variant. */
	private static final int[][] LAYOUTS = new int[LEVEL_COUNT][];

	/** Layout x of the primary set: the variant's country. */
	public static int primaryX;

	/** Layout y of the primary set: the variant's half. */
	public static int primaryY;

	/** Layout z of the primary set: the variant's level. */
	public static int primaryZ;

	/** Layout x of the secondary set: the variant's country. */
	public static int secondaryX;

	/** Layout y of the secondary set: the variant's half. */
	public static int secondaryY;

	/** Layout z of the secondary set: the variant's level. */
	public static int secondaryZ;

	// ------------------------------------------------------------------ loading and flow

	/** Load protocol: 50 loads, 51 is loading, 52 is loaded. No reset sets it back. */
	public static int loadStep = 50;

	/** True once the game thread has loaded the assets. */
	public static boolean assetsLoaded = false;

	/** True once a level load finished; cleared when a level is entered again. */
	public static boolean loaded = false;

	/** True once the instructions choice is made; cleared only when the game thread stops. */
	public static boolean menuChoiceMade = false;

	/** True while the story panels advance to the next phrase. */
	public static boolean busy = false;

	/** True while the activity finishes. */
	public static boolean finishing = false;

	/** The configuration's hardKeyboardHidden value. */
	public static int keyboardHidden = 0;

	/** True once the first tilt is read. */
	public static boolean tiltActive = false;

	/** Elapsed play time in ms. */
	public static long elapsedMs = 0L;

	/** Ready flag, set through setReady. */
	private static boolean ready = false;

	/** Game-active flag. */
	private static boolean active = false;

	/** The game thread's pause, mirrored through setPaused. */
	private static boolean paused = false;

	/** False once the run is lost; isAlive reads it. */
	private static boolean running = true;

	/** True once the level goal is reached; isGoalReached reads it. */
	private static boolean goalReached = false;

	/** Whether sound effects are enabled. */
	private static final boolean SOUND_ENABLED = true;

	/** Whether sound effects are muted. */
	private static final boolean SOUND_MUTED = false;

	// ------------------------------------------------------------------ play

	/** The sheep leaps off its start cloud by itself, steered by tilt. */
	public static boolean autoPlay = true;

	/** Tutorial play, which also lets the sheep leave its start cloud. */
	public static boolean tutorial = false;

	/**
	 * The bonus meter, 0..20 (two per right leap, less two per miss), written by the player: the
	 * sheep earned for the next feeding round, which flies that many of the 20 sheep for
	 * sheepCount * 0.7 s. The game thread spends it (0) when a round ends.
	 */
	public static int sheepCount = 0;

	/** The score, taken from the score HUD when a run ends, saved with the progress. */
	public static int score = 0;

	/** Rank of the last won level, written by the result screen, saved with the progress. */
	public static int ranking = 0;

	/** Gauge reading of the run, written by the player, read by the result screen. */
	public static float gaugeLevel = 0f;

	/** True while the player's gauge is full. */
	public static boolean gaugeFull = false;

	/** Latch set on the first tile contact of a hop, cleared when the sheep rises again. */
	public static boolean levelStarted = false;

	/** Hit mark of the tiles, cleared when a tile is made or reset. */
	public static boolean tileHit = false;

	/** Turns on the tile drop and bounce physics. */
	public static boolean dropEnabled = false;

	/** Behaviour of the flying sheep, 0..4, picked by SpriteEngine for each wave. */
	public static int moveMode = 2;

	/** X of the start cloud in model units, written by LevelManager; the player starts from it. */
	public static float anchorX = 0f;

	/** Food counter of the gauge HUD. */
	public static int foodIndex = 0;

	/** Earned counter of the gauge HUD. */
	public static int earnedIndex = 0;

	/** Total counter of the gauge HUD. */
	public static int totalIndex = 0;

	/** Stomach counter of the gauge HUD. */
	public static int stomachIndex = 0;

	/** Standing height on the cloud, in model units. */
	private static float platformY;

	/** Left x of the cloud in model units. */
	private static float platformLeft;

	/** Right x of the cloud in model units. */
	private static float platformRight;

	// ------------------------------------------------------------------ transitions

	/** Time accumulated by the running transition, reset when it is done. */
	private static long elapsed = 0L;

	// ------------------------------------------------------------------ story

	/** Story panels of each country (US, France, Mexico, Japan, Italy): phrases of five lines. */
	private static final CharSequence[][][] SEQUENCES = {
		{
			{ "Landon the sheep is hungry!", "His farm in the U.S.A.", "is full of number clouds.", "Hop on them in order", "Count with Landon!" },
			{ "Tilt your phone to steer", "Landon as he leaps", "from cloud to cloud.", "Land on the next number", "to score!" },
			{ "A wrong number costs a point.", "Fill his tummy gauge", "when the snacks fly by.", "Ready to count?", "Let's go!" }
		},
		{
			{ "Bonjour! Landon is in France.", "The bakeries smell", "so very good.", "Count your way", "to the croissants!" },
			{ "Tilt to steer him.", "Land on each number", "in the right order.", "Miss and lose a point.", "Allez!" }
		},
		{
			{ "Hola! Landon is in Mexico.", "The market is full", "of tasty treats.", "Count the clouds", "to reach them!" },
			{ "Tilt to steer him.", "Land on each number", "in the right order.", "Gobble the snacks!", "Vamos!" }
		},
		{
			{ "Konnichiwa! Landon is in Japan.", "The cherry trees", "are in bloom.", "Count the clouds", "to the tea house!" },
			{ "Tilt to steer him.", "Land on each number", "in the right order.", "Gobble the snacks!", "Ganbatte!" }
		},
		{
			{ "Ciao! Landon is in Italy.", "Pasta, pizza", "and gelato wait.", "Count the clouds", "to the feast!" },
			{ "Tilt to steer him.", "Land on each number", "in the right order.", "Gobble the snacks!", "Andiamo!" }
		}
	};

	static {
		// This block reads LevelConstants.levelSymbols, so that class is initialised first; an
		// empty table would make the % below throw and fail this class's initialisation.
		for (int v = 0; v < LEVEL_COUNT; v++) {
			// Variants beyond the table's rows wrap around: with 8 rows, variant 9 uses row 1.
			symbolSetIndices[v] = v % LevelConstants.levelSymbols.length;
			// Country (v % 10) / 2, half v % 2, level v / 2: variant 13 gives {1, 1, 6}, so
			// variants 10..19 go through the five countries again.
			LAYOUTS[v] = new int[] { (v % 10) / 2, v % 2, v / 2 };
		}
	}

	/** No instances: every member is static. */
	private GameState() {
	}

	// ------------------------------------------------------------------ sizes

	/** Sets the surface width and every width that follows it. */
	public static void setScreenWidth(int w) {
		screenWidth = w;
		viewWidth = w;
		width = w;
		screenSize = w;
		// Shifting right halves the width: 800 px gives a centre and play field of 400, a baseline
		// of 200 model units and a scale of 1.6667. This overwrites any centre set earlier through
		// setCenterX.
		layoutWidth = w >> 1;
		playfieldWidth = w >> 1;
		// A quarter of the width is the horizontal centre in half-size model units: 480 px gives
		// 120.
		baseline = w * 0.25f;
		scaleFactor = w / 480f;
	}

	/** Sets the surface height and every height that follows it. */
	public static void setScreenHeight(int h) {
		screenHeight = h;
		viewHeight = h;
		height = h;
		canvasHeight = h;
		// This overwrites any centre set earlier through setCenterY.
		layoutHeight = h >> 1;
		viewBottom = h >> 1;
		drawBottom = h * 0.5f;
		// The 320 px layout's 95 px band keeps its proportion: a 480 px screen gives 142.5.
		titleHeight = h * (95f / 320f);
		timerY = h * (95f / 320f);
	}

	/** Returns the surface width in px. */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/** Returns the surface height in px. */
	public static int getScreenHeight() {
		return screenHeight;
	}

	/** Returns the view height in px. */
	public static int getViewHeight() {
		return viewHeight;
	}

	/** Returns the drawing width in px. */
	public static int getWidth() {
		return width;
	}

	/** Returns the drawing height in px. */
	public static int getHeight() {
		return height;
	}

	/** Returns the canvas width in px. */
	public static int getCanvasWidth() {
		return screenWidth;
	}

	/** Returns the canvas height in px. */
	public static int getCanvasHeight() {
		return canvasHeight;
	}

	/** Returns the right edge of the drawing area in px. */
	public static float getRightEdge() {
		return screenWidth;
	}

	/** Returns the bottom edge of the drawing area in px. */
	public static float getBottomEdge() {
		return screenHeight;
	}

	/** Returns the play-field width in model units. */
	public static float getFieldWidth() {
		return screenWidth * 0.5f;
	}

	/** Returns the play-field height in model units. */
	public static float getFieldHeight() {
		return screenHeight * 0.5f;
	}

	/** Returns the text scale of the title and subtitle views. */
	public static float getTextScale() {
		return TEXT_SCALE;
	}

	/** Sets the horizontal screen centre in px (SplashScreen's layoutWidth). */
	public static void setCenterX(int x) {
		layoutWidth = x;
	}

	/** Sets the vertical screen centre in px (SplashScreen's layoutHeight). */
	public static void setCenterY(int y) {
		layoutHeight = y;
	}

	/** Sets the banner top. */
	public static void setBannerY(float y) {
		bannerY = y;
	}

	/** Sets the banner left. */
	public static void setBannerX(float x) {
		bannerX = x;
	}

	/** Sets the vertical screen centre used by the banner. */
	public static void setCenterYValue(float y) {
		centerYValue = y;
	}

	/** Sets the horizontal screen centre on which the banner centres. */
	public static void setCenterXValue(float x) {
		centerXValue = x;
	}

	/** Sets the base line of the banner text. */
	public static void setBannerBaseY(float y) {
		bannerBaseY = y;
	}

	/**
	 * Sets up the display for a variant: the display density and the variant shown; code 302 (back
	 * to the menus) leaves the level, so its goal is cleared.
	 */
	public static void configureDisplay(Context context, int code, int v, SurfaceHolder holder) {
		density = context.getResources().getDisplayMetrics().density;
		variant = v;
		// Only code 302 clears the goal; any other code keeps it.
		if (code == 302) {
			goalReached = false;
		}
	}

	/** Resets the display state before a load or a story: no transition is running. */
	public static void resetDisplay() {
		elapsed = 0L;
	}

	// ------------------------------------------------------------------ level

	/** Returns the current level variant. */
	public static int currentLevel() {
		return currentLevel;
	}

	/** Makes a level variant current; a new level starts with its goal not reached. */
	public static void setLevel(int level) {
		// Setting the same level again keeps its goal flag; only a change of level clears it.
		if (level != currentLevel) {
			goalReached = false;
		}
		currentLevel = level;
	}

	/** Makes a variant LevelManager applies the current level. */
	public static void applyVariant(int v) {
		variant = v;
		setLevel(v);
	}

	/** Returns the current level variant. */
	public static int getLevel() {
		return currentLevel;
	}

	/** Returns the current level variant, which picks the background. */
	public static int getFrameIndex() {
		return currentLevel;
	}

	/** Returns the current level variant, for the score HUD. */
	public static int getFrameCounter() {
		return currentLevel;
	}

	/** Returns the current level variant, for the gauge HUD. */
	public static int getStomachLevel() {
		return currentLevel;
	}

	/** Returns the current level variant, which picks the story. */
	public static int getWorldIndex() {
		return currentLevel;
	}

	/**
	 * Returns the current level variant, which picks the text colour (US levels 0, 1, 10, 11 are
	 * purple).
	 */
	public static int getCurrentMode() {
		return currentLevel;
	}

	/** Returns the count-by mode: the player counts by getStage() + 1. */
	public static int getStage() {
		return countMode;
	}

	/**
	 * Stores the count-by mode chosen after the level, and takes that level (LevelManager's
	 * variant, first half) as selectedLevel.
	 */
	public static void setMode(int m) {
		countMode = m;
		// The variant is rounded down to its level's first half: variant 7 gives 6.
		selectedLevel = variant - variant % 2;
	}

	/** Returns the number of level variants. */
	public static int getStepCount() {
		return LEVEL_COUNT;
	}

	/** Returns the layout triple {country, half, level} of a variant. */
	public static int[] getLayout(int v) {
		// The stored array itself is returned, so a caller writing into it changes the layout for
		// every later caller; v must be 0..19.
		return LAYOUTS[v];
	}

	/**
	 * Returns the story panels of a level variant: the same array for every variant of a country.
	 */
	public static CharSequence[][] getSequence(int world) {
		// Variants 10..19 map onto the same five countries as 0..9: world 13 gives France's
		// panels. The countries differ in phrase count (three for the U.S., two for the others),
		// so readers must go by the array's length.
		return SEQUENCES[(world % 10) / 2];
	}

	/** Makes the variant LevelManager is on the current level, so a new sprite engine reads it. */
	public static void initialize() {
		setLevel(variant);
	}

	/** Ends a level load: the tiles the player stands on become the ground strip. */
	public static void finishLoading() {
		// LevelManager must set spriteHeight before this call, or the ground strip takes the
		// previous height, or the initial 0.
		footHeight = spriteHeight;
		loaded = true;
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

	/** Mirrors the game thread's pause. */
	public static void setPaused(boolean p) {
		paused = p;
	}

	/** Sets whether the run goes on; false ends it and keeps the score it ended with. */
	public static void setRunning(boolean r) {
		running = r;
		if (!r) {
			// The score is copied from the score HUD only at this moment; later HUD changes do not
			// reach score until another such call.
			score = ScoreHud.getInstance().getScore();
		}
	}

	/** Returns false once the run is lost (setRunning(false)). */
	public static boolean isAlive() {
		return running;
	}

	/** Marks the level goal reached; true keeps the score it was reached with. */
	public static void setFlagged(boolean f) {
		goalReached = f;
		if (f) {
			// As in setRunning, the HUD's score is copied only at this moment.
			score = ScoreHud.getInstance().getScore();
		}
	}

	/** Returns true once the goal is reached (setFlagged(true)), until another level is set. */
	public static boolean isGoalReached() {
		return goalReached;
	}

	/** Returns whether sound effects are enabled; with isSoundMuted it gates the scoring. */
	public static boolean isSoundEnabled() {
		return SOUND_ENABLED;
	}

	/** Returns whether sound effects are muted. */
	public static boolean isSoundMuted() {
		return SOUND_MUTED;
	}

	// ------------------------------------------------------------------ cloud and player

	/** Stores the cloud's left x when LevelManager places it (same as setPlatformLeft). */
	public static void setX(float x) {
		setPlatformLeft(x);
	}

	/** Stores the cloud's right x when LevelManager places it (same as setPlatformRight). */
	public static void setY(float x) {
		setPlatformRight(x);
	}

	/** Returns the standing height on the cloud. */
	public static float getPlatformY() {
		return platformY;
	}

	/** Sets the standing height on the cloud. */
	public static void setPlatformY(float y) {
		platformY = y;
	}

	/** Sets the cloud's left x, which getLeftBound returns. */
	public static void setPlatformLeft(float x) {
		platformLeft = x;
	}

	/** Sets the cloud's right x, which getRightBound returns. */
	public static void setPlatformRight(float x) {
		platformRight = x;
	}

	/** Returns the cloud's left x: the sheep leaps when it reaches it. */
	public static float getLeftBound() {
		return platformLeft;
	}

	/** Returns the cloud's right x: the sheep leaps when it reaches it. */
	public static float getRightBound() {
		return platformRight;
	}

	/**
	 * Returns the horizontal travel of a whole jump at full tilt, in model units: the play field's
	 * width, so that one arc can carry the sheep to any tile.
	 */
	public static int getBaseSpeed() {
		return playfieldWidth;
	}

	/** Returns the bottom of the view in model units: the player wraps to the top below it. */
	public static int getBoundary() {
		// This is integer halving: a 321 px screen gives 160 here but 160.5 from getLimitY.
		return screenHeight >> 1;
	}

	/** Returns the bottom of the view in model units: a falling player below it is gone. */
	public static float getLimitY() {
		return screenHeight * 0.5f;
	}

	/** Returns the player's right clamp: half a tile slot short of the field's right edge. */
	public static float getMaxX() {
		// On a 480 px wide screen: field 240, tile slot 48, clamp 216.
		return getFieldWidth() - getTileSize() * 0.5f;
	}

	/** Returns the tiles' phase: 0, in which they rest on the ground and drop when landed on. */
	public static int getPhase() {
		return 0;
	}

	/** Returns the width in model units over which the five tile slots are spread. */
	public static int getUnitSize() {
		return playfieldWidth;
	}

	/** Returns the width of a tile slot in model units. */
	public static int getTileSize() {
		// Integer division drops the remainder: a play field of 243 gives slots of 48, leaving 3
		// units over.
		return playfieldWidth / 5;
	}

	/** Returns the ground line in px: the tiles rest at (groundY - height) / 2. */
	public static int getGroundY() {
		return screenHeight;
	}

	/**
	 * Returns half of how many px the screen is shorter than the path tables' 320 px; raising the
	 * flying sheep by half of it keeps their formation as far from the screen's centre as the
	 * tables lay it out.
	 */
	public static int getVerticalOffset() {
		// The difference is halved as an int: a 240 px screen gives 40 and a taller 400 px screen
		// gives -40. A 321 px screen gives 0, because the division truncates toward zero.
		return (PATH_BASE_HEIGHT - screenHeight) / 2;
	}

	/** Returns the flying sheep's edge mode: 2 bounces off the side walls, others wrap. */
	public static int getEdgeMode() {
		return moveMode;
	}

	/** Returns the digit layout key: the current level variant. */
	public static int getDigitLayoutKey() {
		return currentLevel;
	}

	/** Returns the digit cache key: the symbol set of the current level variant. */
	public static int getDigitCacheKey() {
		// This holds only while currentLevel is 0..19, the length of symbolSetIndices.
		return symbolSetIndices[currentLevel];
	}

	// ------------------------------------------------------------------ resets

	/**
	 * Resets every per-play group before a level is played; the level, its goal, loadStep and the
	 * menu choice stay.
	 */
	public static void reset() {
		resetStats();
		resetTimers();
		resetCounters();
		resetFlags();
		resetBonus();
		resetHistory();
	}

	/**
	 * Resets the player's per-level state: the run flags, the hop history and the bonus, not the
	 * feeding round.
	 */
	public static void resetLevel() {
		resetFlags();
		resetHistory();
		resetBonus();
	}

	/** Resets the run's statistics: its gauge reading. */
	public static void resetStats() {
		gaugeLevel = 0f;
	}

	/** Resets the timers: the play time and the running transition. */
	public static void resetTimers() {
		elapsedMs = 0L;
		elapsed = 0L;
	}

	/** Resets the counters: the gauge HUD's counters. */
	public static void resetCounters() {
		foodIndex = 0;
		earnedIndex = 0;
		totalIndex = 0;
		stomachIndex = 0;
	}

	/**
	 * Resets the run flags: the run goes on with the gauge not full. The goal flag stays for the
	 * level transition.
	 */
	public static void resetFlags() {
		running = true;
		gaugeFull = false;
	}

	/** Resets the bonus meter: no sheep earned. */
	public static void resetBonus() {
		sheepCount = 0;
	}

	/** Resets the hop history: the tile-contact latch and the tile hit mark. */
	public static void resetHistory() {
		levelStarted = false;
		tileHit = false;
	}

	// ------------------------------------------------------------------ char buffers

	/** Returns n char buffers; element k is a char[k + 1], for a number of k + 1 characters. */
	public static Object[] createCharSets(int n) {
		// Element k holds k + 1 chars, so a number of digitIndex(v) characters uses element
		// digitIndex(v) - 1; an n of 0 gives an empty array.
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

	/** Returns the number of characters of v in decimal, a '-' included (1 for 0..9, 2 for -1). */
	public static int digitIndex(int v) {
		int count = v < 0 ? 2 : 1;
		// v / 10 is taken before Math.abs, so Integer.MIN_VALUE, whose absolute value does not fit
		// in an int, still counts right: 11 characters for -2147483648. For -123 the count starts
		// at 2 for the sign and first digit, then 12 and 1 add one each, giving 4.
		for (int rest = Math.abs(v / 10); rest > 0; rest /= 10) {
			count++;
		}
		return count;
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

	/**
	 * Writes v in decimal into out[0..len), right-aligned: zeros pad the left, a '-' leads a
	 * negative v.
	 */
	public static void fillDigits(int v, int len, char[] out) {
		int rest = Math.abs(v);
		// Digits are written from the right, so a len shorter than the number drops its high
		// digits: 1234 with len 3 gives "234".
		for (int i = len - 1; i >= 0; i--) {
			out[i] = (char) ('0' + rest % 10);
			rest /= 10;
		}
		// The '-' overwrites out[0], so a negative v needs a len of at least digitIndex(v) to keep
		// every digit: -5 with len 3 gives "-05", but -12 with len 2 gives "-2".
		if (v < 0) {
			out[0] = '-';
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

	/** Returns a random int in [0, n], n included: callers pass length - 1 to pick an index. */
	public static int random(int n) {
		// Random.nextInt needs a positive bound, so n must be 0 or more: an empty array's length -
		// 1 (-1) makes it throw IllegalArgumentException, and 0 always returns 0.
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

	/** Returns the upward (negative) speed that rises h under the acceleration g: -sqrt(2 g h). */
	public static float computeSpeed(float h, float g) {
		// h and g must be 0 or more, or the root is NaN. With h 8 and g 0.25 the speed is -2, and
		// gravity brings it to 0 after 2 / 0.25 = 8 ms, at the top of the rise.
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

	/** Returns the width in px of the text drawn with the paint. */
	public static float measureText(CharSequence text, Paint paint) {
		return paint.measureText(text, 0, text.length());
	}

	/** Returns the characters of the text in a shared buffer, which the next call overwrites. */
	public static char[] toChars(CharSequence text) {
		// The buffer only grows, so chars past text.length() can be left over from an earlier,
		// longer text; read only the first text.length() chars.
		if (charBuffer.length < text.length()) {
			charBuffer = new char[text.length()];
		}
		TextUtils.getChars(text, 0, text.length(), charBuffer, 0);
		return charBuffer;
	}

	/** Centres a label horizontally on the screen and returns it. */
	public static AnimatedText centerText(AnimatedText label) {
		// A label wider than the screen gets a negative x, so both of its ends are cut off evenly.
		label.x = (screenWidth - label.getTextWidth()) * 0.5f;
		return label;
	}

	/** Same as centerText. */
	public static AnimatedText layoutText(AnimatedText label) {
		return centerText(label);
	}

	/** Same as centerText: the story lines are centred on the phrase they are given. */
	public static AnimatedText attach(AnimatedText label) {
		return centerText(label);
	}

	/** Same as centerText: places the countdown's label. */
	public static void addLabel(AnimatedText label) {
		centerText(label);
	}

	/** Steps a label toward (tx, ty) by MOVE_SPEED px per ms, ending exactly on the target. */
	public static void moveTowards(long ms, int tx, int ty, AnimatedText text) {
		final float dx = tx - text.x;
		final float dy = ty - text.y;
		final float distance = (float) Math.sqrt(dx * dx + dy * dy);
		final float step = MOVE_SPEED * ms;
		// The snap also covers a zero distance, so the division below never divides by zero. At ms
		// 10 the step is 3 px.
		if (distance <= step) {
			text.x = tx;
			text.y = ty;
		} else {
			// Scaling the offset by step / distance moves the label along the straight line to the
			// target.
			text.x += dx * step / distance;
			text.y += dy * step / distance;
		}
	}

	/**
	 * Moves a flying sheep along a hop in place from (lastX, lastY): it lands back there, which is
	 * a resting tick, and leaps again.
	 */
	public static void moveHop(long dt, float lastX, float lastY, SheepSprite sprite) {
		// A sprite at or below its rest point that is not rising is relaunched before it moves, so
		// a sprite left resting by the clamp below takes off again on the next tick.
		if (sprite.y >= lastY && sprite.velocityY >= 0f) {
			sprite.velocityY = computeSpeed(HOP_HEIGHT, HOP_GRAVITY);
		}
		// x is pinned to lastX on every tick, so the hop goes straight up and down.
		sprite.x = lastX;
		// Position moves with the speed from before this tick's gravity, and gravity is added
		// after; y grows downward, so the launch speed is negative.
		sprite.y += sprite.velocityY * dt;
		sprite.velocityY += HOP_GRAVITY * dt;
		// Only a falling sprite is clamped: a large dt that would carry it past lastY leaves it
		// exactly on lastY with no speed, never under it.
		if (sprite.y >= lastY && sprite.velocityY > 0f) {
			sprite.y = lastY;
			sprite.velocityY = 0f;
		}
	}

	// ------------------------------------------------------------------ transitions

	/**
	 * Fades the glass pane over the frame for ms (out in phase 3, in otherwise); true, and reset,
	 * once the time is up.
	 */
	public static boolean drawTransition(Canvas canvas, int phase, long dt, int ms, GlassPaneBackground pane) {
		// elapsed is shared with drawBannerTransition, resetTimers and resetDisplay, so only one
		// transition can run at a time; starting another midway continues from the time already
		// spent.
		elapsed += dt;
		final boolean done = elapsed >= ms;
		// When done the division is skipped, so an ms of 0 or less ends on the first frame at full
		// alpha instead of dividing by zero. For ms 500 and elapsed 200 the alpha is 102, or 153
		// in phase 3.
		int alpha = done ? 255 : (int) (255L * elapsed / ms);
		if (phase == FADE_OUT) {
			alpha = 255 - alpha;
		}
		pane.setAlpha(alpha);
		pane.getSprite().draw(canvas);
		if (done) {
			// elapsed is cleared only once done, so the next transition starts from zero.
			elapsed = 0L;
		}
		return done;
	}

	/** Same as drawTransition: GameScreen's fade before the story panels. */
	public static boolean checkTimer(Canvas canvas, int phase, long dt, int ms, GlassPaneBackground pane) {
		return drawTransition(canvas, phase, dt, ms, pane);
	}

	/**
	 * Draws the image over the screen and slides the level banner to its centre (from the right for
	 * dir 1, into play; from the left for 0, a replay); true, and reset, once BANNER_MS is up.
	 */
	public static boolean drawBannerTransition(Canvas canvas, int dir, long dt, AnimatedText banner, Drawable image) {
		elapsed += dt;
		final boolean done = elapsed >= BANNER_MS;
		// remaining runs from 1 down to 0: at elapsed 250 it is 0.75, and the banner sits 0.75 *
		// screenWidth (360 px on a 480 px screen) to the side of its centred place.
		final float remaining = done ? 0f : 1f - (float) elapsed / BANNER_MS;
		image.setBounds(0, 0, screenWidth, screenHeight);
		// Restoring to the saved count undoes any canvas state change made while drawing the
		// image, before the banner is drawn.
		final int save = canvas.save();
		image.draw(canvas);
		canvas.restoreToCount(save);
		// The one builder is cleared and refilled each frame instead of a new string being built.
		// Two variants make a level: variant 13 reads "LEVEL 7".
		BANNER_TEXT.setLength(0);
		BANNER_TEXT.append("LEVEL ").append(currentLevel / 2 + 1);
		banner.setText(BANNER_TEXT);
		banner.x = centerXValue - banner.getTextWidth() * 0.5f + (dir == 1 ? remaining : -remaining) * screenWidth;
		banner.y = bannerBaseY;
		banner.draw(canvas);
		if (done) {
			elapsed = 0L;
		}
		return done;
	}
}
