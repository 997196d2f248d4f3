/*
 * Runs the game's render-and-update loop on a SurfaceHolder, choosing each frame's work from the
 * static integer state it shares with SheepView. run() first fetches the singleton screens, HUDs
 * and audio players and initializes any not yet ready while holding the surfaceHolder monitor. It
 * then loops: lock the canvas, measure and smooth the frame delta, draw and advance the current
 * screen or gameplay phase, wake waiters on the shared locks, pad the frame with a sleep, and post
 * the canvas. State changes go through setMode, which also posts text and visibility bundles to
 * two handlers and pauses or resumes music, while setState changes the value alone. Input methods
 * called from other threads switch states under the same monitor, accelerometer events steer the
 * Player, and the loop returns after releasing screens, sensor, wake lock and audio thread once
 * paused is false and state leaves the set it keeps running in.
 */
package com.games.android.leapnsheeplandonlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.games.android.leapnsheeplandonlite.entity.BaseEntity;
import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.screens.BackgroundScene;
import com.games.android.leapnsheeplandonlite.screens.CountByMenu;
import com.games.android.leapnsheeplandonlite.screens.CreatureManager;
import com.games.android.leapnsheeplandonlite.screens.DifficultyMenu;
import com.games.android.leapnsheeplandonlite.screens.GaugeHud;
import com.games.android.leapnsheeplandonlite.screens.GameScreen;
import com.games.android.leapnsheeplandonlite.screens.GlassPaneBackground;
import com.games.android.leapnsheeplandonlite.screens.InstructionsScreen;
import com.games.android.leapnsheeplandonlite.screens.LabelCache;
import com.games.android.leapnsheeplandonlite.screens.LevelManager;
import com.games.android.leapnsheeplandonlite.screens.LevelResultScreen;
import com.games.android.leapnsheeplandonlite.screens.LevelSelectScreen;
import com.games.android.leapnsheeplandonlite.screens.MenuScreen;
import com.games.android.leapnsheeplandonlite.screens.SceneController;
import com.games.android.leapnsheeplandonlite.screens.SchoolLevelMenu;
import com.games.android.leapnsheeplandonlite.screens.ScoreHud;
import com.games.android.leapnsheeplandonlite.screens.SpriteBuffer;
import com.games.android.leapnsheeplandonlite.screens.SpriteEngine;
import com.games.android.leapnsheeplandonlite.screens.SplashScreen;
import com.games.android.leapnsheeplandonlite.screens.TimerDisplay;
import com.games.android.leapnsheeplandonlite.screens.TypewriterPanels;
import com.games.android.leapnsheeplandonlite.sound.BackgroundMusicPlayer;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.PrefKeys;
import com.games.android.leapnsheeplandonlite.util.RollingAverage;

/**
 * Registered as its own sensor listener and run as the loop body; most of its entry points take
 * the surfaceHolder monitor, which run() also takes for setup and frame timing, while drawScene
 * and updateScenes are synchronized on this object instead.
 */
public final class GameThread implements SensorEventListener, Runnable
{
    /**
     * Current screen or gameplay phase code, read without locking by run(), drawScene and
     * onTouchAction; written only by setState, which copies it into SheepView.screen under the
     * surfaceHolder monitor.
     */
    public static int state;
    private static boolean initialized;
    /**
     * Monitors shared by every instance, created by the first constructor that finds them null;
     * after each frame run() calls notifyAll on both, so a thread waiting on either wakes once per
     * frame.
     */
    public static Object drawLock;
    public static Object updateLock;
    /**
     * Passed to gameScreen.onKey each frame in state 20 while GameState.gameplayState is 1.
     */
    private static int pendingValue;
    private static boolean pendingFlag;
    /**
     * Scratch bundles reused for every message to uiHandler and secondaryHandler; each send wraps
     * a new Bundle copy, so a later put does not change a message already queued.
     */
    private Bundle pendingBundle;
    private Bundle sideBundle;
    /**
     * Created in the constructor, acquired at the end of run()'s setup and released only on the
     * loop's shutdown path.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private GlassPaneBackground glassPane;
    private BackgroundScene backgroundLayer;
    private CreatureManager creatureManager;
    private SceneController sceneController;
    private SpriteBuffer spriteBuffer;
    private ScoreHud scoreHud;
    private SensorManager sensorManager;
    private GameScreen gameScreen;
    private TypewriterPanels typewriterPanels;
    private WifiManager wifiManager;
    private GaugeHud gaugeHud;
    private SpriteEngine spriteEngine;
    private LevelManager levelManager;
    private LabelCache labelCache;
    private TimerDisplay timerDisplay;
    private DifficultyMenu difficultyMenu;
    private SplashScreen splashScreen;
    private LevelSelectScreen levelSelectScreen;
    private CountByMenu countByMenu;
    private MenuScreen menuScreen;
    private LevelResultScreen levelResultScreen;
    private SheepSoundPlayer audioManager;
    private InstructionsScreen instructionsScreen;
    private SchoolLevelMenu schoolLevelMenu;
    /**
     * True when the constructor found Wi-Fi on and switched it off; the shutdown path then
     * switches it back on.
     */
    private boolean wifiWasEnabled;
    private boolean soundOn;
    /**
     * Smooths frame timing: every frame's measured delta goes through addSample and the result
     * becomes frameDelta.
     */
    private RollingAverage frameClock;
    private Sensor accelerometer;
    private float sensorValue;
    /**
     * Compared with flagOn and flagOff; while on, state 23 plays its READY/EAT countdown with the
     * scene frozen, and drawScene hides the timer display.
     */
    private int countdownFlag;
    /**
     * False while state 23's timed phase is still counting; setMode(24) resets it to false and the
     * shutdown path sets it true.
     */
    private boolean introDone;
    /**
     * Passed to drawBannerTransition for the state-16 transitions toward scenes 21 and 26.
     */
    private AnimatedText pauseBanner;
    /**
     * Shows READY!, EAT! and BEGIN! centred on screen during the countdowns; its size is set to 42
     * at the state-23 countdown and back to 23 when feeding ends.
     */
    private AnimatedText messageBanner;
    /**
     * Running totals of frame deltas for the state-23 and subState-71 countdowns; subtracting
     * stateStart gives the time elapsed since the countdown's first frame.
     */
    private long fadeStartA;
    private long fadeStartB;
    /**
     * Set when option 0 is picked on the instructions screen; a play frame (state 4, subState 70)
     * whose sprite engine is not done clears it and sends message 32 to the view's handler.
     */
    private boolean helpRequested;
    /**
     * Difficulty chosen on the school level menu (0, 1 or 2), copied into GameState.difficulty;
     * starts at 2 and goes back to 2 on shutdown.
     */
    private int difficulty;
    private BackgroundMusicPlayer music;
    private SheepView sheepView;
    private final SurfaceHolder surfaceHolder;
    private Context context;
    private Handler uiHandler;
    private Handler secondaryHandler;
    private boolean paused;
    private boolean ready;
    private float bannerWidth;
    private BaseEntity options;
    private DisplayMetrics metrics;
    /**
     * Smoothed milliseconds since the previous frame, fed to the layer updates, the transitions
     * and the countdown clocks.
     */
    private long frameDelta;
    /**
     * Zero means a countdown has not begun; its first frame stores that frame's delta here as the
     * baseline, and finishing a countdown puts it back to zero.
     */
    private long stateStart;
    private boolean levelComplete;
    /**
     * Level index taken from GameState.currentLevel() in restartLevel; indices 0, 1, 9 and 10 get
     * the rgb(66, 22, 99) banner colour instead of white, and its parity decides, once the goal is
     * reached, whether to advance or return to the level select.
     */
    private int levelIndex;
    /**
     * Gameplay sub-phase while in state 4: 72 runs the glass-pane transition, 71 the READY/BEGIN
     * countdown and 70 normal play; several input methods act only when it is 70.
     */
    private int subState;
    private float bannerHeight;
    private int screenCenterY;
    private int screenCenterX;
    private float textHeight;
    private Drawable background;
    /**
     * Milliseconds from System.nanoTime, rounded up, taken at the start of each frame;
     * lastFrameTime holds the previous frame's value.
     */
    private long frameTime;
    private long lastFrameTime;
    /**
     * Sprite 2000 from the creature manager, cast to Player; null until a level has loaded, which
     * onSensorChanged checks before steering.
     */
    private Player player;
    private Selectable pendingSprite;
    /**
     * Target chosen before showBanner switches to state 16; the state-16 branch reads it to pick
     * the transition and what follows it (20, 21, 23 or 26).
     */
    private int nextScene;
    /**
     * Passed to drawTransition as its phase argument; the paths shown set it to 3.
     */
    private int phase;
    /**
     * The subState-72 transition moves on to the countdown only when this is 71, as the restart
     * paths set it before returning to state 4.
     */
    private int nextStep;
    /**
     * Countdown words drawn by messageBanner: READY! then EAT! in state 23, READY! then BEGIN! in
     * subState 71.
     */
    private static final CharSequence readyText;
    private static final CharSequence beginText;
    private static final CharSequence eatText;
    private static final CharSequence emptyText;
    /**
     * Bundle keys under which every posted message stores its text and its visibility value.
     */
    private static final CharSequence messageKeyText;
    private static final CharSequence messageKeyVisibility;
    /**
     * Values for countdownFlag, assigned 1 and 0 in the static initializer.
     */
    private static int flagOn;
    private static int flagOff;

    /**
     * Acquires system services and registers for sensor events at once, so events can arrive
     * before any level exists; onSensorChanged ignores them until player is set. Wi-Fi is switched
     * off if on, the shared locks are created once, and GameState is reset with subState 72 so the
     * first play starts from the transition.
     */
    public GameThread(final SurfaceHolder surfaceHolder, final Context context, final Handler uiHandler, final Handler secondaryHandler, final SheepView sheepView) {
        this.wakeLock = null;
        this.powerManager = null;
        this.glassPane = null;
        this.backgroundLayer = null;
        this.creatureManager = null;
        this.sceneController = null;
        this.spriteBuffer = null;
        this.scoreHud = null;
        this.sensorManager = null;
        this.gameScreen = null;
        this.typewriterPanels = null;
        this.wifiManager = null;
        this.gaugeHud = null;
        this.spriteEngine = null;
        this.levelManager = null;
        this.labelCache = null;
        this.timerDisplay = null;
        this.difficultyMenu = null;
        this.splashScreen = null;
        this.levelSelectScreen = null;
        this.countByMenu = null;
        this.menuScreen = null;
        this.levelResultScreen = null;
        this.audioManager = null;
        this.instructionsScreen = null;
        this.schoolLevelMenu = null;
        this.wifiWasEnabled = false;
        this.soundOn = true;
        this.frameClock = null;
        this.accelerometer = null;
        this.sensorValue = 0.0f;
        this.pendingBundle = null;
        this.sideBundle = null;
        GameThread.initialized = false;
        this.countdownFlag = GameThread.flagOff;
        this.introDone = false;
        this.powerManager = (PowerManager)context.getSystemService("power");
        this.sensorManager = (SensorManager)context.getSystemService("sensor");
        this.registerSensor();
        this.wakeLock = this.powerManager.newWakeLock(10, "LandonThread");
        this.wifiManager = (WifiManager)context.getSystemService("wifi");
        if (this.wifiManager.isWifiEnabled()) {
            this.wifiWasEnabled = true;
            this.wifiManager.setWifiEnabled(false);
        }
        if (GameThread.drawLock == null) {
            GameThread.drawLock = new Object();
        }
        if (GameThread.updateLock == null) {
            GameThread.updateLock = new Object();
        }
        this.helpRequested = false;
        this.difficulty = 2;
        this.sheepView = sheepView;
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        this.uiHandler = uiHandler;
        this.secondaryHandler = secondaryHandler;
        this.paused = false;
        this.ready = false;
        this.bannerWidth = 0.0f;
        this.options = null;
        this.frameDelta = 0L;
        this.stateStart = 0L;
        this.pendingBundle = new Bundle();
        this.sideBundle = new Bundle();
        this.levelComplete = false;
        this.subState = 72;
        GameState.reset();
        GameState.elapsedMs = 0L;
        this.frameTime = 0L;
    }
	
	/**
	 * Draws the layers for the current state, then advances them only when update is true, so
	 * countdown, transition and paused frames repaint a frozen scene.
	 */
	private long drawFrame(final Canvas canvas, final boolean update) {
        this.drawScene(canvas);
        this.updateTimers(update);
        return this.frameTime;
    }
    
    /**
     * Paints back to front, each layer over the previous: state 30 shows only the background,
     * state 31 adds the two HUDs and creatures, and any other state draws the full stack, with the
     * timer display between the HUDs and sprites only in state 23 once the countdown flag is off.
     */
    private final synchronized void drawScene(final Canvas canvas) {
        if (GameThread.state == 30) {
            backgroundLayer.draw(canvas);
        }
        else if (state == 31) {
        	backgroundLayer.draw(canvas);
            scoreHud.draw(canvas);
            gaugeHud.draw(canvas);
            creatureManager.draw(canvas);
        }
        else {
        	backgroundLayer.draw(canvas);
            scoreHud.draw(canvas);
            gaugeHud.draw(canvas);
            if (GameThread.state == 23 && this.countdownFlag != GameThread.flagOn) {
                this.timerDisplay.draw(canvas);
            }
            spriteEngine.draw(canvas);
            creatureManager.draw(canvas);
            levelResultScreen.draw(canvas);
        }
    }
    
    /**
     * With false this only returns frameTime, so the menu and splash branches that pass false
     * leave the scene layers where they are; with true it runs updateScenes.
     */
    private long updateTimers(final boolean update) {
        if (update) {
            this.updateScenes();
        }
        return this.frameTime;
    }
    
    /**
     * Tests a raw action code against 1; any other value, including 0, gives false.
     */
    public static boolean isFirstMode(final int action) {
        return action == 1;
    }
    
    /**
     * Copies one level number into a field of each of the five layers so they start from the same
     * level; both callers pass GameState.selectedLevel right after loading or re-entering a level.
     */
    private void propagateState(final int level) {
    	backgroundLayer.frameIndex = level;
        scoreHud.frameCounter = level;
        gameScreen.world = level;
        gaugeHud.stomachLevel = level;
        spriteEngine.seed = level;
    }
    
    /**
     * Sets the state with no side effect beyond SheepView.screen; the loop calls it directly for
     * the 24-to-4 and 4-to-23 switches, so those skip setMode's handler messages and music
     * changes.
     */
    private void setState(final int state) {
        synchronized (this.surfaceHolder) {
            GameThread.state = state;
            SheepView.screen = state;
        }
    }

	/**
	 * Reads state under the surfaceHolder monitor; callers already holding it simply re-enter,
	 * since Java monitors are reentrant.
	 */
	private int getState() {
		synchronized (surfaceHolder) {
			return state;
		}
	}
    
    /**
     * Registers this object for the default sensor of type 1 at rate 0 and marks sensorActive;
     * restartLevel and resumeGame call it again on paths that follow a stopSensor.
     */
    private void registerSensor() {
        this.sensorActive = true;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(1), 0);
    }
    
    /**
     * Unregisters this listener from every sensor; pauseGame, showCredits, showPauseMenu and the
     * shutdown path call it.
     */
    public final void stopSensor() {
    	sensorActive = false;
    	sensorManager.unregisterListener(this);
    }
    
    /**
     * The gauge HUD is the only layer updated without the frame delta.
     */
    private final synchronized void updateScenes() {
    	// Advances the layers the full drawScene branch paints, minus the timer display, in the
    	// same back-to-front order, each by the smoothed frameDelta measured at the top of the
    	// frame.
    	backgroundLayer.update(frameDelta);
        scoreHud.update(frameDelta);
        gaugeHud.update();
        spriteEngine.update(frameDelta);
        creatureManager.update(frameDelta);
        levelResultScreen.update(frameDelta);
    }
    
    /**
     * Switches to state 16, where the loop plays the transition picked by nextScene; callers set
     * nextScene first, as the game-screen exit (21) and the result screen's retry (26) do.
     */
    private void showBanner() {
        synchronized (this.surfaceHolder) {
            this.setMode(16);
		}
    }


	/**
	 * Moves to state 6, whose loop branch draws the splash and, once GameState.loadStep is 52 and
	 * no player is held, picks up the player and enters play; the load thread is started after the
	 * monitor is released.
	 */
	private void startLoading() {
		synchronized (this.surfaceHolder) {
			setMode(6);
		}
		sheepView.startLoadThread();
	}
	
	/**
	 * State 27 is the level select; the loop moves from there to state 28 once a level is
	 * confirmed.
	 */
	private void enterMenu() {
		synchronized(this.surfaceHolder) {
			setMode(27);
		}
	}
	
    /**
     * A game screen found in its state 68 is reset before state 20 hands it the frame, so it
     * starts over rather than continuing from that state.
     */
    private void enterPlay() {
        synchronized (this.surfaceHolder) {
            if (this.gameScreen.getState() == 68) {
                this.gameScreen.reset();
            }
            this.setMode(20);
		}
    }
	
	/**
	 * Sets paused and state 4 together; since the loop exits only while paused is false, this also
	 * keeps run() alive whatever state follows. GameState's paused flag is left alone here.
	 */
	private void markDone() {
		synchronized (this.surfaceHolder) {
            if (!this.paused) {
                this.paused = true;
            }
            setMode(4);
		}
	}
	
	/**
	 * phase 3 and subState 72 put the next play session back at the start of its level levelManager.
	 */
	private void resetCounters() {
		phase = 3;
		// The same GameState.reset the constructor calls, clearing shared session values between
		// the two field writes.
		GameState.reset();
		subState = 72;
	}
	
	/**
	 * Zeroes the countdown baseline and elapsed time, records the level index and re-registers the
	 * sensor, then branches on state. The loop reaches it right after setMode(21) or setMode(26),
	 * so only markDone runs: state 4 with paused set, keeping subState 72 from the resetCounters
	 * call just before, which sends the next frames through the transition and countdown into
	 * play. Any other state also enters play (state 20), resets counters and sets up display 300.
	 */
	private void restartLevel() {
		synchronized (this.surfaceHolder) {
        this.stateStart = 0L;
        GameState.elapsedMs = 0L;
        this.levelComplete = false;
        this.levelIndex = GameState.currentLevel();
        this.registerSensor();
        switch (getState()) {
        case 21:
        	markDone();
        	break;
        case 26:
        	markDone();
        	break;
        default:
        	markDone();
            if (!this.paused) {
                this.setPaused(true);
            }
            this.enterPlay();
            nextStep = 71;
            this.resetCounters();
            levelManager.setupDisplay(this.context, 300, surfaceHolder);
            break;
        }
		}
	}
	
	/**
	 * Sets the state and then, depending on it, restyles a text view, pauses or resumes music and
	 * posts text and visibility bundles to uiHandler and secondaryHandler. Messages on one handler
	 * arrive in the order sent, so the pair posted last decides what each view is told. State 3
	 * posts nothing; state 31 in play shows the how-to-play string through secondaryHandler.
	 */
	public final void setMode(final int mode) {
		synchronized (this.surfaceHolder) {
			this.setState(mode);
			if (GameThread.state == 4) {
				if (this.music.isPaused()) {
					this.music.resume();
				}
				// State 4 blanks both texts with visibility 4 after resuming the music that states
				// 2, 30 and 31 pause.
				final Message obtainMessage = this.uiHandler.obtainMessage();
				this.pendingBundle.putString((String)messageKeyText, (String)emptyText);
				this.pendingBundle.putInt((String)messageKeyVisibility, 4);
				obtainMessage.setData(new Bundle(this.pendingBundle));
				this.uiHandler.sendMessage(obtainMessage);
				final Message sideMessage = this.secondaryHandler.obtainMessage();
				this.sideBundle.putString((String)messageKeyText, (String)emptyText);
				this.sideBundle.putInt((String)messageKeyVisibility, 4);
				sideMessage.setData(new Bundle(this.sideBundle));
				this.secondaryHandler.sendMessage(sideMessage);
			}
			else if (GameThread.state == 31) {
				// Only with subState 70 does state 31 restyle the subtitle, pause music and show
				// text; otherwise it posts nothing.
				if (this.subState == 70) {
					final Resources resources = this.context.getResources();
					if (resources != null) {
						final TextView view = this.sheepView.getSubtitleView();
						view.setTextScaleX(GameState.getTextScale());
						view.setTextSize(12.25f);
						final String text = resources.getString(R.string.mode_how_to_play);
						if (!this.music.isPaused()) {
							this.music.pause();
						}
						if (GameThread.state != 3) {
							final Message obtainMessage = this.uiHandler.obtainMessage();
							this.pendingBundle.putString((String)messageKeyText, (String)emptyText);
							this.pendingBundle.putInt((String)messageKeyVisibility, 4);
							obtainMessage.setData(new Bundle(this.pendingBundle));
							this.uiHandler.sendMessage(obtainMessage);
							final Message sideMessage = this.secondaryHandler.obtainMessage();
							this.sideBundle.putString((String)messageKeyText, text.toString());
							this.sideBundle.putInt((String)messageKeyVisibility, 0);
							sideMessage.setData(new Bundle(this.sideBundle));
							this.secondaryHandler.sendMessage(sideMessage);
						}
					}
				}
			}
			else {
				final Resources resources = this.context.getResources();
				if (resources != null) {
					// Stays empty unless state 2 or 30 with subState 70 picks the pause or credits
					// string; states 1, 5 and 7 skip straight to the final pair of messages.
					CharSequence text = "";
					if (GameThread.state != 3) {
						if (GameThread.state == 2) {
							if (this.subState == 70) {
								final TextView view = this.sheepView.getTitleView();
								view.setTextScaleX(GameState.getTextScale());
								view.setTextSize(20.0f);
								text = resources.getText(R.string.mode_pause);
								if (!this.music.isPaused()) {
									this.music.pause();
								}
							}
						}
						else if (GameThread.state != 1 && GameThread.state != 7 && GameThread.state != 5) {
							if (GameThread.state == 30) {
								if (this.subState == 70) {
									final TextView view = this.sheepView.getTitleView();
									view.setTextScaleX(GameState.getTextScale());
									view.setTextSize(12.25f);
									final String credits = resources.getString(R.string.mode_credits);
									if (!this.music.isPaused()) {
										this.music.pause();
									}
									text = credits;
								}
							}
							else if (GameThread.state != 6 && GameThread.state != 16 && GameThread.state != 17 && GameThread.state != 20 && GameThread.state != 21 && GameThread.state != 22
									&& GameThread.state != 9 && GameThread.state != 23) {
								// Clearing introDone makes the next visit to state 23's timed
								// phase run the timer again.
								if (GameThread.state == 24) {
									this.introDone = false;
								}
								else if (GameThread.state != 25 && GameThread.state != 27 && GameThread.state != 28 && GameThread.state != 32) {
									// Any state not named in the chain above, 29 for example, gets
									// both texts blanked here before the final pair is posted.
									final Message obtainMessage = this.uiHandler.obtainMessage();
									this.pendingBundle.putString((String)messageKeyText, (String)emptyText);
									this.pendingBundle.putInt((String)messageKeyVisibility, 4);
									obtainMessage.setData(new Bundle(this.pendingBundle));
									this.uiHandler.sendMessage(obtainMessage);
									final Message sideMessage = this.secondaryHandler.obtainMessage();
									this.sideBundle.putString((String)messageKeyText, (String)emptyText);
									this.sideBundle.putInt((String)messageKeyVisibility, 4);
									sideMessage.setData(new Bundle(this.sideBundle));
									this.secondaryHandler.sendMessage(sideMessage);
								}
							}
						}
					}
					// Every state but 3 in this branch ends with secondaryHandler getting empty
					// text at visibility 4 and uiHandler getting the chosen text, empty unless
					// state 2 or 30 set it, at visibility 0. For example, state 1 posts only this
					// pair, while state 29 posts it after the blanking pair above.
					if (GameThread.state != 3) {
						final Message sideMessage = this.secondaryHandler.obtainMessage();
						this.sideBundle.putString((String)messageKeyText, (String)emptyText);
						this.sideBundle.putInt((String)messageKeyVisibility, 4);
						sideMessage.setData(new Bundle(this.sideBundle));
						this.secondaryHandler.sendMessage(sideMessage);
						final Message obtainMessage = this.uiHandler.obtainMessage();
						this.pendingBundle.putString((String)messageKeyText, text.toString());
						this.pendingBundle.putInt((String)messageKeyVisibility, 0);
						obtainMessage.setData(new Bundle(this.pendingBundle));
						this.uiHandler.sendMessage(obtainMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Besides mirroring the flag into GameState, paused gates the loop's exit: while it is true,
	 * run() keeps looping in any state.
	 */
	public final void setPaused(final boolean paused) {
		synchronized (this.surfaceHolder) {
			this.paused = paused;
			if (paused) {
				GameState.setPaused(true);
			}
			else {
				GameState.setPaused(false);
			}
		}
	}
	
	/**
	 * Writes the score, plus the ranking under PrefKeys' ranking key of the level played (its first
	 * variant selectedLevel is twice the 0-based level, so variant 4 gives level 3). A failed write
	 * is ignored. It always returns false and always switches to state 7.
	 */
	public final boolean saveProgress(final SharedPreferences preferences) {
		synchronized (this.surfaceHolder) {
			try {
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(PrefKeys.score.toString(), GameState.score);
				editor.putInt(PrefKeys.getRankingKey(GameState.selectedLevel / 2 + 1).toString(), GameState.ranking);
				editor.commit();
			}
			catch (Exception ex) {
			}
			// State 7 is set after the write attempt whatever its outcome; setMode(7) blanks the
			// secondary text and posts empty text at visibility 0 through uiHandler.
			this.setMode(7);
			return false;
		}
	}
	
	/**
	 * Centres the banner and text from the screen centre. bannerWidth holds the level manager's
	 * width and offsets X; bannerHeight holds its height and offsets Y.
	 */
	public final void layoutViews() {
		synchronized (this.surfaceHolder) {
            this.sheepView.configureDisplay();
            GameState.setCenterY(this.screenCenterY);
            GameState.setCenterX(this.screenCenterX);
            // For a 480 by 800 screen run() sets the centre to (240, 400); a level manager 200
            // wide and 100 high then puts the banner origin at (140, 350). Before run() sets the
            // centre, both centre fields are still 0.
            GameState.setBannerY(this.screenCenterY - this.bannerHeight * 0.5f);
            GameState.setBannerX(this.screenCenterX - this.bannerWidth * 0.5f);
            GameState.setCenterYValue(this.screenCenterY);
            GameState.setCenterXValue(this.screenCenterX);
            GameState.setBannerBaseY(this.screenCenterY - this.textHeight * 0.5f);
		}
	}
	
	/**
	 * Consumes key code 82 only outside normal play (subState other than 70), forwarding it as
	 * message 150 to the view's handler; during play, and for any other key, it returns false.
	 */
	final boolean onMenuKey(final int keyCode) {
		synchronized (this.surfaceHolder) {
			boolean handled = false;
            if (keyCode == 82 && this.subState != 70) {
                final Handler handler = this.sheepView.getMessageHandler();
                final Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 150;
                handler.sendMessage(obtainMessage);
                handled = true;
            }
            return handled;
		}
	}
	
	/**
	 * Allowed only in state 4, 23 or 32 while subState is 70: it switches to state 2, whose
	 * setMode case shows the pause title and pauses music, stops the sensor and sends message 151
	 * to the view's handler. In any other case it changes nothing and returns false.
	 */
	public final boolean pauseGame() {
		synchronized (this.surfaceHolder) {
			boolean handled = false;
			if ((this.getState() == 4 || this.getState() == 23 || this.getState() == 32) && this.subState == 70) {
				this.setMode(2);
				this.stopSensor();
				final Handler handler = this.sheepView.getMessageHandler();
				final Message obtainMessage = handler.obtainMessage();
				obtainMessage.what = 151;
				handler.sendMessage(obtainMessage);
				handled = true;
			}
			return handled;
		}
	}
	
	/**
	 * Only action == 0 is handled. In states 31 and 30 the touch is forwarded as message 151, but it is
	 * still reported as not consumed.
	 */
	public final boolean onTouchAction(final int action) {
        boolean handled = false;
        // Reads state once, without the monitor, so every test below sees the same value even if
        // another thread changes it meanwhile.
        final int state = GameThread.state;
        if (action == 0) {
            // In state 4 or 23 a touch goes to the activity's onPause; in state 2, to its
            // onResume.
            if (state == 4 || state == 23) {
                this.sheepView.getActivity().onPause();
                handled = true;
            }
            else if (state == 21) {
                // State 21 restarts the level: markDone puts state 4 with paused set, and
                // resetCounters' subState 72 runs the transition first.
                this.markDone();
                this.resetCounters();
                handled = true;
            }
            else if (state == 2) {
                this.sheepView.getActivity().onResume();
                handled = true;
            }
            else if (state == 31 || state == 30) {
                final Handler handler = this.sheepView.getMessageHandler();
                final Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 151;
                handler.sendMessage(obtainMessage);
            }
        }
        return handled;
    }
	
	/**
	 * From state 2 or 31 with subState 70, switches to state 30, whose setMode case shows the
	 * credits text in the title view and pauses music, then stops the sensor; returns false
	 * otherwise.
	 */
	public final boolean showCredits() {
		synchronized (this.surfaceHolder) {
			boolean handled = false;
            if ((this.getState() == 2 || this.getState() == 31) && this.subState == 70) {
                this.setMode(30);
                this.stopSensor();
                handled = true;
            }
            return handled;
		}
	}
	
	/**
	 * From state 4, 2 or 30 with subState 70, switches to state 31, whose setMode case shows the
	 * how-to-play text in the subtitle view, then stops the sensor; returns false otherwise.
	 * drawScene then paints only the background, HUDs and creatures.
	 */
	public final boolean showPauseMenu() {
		synchronized (this.surfaceHolder) {
			boolean handled = false;
			if ((this.getState() == 4 || this.getState() == 2 || this.getState() == 30) && this.subState == 70) {
                this.setMode(31);
                this.stopSensor();
                handled = true;
            }
			return handled;
		}
	}
	
    /**
     * Leads back from pauseGame, showCredits and showPauseMenu: from state 2, 30 or 31 with
     * subState 70 it resumes music, registers the sensor again and returns to state 4, whose
     * setMode case blanks both texts.
     */
    public final boolean resumeGame() {
        synchronized (this.surfaceHolder) {
            boolean handled = false;
            if ((GameThread.state == 2 || GameThread.state == 30 || GameThread.state == 31) && this.subState == 70) {
                if (this.music.isPaused()) {
                    this.music.resume();
                }
                this.registerSensor();
                this.setMode(4);
                handled = true;
            }
            return handled;
        }
    }
    
    /**
     * Does its work only when GameState.loadStep is 50: it marks 51 before initLevel, which runs
     * outside the monitor, then under the monitor copies level sizes, finishes the splash, sets
     * ready and marks 52. A second call while initLevel runs sees 51 and returns, and the state-6
     * loop branch waits for 52 before entering play. It returns 1 in every case.
     */
    public final int loadAssets() {
        if (GameState.loadStep == 50) {
            GameState.loadStep = 51;
            this.levelManager.initLevel(this.context, this.creatureManager, this.surfaceHolder);
            synchronized (this.surfaceHolder) {
                this.propagateState(GameState.selectedLevel);
                this.bannerWidth = this.levelManager.getWidth();
                this.bannerHeight = this.levelManager.getHeight();
                this.textHeight = this.levelManager.getBaseHeight();
                if (!this.splashScreen.isFinished()) {
                    this.splashScreen.finish();
                    GameState.setLevel(GameState.selectedLevel);
                }
                this.ready = true;
                GameState.assetsLoaded = true;
                GameState.loadStep = 52;
            }
        }
        return 1;
    }
    
    /**
     * True once loadAssets has finished loading the level.
     */
    final boolean isReady() {
        synchronized (this.surfaceHolder) {
            return this.ready;
        }
	}
	
	static {
        // Runs once when the class loads, before any constructor, so the constructor's
        // countdownFlag = flagOff already sees 0.
        readyText = "READY!";
        beginText = "BEGIN!";
        eatText = "EAT!";
        emptyText = "";
        messageKeyText = "text";
        messageKeyVisibility = "viz";
        GameThread.flagOn = 1;
        GameThread.flagOff = 0;
    }
    
    /**
     * Accuracy changes are ignored; only readings matter.
     */
    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
    
    /**
     * Written by registerSensor and stopSensor to record which of them ran last.
     */
    private boolean sensorActive;
    
    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        // Steers only when a player exists, the event comes from a type-1 sensor, and either play
        // is running (state 4, subState 70), the state is 23, or the player's gauge is full and
        // its mode is neither 10 nor 6; that last case applies in any state.
        if (this.player != null && (GameThread.state == 4 && this.subState == 70 || GameThread.state == 23 || (this.player.isFullGauge() && (this.player.getMode() != 10 && this.player.getMode() != 6))) && sensorEvent.sensor.getType() == 1) {
            // The first qualifying event starts the player and sets GameState.tiltActive; later
            // events only change its scale factor.
            if (!this.player.isStarted()) {
                GameState.tiltActive = true;
                this.player.start();
            }
            // Accelerometer tilt with a small dead zone, clamped to [-1, 1]
            final float reading = sensorEvent.values[1];
            // The raw Y reading is scaled down, then a dead zone of 0.11155 on either side is
            // removed. For example, a reading of 1.0 becomes 0.88845, and the player gets 0.7769.
            // Any scaled value past 1.11155 in magnitude is pinned to 1 or -1, and one inside the
            // dead zone gives 0.
            final float scaled = reading * 0.88845f;
            if (scaled > 0.11155f) {
                if (scaled <= 1.11155f) {
                    this.player.setScaleFactor(scaled - 0.11155f);
                }
                else if (scaled > 1.11155f) {
                    this.player.setScaleFactor(1.0f);
                }
            }
            else if (scaled < -0.11155f) {
                // A reading of -0.5 scales to -0.444225 and gives -0.332675; raw readings within
                // about 0.1256 of zero fall in the dead zone, and beyond about 1.2511 either way
                // the output is pinned.
                if (scaled >= -1.11155f) {
                    this.player.setScaleFactor(scaled + 0.11155f);
                }
                else if (scaled < -1.11155f) {
                    this.player.setScaleFactor(-1.0f);
                }
            }
            else {
                this.player.setScaleFactor(0.0f);
            }
        }
    }

	/**
	 * Setup runs once under the surfaceHolder monitor: screen metrics and centre, state 29, the
	 * singletons, then each singleton's initializer only if it reports not ready, so a later
	 * GameThread reuses screens an earlier one already loaded. Audio starts after the monitor is
	 * released, and the frame loop then runs until its shutdown path returns.
	 */
	@Override
	public final void run() {
        synchronized (this.surfaceHolder) {
            GameState.stage = 1;
            this.metrics = this.sheepView.getMetrics();
            GameState.setScreenHeight(this.metrics.heightPixels);
            GameState.setScreenWidth(this.metrics.widthPixels);
            // Halving by shift: an 800-pixel height gives a centre Y of 400, and an odd 801 also
            // gives 400.
            this.screenCenterY = this.metrics.heightPixels >> 1;
            this.screenCenterX = this.metrics.widthPixels >> 1;
            GameState.setCenterY(this.screenCenterY);
            GameState.setCenterX(this.screenCenterX);
            // The nested lock on the same monitor simply re-enters. State 29 is set before music
            // is fetched; setMode uses music only in states 2, 4, 30 and 31, so the still-null
            // field is not touched here.
            synchronized (this.surfaceHolder) {
                this.setMode(29);
            }
            this.splashScreen = SplashScreen.getInstance();
            this.difficultyMenu = DifficultyMenu.getInstance();
            this.levelManager = LevelManager.getInstance();
            this.music = BackgroundMusicPlayer.getInstance();
            this.typewriterPanels = TypewriterPanels.getInstance();
            this.glassPane = GlassPaneBackground.getInstance();
            this.backgroundLayer = BackgroundScene.getInstance();
            this.creatureManager = CreatureManager.getInstance();
            this.sceneController = SceneController.getInstance();
            this.spriteBuffer = SpriteBuffer.getInstance();
            this.scoreHud = ScoreHud.getInstance();
            this.gameScreen = GameScreen.getInstance();
            this.gaugeHud = GaugeHud.getInstance();
            this.labelCache = LabelCache.getInstance();
            this.frameClock = new RollingAverage();
            this.spriteEngine = SpriteEngine.getInstance();
            this.timerDisplay = TimerDisplay.getInstance();
            this.levelSelectScreen = LevelSelectScreen.getInstance();
            this.countByMenu = CountByMenu.getInstance();
            this.menuScreen = MenuScreen.getInstance();
            this.levelResultScreen = LevelResultScreen.getInstance();
            this.audioManager = SheepSoundPlayer.getInstance();
            this.instructionsScreen = InstructionsScreen.getInstance();
            this.schoolLevelMenu = SchoolLevelMenu.getInstance();
            if (!this.audioManager.isReady()) {
                SheepSoundPlayer.getInstance().init(this.context, this.surfaceHolder);
            }
            if (!this.splashScreen.isReady()) {
                this.splashScreen.initialize(this.context);
            }
            if (!this.difficultyMenu.isReady()) {
                this.difficultyMenu.init(this.context);
            }
            if (!this.typewriterPanels.isStarted()) {
                Typeface.createFromAsset(this.context.getAssets(), "fonts/sweetcandy.ttf");
                this.typewriterPanels.initialize(this.context);
            }
            if (!this.sceneController.isSurfaceReady()) {
                this.sceneController.setSurfaceHolder(this.surfaceHolder);
            }
            if (!this.scoreHud.isVisible()) {
                this.scoreHud.attach(this.context, this.surfaceHolder);
            }
            if (!this.gameScreen.isInitialized()) {
                this.gameScreen.initialize(this.context);
            }
            if (!this.gaugeHud.isInitialized()) {
                this.gaugeHud.initialize(this.context, this.surfaceHolder);
            }
            if (!this.glassPane.isInitialized()) {
                this.glassPane.init(this.context);
            }
            if (!this.labelCache.isLoaded()) {
                this.labelCache.load(this.context);
            }
            // Unlike the others, the sprite engine gets the holder on every run, without a
            // readiness check.
            this.spriteEngine.setSurfaceHolder(this.surfaceHolder);
            if (!this.timerDisplay.isReady()) {
                this.timerDisplay.init(this.context);
            }
            if (!this.backgroundLayer.hasContext()) {
                this.backgroundLayer.setContext(this.context);
            }
            if (!this.levelSelectScreen.isInitialized()) {
                this.levelSelectScreen.init(this.context);
            }
            if (!this.countByMenu.isReady()) {
                this.countByMenu.initialize(this.context);
            }
            if (!this.menuScreen.isInitialized()) {
                this.menuScreen.initialize(this.context);
            }
            if (!this.levelResultScreen.isInitialized()) {
                this.levelResultScreen.init(this.context);
            }
            if (!this.instructionsScreen.isInitialized()) {
                this.instructionsScreen.init(this.context);
            }
            if (!this.schoolLevelMenu.isReady()) {
                this.schoolLevelMenu.init(this.context);
            }
            if (!this.music.isLoaded()) {
                this.music.load(this.context, R.raw.background_music, this.surfaceHolder);
            }
            // If an earlier run already loaded a level, it is re-entered with display 302: sprite
            // 2000 becomes the player again, the banner positions are recomputed from the centre
            // as layoutViews does, and the layers get GameState.selectedLevel; otherwise
            // setupDisplay(302) prepares a fresh one.
            if (!LevelManager.initialized) {
                this.levelManager.setupDisplay(this.context, 302, this.surfaceHolder);
            }
            else {
                this.levelManager.resetStage();
                this.pendingSprite = this.creatureManager.findSprite(2000);
                this.player = (Player)this.pendingSprite;
                this.player.setListener(this);
                this.bannerWidth = this.levelManager.getWidth();
                this.bannerHeight = this.levelManager.getHeight();
                this.textHeight = this.levelManager.getBaseHeight();
                GameState.setBannerY(this.screenCenterY - this.bannerHeight * 0.5f);
                GameState.setBannerX(this.screenCenterX - this.bannerWidth * 0.5f);
                GameState.setCenterYValue(this.screenCenterY);
                GameState.setCenterXValue(this.screenCenterX);
                GameState.setBannerBaseY(this.screenCenterY - this.textHeight * 0.5f);
                this.levelManager.enterScene(this.context, this.surfaceHolder, 302);
                this.propagateState(GameState.selectedLevel);
            }
            // The splash image and both banners are created only once per instance, the banners at
            // text size 23.
            if (this.background == null) {
                this.background = this.splashScreen.getSplashImage();
            }
            if (this.pauseBanner == null) {
                this.pauseBanner = new AnimatedText(this.context, 23.0f);
            }
            if (this.messageBanner == null) {
                this.messageBanner = new AnimatedText(this.context, 23.0f);
            }
            // Acquired here and released only by the shutdown path below.
            this.wakeLock.acquire();
        }
        // Sound effects and music start outside the monitor, after all setup is done.
        this.audioManager.start();
        this.music.play();
        while (true) {
            // Keeps running while active or in a menu/transition state; otherwise shuts down
            if (!this.paused && GameThread.state != 3 && GameThread.state != 6 && GameThread.state != 25 && GameThread.state != 27 && GameThread.state != 28 && GameThread.state != 29 && GameThread.state != 20
                    && GameThread.state != 21 && GameThread.state != 16 && GameThread.state != 4 && GameThread.state != 3 && GameThread.state != 32 && GameThread.state != 33) {
                // Reached only when paused is false and state is none of 3, 4, 6, 16, 20, 21, 25,
                // 27, 28, 29, 32 and 33; for example state 2, 23 or 31 with paused false ends the
                // loop here. Music stops, Wi-Fi is restored if it was on, the wake lock and sensor
                // are released, and the screens and layers are reset or released.
                BackgroundMusicPlayer.getInstance().stop();
                if (this.wifiWasEnabled) {
                    ((WifiManager)this.context.getSystemService("wifi")).setWifiEnabled(true);
                }
                this.wakeLock.release();
                this.stopSensor();
                this.menuScreen.reset();
                this.levelSelectScreen.reset();
                this.countByMenu.reset();
                this.gameScreen.reset();
                this.instructionsScreen.reset();
                this.schoolLevelMenu.reset();
                this.spriteEngine.release();
                this.levelResultScreen.release();
                this.backgroundLayer.release();
                this.scoreHud.release();
                this.sceneController.release();
                this.gaugeHud.release();
                // Per-session choices go back to their defaults, so the next run starts with
                // difficulty 2, no help request and no menu choice made.
                this.helpRequested = false;
                this.difficulty = 2;
                GameState.difficulty = this.difficulty;
                if (this.player != null) {
                    this.player.setInputEnabled(false);
                }
                this.introDone = true;
                this.sceneController.setPaused(false);
                this.spriteEngine.setEnabled(false);
                this.spriteEngine.stop();
                GameState.menuChoiceMade = false;
                this.audioManager.stop();
                // Interrupts and joins the sound thread until a join completes without throwing;
                // an InterruptedException on this thread just repeats both calls.
                boolean joining = true;
                while (joining) {
                    try {
                        this.audioManager.getThread().interrupt();
                        this.audioManager.getThread().join();
                        joining = false;
                    }
                    catch (Exception ex) {
                    }
                }
                return;
            }
            Canvas c = null;
            try {
                // Locks the whole surface; the finally block posts it whatever happens during the
                // frame.
                c = this.surfaceHolder.lockCanvas(null);
                synchronized (this.surfaceHolder) {
                    // Rounding up to milliseconds: a nanoTime of 1,234,567,890 gives 1235. The
                    // delta from the previous frame is then smoothed by frameClock.
                    this.frameTime = (long)Math.ceil(System.nanoTime() * 1.0E-6);
                    this.frameDelta = this.frameTime - this.lastFrameTime;
                    this.lastFrameTime = this.frameTime;
                    if (GameThread.state != 4 && GameThread.state != 5 && GameThread.state != 1 && GameThread.state != 23) {
                        this.frameDelta = this.frameClock.addSample(this.frameDelta);
                    }
                    else {
                        this.frameDelta = this.frameClock.addSample(this.frameDelta);
                    }
                }
                // States 3 and 6 are handled in the last branch of this chain; every other state
                // is dispatched here.
                if (GameThread.state != 3 && GameThread.state != 6) {
                    if (GameThread.state == 27) {
                        // Once a level is confirmed, the level manager's variant is twice the
                        // selected level (level 2 gives variant 4), and the count-by menu, state
                        // 28, follows.
                        if (this.levelSelectScreen.isLevelConfirmed() && GameThread.state != 28) {
                            this.levelManager.setVariant(this.levelSelectScreen.getSelectedLevel() * 2);
                            synchronized (this.surfaceHolder) {
                                this.setMode(28);
                            }
                        }
                        // Menu frames pass false so the game layers stay still while the menu
                        // draws on the canvas and advances its own selection.
                        this.updateTimers(false);
                        this.levelSelectScreen.draw(c);
                        this.levelSelectScreen.updateSelection();
                    }
                    else if (GameThread.state == 32) {
                        // Acts on a confirmed choice once, guarded by GameState.menuChoiceMade:
                        // option 0 sets helpRequested, option 1 clears it. With assets not yet
                        // loaded (loadStep not 52) it applies the count-by mode and starts
                        // loading; otherwise it reuses the loaded level, refreshing the player and
                        // banner positions, and enters it with display 300.
                        if (this.instructionsScreen.isChoiceConfirmed() && !GameState.menuChoiceMade) {
                            if (this.instructionsScreen.getSelected() == 0) {
                                this.helpRequested = true;
                            }
                            else if (this.instructionsScreen.getSelected() == 1) {
                                this.helpRequested = false;
                            }
                            GameState.menuChoiceMade = true;
                            if (GameThread.state != 6 && GameState.loadStep != 52) {
                                this.levelManager.applyMode(this.countByMenu.getSelectedIndex());
                                this.startLoading();
                            }
                            else if (GameThread.state != 20) {
                                if (GameState.loadStep == 52) {
                                    this.pendingSprite = this.creatureManager.findSprite(2000);
                                    this.player = (Player)this.pendingSprite;
                                    this.player.setListener(this);
                                    this.bannerWidth = this.levelManager.getWidth();
                                    this.bannerHeight = this.levelManager.getHeight();
                                    this.textHeight = this.levelManager.getBaseHeight();
                                    GameState.setBannerY(this.screenCenterY - this.bannerHeight * 0.5f);
                                    GameState.setBannerX(this.screenCenterX - this.bannerWidth * 0.5f);
                                    GameState.setCenterYValue(this.screenCenterY);
                                    GameState.setCenterXValue(this.screenCenterX);
                                    GameState.setBannerBaseY(this.screenCenterY - this.textHeight * 0.5f);
                                }
                                this.levelManager.applyMode(this.countByMenu.getSelectedIndex());
                                this.levelManager.enterScene(this.context, this.surfaceHolder, 300);
                                this.enterPlay();
                            }
                        }
                        this.updateTimers(false);
                        this.instructionsScreen.draw(c);
                        this.instructionsScreen.updateSelection();
                    }
                    else if (GameThread.state == 28) {
                        // On the first pass menuChoiceMade is false, so the instructions screen
                        // (state 32) comes next; once a choice is made, later passes through state
                        // 28 skip it and go straight to the loaded level, as state 32's second
                        // branch does.
                        if (this.countByMenu.isFinished()) {
                            if (!GameState.menuChoiceMade) {
                                if (GameThread.state != 32) {
                                    synchronized (this.surfaceHolder) {
                                        this.setMode(32);
                                    }
                                }
                            }
                            else if (GameThread.state != 20) {
                                if (GameState.loadStep == 52) {
                                    this.pendingSprite = this.creatureManager.findSprite(2000);
                                    this.player = (Player)this.pendingSprite;
                                    this.player.setListener(this);
                                    this.bannerWidth = this.levelManager.getWidth();
                                    this.bannerHeight = this.levelManager.getHeight();
                                    this.textHeight = this.levelManager.getBaseHeight();
                                    GameState.setBannerY(this.screenCenterY - this.bannerHeight * 0.5f);
                                    GameState.setBannerX(this.screenCenterX - this.bannerWidth * 0.5f);
                                    GameState.setCenterYValue(this.screenCenterY);
                                    GameState.setCenterXValue(this.screenCenterX);
                                    GameState.setBannerBaseY(this.screenCenterY - this.textHeight * 0.5f);
                                }
                                this.levelManager.applyMode(this.countByMenu.getSelectedIndex());
                                this.levelManager.enterScene(this.context, this.surfaceHolder, 300);
                                this.enterPlay();
                            }
                        }
                        this.updateTimers(false);
                        this.countByMenu.draw(c);
                        this.countByMenu.updateSelection();
                    }
                    else if (GameThread.state == 20) {
                        this.updateTimers(false);
                        this.gameScreen.draw(c);
                        // When gameplayState is 1 the screen gets the pending key values;
                        // otherwise update returning true ends this screen, and nextScene 21 with
                        // showBanner starts the banner transition that restarts the level in state
                        // 4.
                        if (GameState.gameplayState == 1) {
                            this.gameScreen.onKey(this.frameDelta, GameThread.pendingFlag, GameThread.pendingValue);
                        }
                        else if (this.gameScreen.update(this.frameDelta)) {
                            this.nextScene = 21;
                            this.showBanner();
                        }
                    }
                    else if (GameThread.state == 23) {
                        if (this.countdownFlag == GameThread.flagOn) {
                            // The first countdown frame freezes the scene controller, loads its
                            // character buffer and resets the timer digits to 70% of the sheep
                            // count rounded down: 10 sheep give 7, and 3 sheep give 2.
                            if (!this.sceneController.isPaused()) {
                                this.messageBanner.setTextSize(42.0f);
                                this.sceneController.setPaused(true);
                                this.sceneController.loadCharBuffer();
                                this.timerDisplay.getDigits().reset((int)FloatMath.floor(GameState.sheepCount * 0.7f));
                            }
                            this.drawFrame(c, false);
                            // The first frame's delta becomes both baseline and running total, so
                            // elapsed starts at 0 and grows by each later frame's delta. With
                            // steady 50 ms frames READY! shows while elapsed runs 0 to 650, EAT!
                            // from 700 to 1350, and at 1400 nothing is drawn and the flag turns
                            // off, so the timed phase starts next frame.
                            if (this.stateStart == 0L) {
                                this.stateStart = this.frameDelta;
                                this.fadeStartA = this.stateStart;
                            }
                            final long elapsed = this.fadeStartA - this.stateStart;
                            if (elapsed < 700L) {
                                // Levels 0, 1, 9 and 10 get the rgb(66, 22, 99) text; every other
                                // level gets white, -1 as an ARGB int.
                                if (this.levelIndex != 0 && this.levelIndex != 1 && this.levelIndex != 9 && this.levelIndex != 10) {
                                    this.messageBanner.setColor(-1);
                                }
                                else {
                                    this.messageBanner.setColor(Color.rgb(66, 22, 99));
                                }
                                this.messageBanner.setText(GameThread.readyText);
                                // Vertical middle of the canvas; centerText then centres the
                                // banner and returns the one kept in the field.
                                this.messageBanner.y = GameState.canvasHeight >> 1;
                                this.messageBanner = GameState.centerText(this.messageBanner);
                                this.messageBanner.draw(c);
                            }
                            else if (elapsed < 1400L) {
                                if (this.levelIndex != 0 && this.levelIndex != 1 && this.levelIndex != 9 && this.levelIndex != 10) {
                                    this.messageBanner.setColor(-1);
                                }
                                else {
                                    this.messageBanner.setColor(Color.rgb(66, 22, 99));
                                }
                                this.messageBanner.setText(GameThread.eatText);
                                this.messageBanner.y = GameState.canvasHeight >> 1;
                                this.messageBanner = GameState.centerText(this.messageBanner);
                                this.messageBanner.draw(c);
                            }
                            if (elapsed >= 1400L) {
                                this.stateStart = 0L;
                                this.countdownFlag = GameThread.flagOff;
                            }
                            this.fadeStartA += this.frameDelta;
                        }
                        else {
                            // Until the timer expires, the player and sheep counter are switched
                            // on, and the counter is filled with the sheep count if it is empty.
                            // Once the intro is done, negative player energy ends feeding: the
                            // sheep earned (the bonus meter) are spent, in GameState and in the
                            // player, which keeps its gauge and count, and state 24 is set.
                            if (!this.introDone) {
                                if (!this.player.isInputEnabled()) {
                                    this.player.setInputEnabled(true);
                                    this.spriteEngine.setEnabled(true);
                                }
                                if (this.spriteEngine.getRemaining() == 0) {
                                    this.spriteEngine.setActiveCount(GameState.sheepCount);
                                    this.spriteEngine.start();
                                }
                                if (this.timerDisplay.getDigits().tick()) {
                                    this.introDone = true;
                                }
                            }
                            else if (this.player.energy < 0.0f) {
                                GameState.sheepCount = 0;
                                this.player.resetBonus();
                                this.spriteEngine.stop();
                                this.messageBanner.setTextSize(23.0f);
                                this.setMode(24);
                            }
                            // Unlike the countdown, this phase advances the layers every frame.
                            this.drawFrame(c, true);
                        }
                    }
                    else if (GameThread.state == 24) {
                        // State 24 lasts one frame: it freezes input and sprites, unpauses the
                        // scene controller and drops to state 4 through setState, so no handler
                        // messages are posted, then draws with an update.
                        this.player.setInputEnabled(false);
                        this.sceneController.setPaused(false);
                        this.spriteEngine.setEnabled(false);
                        this.setState(4);
                        this.drawFrame(c, true);
                    }
                    else if (GameThread.state == 16) {
                        this.updateTimers(false);
                        // nextScene picks the transition: 20 runs the glass-pane transition with
                        // 250 and then enters play; 21 and 26 run a banner transition, mode 1 and
                        // 0, before restarting the level; 23 switches at once; any other value
                        // leaves state 16 as it is.
                        switch (this.nextScene) {
                            case 20:
                                this.phase = 3;
                                if (GameState.drawTransition(c, this.phase, this.frameDelta, 250, this.glassPane)) {
                                    this.enterPlay();
                                }
                                break;
                            case 21:
                                if (GameState.drawBannerTransition(c, 1, this.frameDelta, this.pauseBanner, this.background)) {
                                    // nextStep 71 lets the coming subState-72 transition continue
                                    // into the countdown; restartLevel then sees state 21 and only
                                    // marks done.
                                    this.setMode(this.nextScene);
                                    this.nextStep = 71;
                                    this.resetCounters();
                                    this.restartLevel();
                                }
                                break;
                            case 23:
                                synchronized (this.surfaceHolder) {
                                    this.setMode(23);
                                }
                                break;
                            case 26:
                                if (GameState.drawBannerTransition(c, 0, this.frameDelta, this.pauseBanner, this.background)) {
                                    // Retry path from the result screen: the level is re-entered
                                    // with display 300 before the same restart steps as case 21.
                                    this.levelManager.enterScene(this.context, this.surfaceHolder, 300);
                                    this.phase = 3;
                                    this.nextStep = 71;
                                    this.setMode(this.nextScene);
                                    this.resetCounters();
                                    this.restartLevel();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    else if (GameThread.state == 4) {
                        // Out of lives leads to state 1, and reaching the goal while alive leads
                        // to state 5. Neither happens while the score HUD reports busy, nor at
                        // the level transition (subState 72), whose own goal branch below moves on.
                        if (this.subState != 72 && !GameState.isAlive() && !this.scoreHud.isAnimating()) {
                            this.spriteEngine.stop();
                            this.setMode(1);
                        }
                        else if (this.subState != 72 && GameState.isAlive() && GameState.isGoalReached() && !this.scoreHud.isAnimating()) {
                            this.spriteEngine.stop();
                            this.setMode(5);
                        }
                        // subState 71 shows READY! while elapsed is under 500 and BEGIN! until
                        // 1000, then play (subState 70) begins; this countdown is shorter than
                        // state 23's 1400 and centres on getViewHeight rather than canvasHeight.
                        if (this.subState == 71) {
                            this.drawFrame(c, false);
                            if (this.stateStart == 0L) {
                                this.stateStart = this.frameDelta;
                                this.fadeStartB = this.stateStart;
                            }
                            final long elapsed = this.fadeStartB - this.stateStart;
                            if (elapsed < 500L) {
                                if (this.levelIndex != 0 && this.levelIndex != 1 && this.levelIndex != 9 && this.levelIndex != 10) {
                                    this.messageBanner.setColor(-1);
                                }
                                else {
                                    this.messageBanner.setColor(Color.rgb(66, 22, 99));
                                }
                                this.messageBanner.setText(GameThread.readyText);
                                this.messageBanner.y = GameState.getViewHeight() >> 1;
                                this.messageBanner = GameState.centerText(this.messageBanner);
                                this.messageBanner.draw(c);
                            }
                            else if (elapsed < 1000L) {
                                if (this.levelIndex != 0 && this.levelIndex != 1 && this.levelIndex != 9 && this.levelIndex != 10) {
                                    this.messageBanner.setColor(-1);
                                }
                                else {
                                    this.messageBanner.setColor(Color.rgb(66, 22, 99));
                                }
                                this.messageBanner.setText(GameThread.beginText);
                                this.messageBanner.y = GameState.getViewHeight() >> 1;
                                this.messageBanner = GameState.centerText(this.messageBanner);
                                this.messageBanner.draw(c);
                            }
                            if (elapsed >= 1000L) {
                                this.stateStart = 0L;
                                this.subState = 70;
                            }
                            this.fadeStartB += this.frameDelta;
                        }
                        else if (this.subState == 70) {
                            // Normal play advances every layer; when the sprite engine reports
                            // done, the countdown flag is set and state 23 is entered through
                            // setState, with no handler messages, so its READY/EAT countdown runs
                            // from the next frame.
                            this.drawFrame(c, true);
                            if (this.spriteEngine.isDone()) {
                                this.countdownFlag = GameThread.flagOn;
                                this.setState(23);
                            }
                            else if (this.helpRequested) {
                                // A pending help request is sent once as message 32 to the view's
                                // handler and then cleared.
                                this.helpRequested = false;
                                final Handler handler = this.sheepView.getMessageHandler();
                                final Message obtainMessage = handler.obtainMessage();
                                obtainMessage.what = 32;
                                handler.sendMessage(obtainMessage);
                            }
                        }
                        else if (this.subState == 72) {
                            // Goal reached during the transition: an even level index such as 4
                            // advances to the next level and enters play, an odd one such as 5
                            // resets the menus and returns to the level select. Either way the
                            // frozen frame and the transition are still drawn this frame.
                            if (GameState.isGoalReached()) {
                                if (this.levelIndex % 2 == 0) {
                                    this.levelManager.advanceLevel();
                                    this.levelManager.enterScene(this.context, this.surfaceHolder, 300);
                                    this.enterPlay();
                                }
                                else if (this.levelIndex % 2 == 1) {
                                    this.levelSelectScreen.reset();
                                    this.menuScreen.reset();
                                    this.instructionsScreen.reset();
                                    this.countByMenu.reset();
                                    this.enterMenu();
                                }
                            }
                            this.drawFrame(c, false);
                            // When the transition reports done and nextStep is 71, the countdown
                            // baseline is cleared and subState 71 starts.
                            if (GameState.drawTransition(c, this.phase, this.frameDelta, 250, this.glassPane) && this.nextStep == 71) {
                                this.stateStart = 0L;
                                this.subState = 71;
                            }
                        }
                    }
                    else if (GameThread.state != 1 && GameThread.state != 5) {
                        // States 2, 30 and 31 during play only repaint the frozen scene in the
                        // else below; other states reaching here run their menu.
                        if (GameThread.state != 2 && GameThread.state != 30 && GameThread.state != 31 || this.subState != 70) {
                            if (GameThread.state == 25) {
                                // Loading starts only when the difficulty menu is finished and
                                // neither GameState.assetsLoaded nor LevelManager.initialized is
                                // set, so an already loaded level is not loaded again.
                                if (this.difficultyMenu.isFinished() && !GameState.assetsLoaded && GameThread.state != 6 && !LevelManager.initialized) {
                                    this.startLoading();
                                }
                                this.updateTimers(false);
                                this.difficultyMenu.draw(c);
                                this.difficultyMenu.update();
                            }
                            else if (GameThread.state == 29) {
                                if (this.menuScreen.isStartRequested() && GameThread.state != 33) {
                                    synchronized (this.surfaceHolder) {
                                        // Reset Profile clears the saved progress and stays on the menu.
                                        if (this.menuScreen.getSelectedIndex() == 1) {
                                            // clear().commit() synchronously removes every key in
                                            // that preferences file before the menu is reset.
                                            this.context.getSharedPreferences(PrefKeys.PREFS_NAME.toString(), Context.MODE_PRIVATE).edit().clear().commit();
                                            this.menuScreen.reset();
                                        }
                                        else {
                                            // Any other menu index moves on to the school level
                                            // menu, state 33.
                                            this.setMode(33);
                                        }
                                    }
                                }
                                this.updateTimers(false);
                                this.menuScreen.draw(c);
                                this.menuScreen.updateSelection();
                            }
                            else if (GameThread.state == 33) {
                                if (this.schoolLevelMenu.isLevelChosen()) {
                                    // Selections 0, 1 and 2 set the same difficulty in this field
                                    // and in GameState; any other value keeps the current
                                    // difficulty. The level select (27) follows whatever was
                                    // chosen.
                                    if (this.schoolLevelMenu.getSelectedLevel() == 0) {
                                        this.difficulty = 0;
                                        GameState.difficulty = this.difficulty;
                                    }
                                    else if (this.schoolLevelMenu.getSelectedLevel() == 1) {
                                        this.difficulty = 1;
                                        GameState.difficulty = this.difficulty;
                                    }
                                    else if (this.schoolLevelMenu.getSelectedLevel() == 2) {
                                        this.difficulty = 2;
                                        GameState.difficulty = this.difficulty;
                                    }
                                    if (GameThread.state != 27) {
                                        this.enterMenu();
                                    }
                                }
                                this.updateTimers(false);
                                this.schoolLevelMenu.draw(c);
                                this.schoolLevelMenu.update();
                            }
                        }
                        else {
                            this.drawFrame(c, false);
                        }
                    }
                    else {
                        // States 1 and 5 end a level: the result screen is shown once, the scene
                        // keeps advancing behind it, and each frame checks for a choice.
                        if (!this.levelResultScreen.isVisible()) {
                            this.levelResultScreen.showResult();
                            this.levelResultScreen.show();
                        }
                        if (this.levelResultScreen.isChoiceMade()) {
                            // Option 0 retries: GameState's stats, timers, counters, flags, bonus
                            // and history are cleared, and nextScene 26 with showBanner re-enters
                            // the level through the banner transition.
                            if (this.levelResultScreen.getSelectedIndex() == 0) {
                                GameState.resetStats();
                                GameState.resetTimers();
                                GameState.resetCounters();
                                GameState.resetFlags();
                                GameState.resetBonus();
                                GameState.resetHistory();
                                this.nextScene = 26;
                                this.showBanner();
                                this.levelResultScreen.hide();
                                this.levelResultScreen.clearSelection();
                            }
                            else if (this.levelResultScreen.getSelectedIndex() == 1) {
                                // Option 1 leaves: the menus are reset, subState 72 is set so the
                                // next level begins with its transition, the level select (27)
                                // opens and display 302 is prepared.
                                this.levelSelectScreen.reset();
                                this.countByMenu.reset();
                                this.instructionsScreen.reset();
                                this.schoolLevelMenu.reset();
                                this.subState = 72;
                                this.enterMenu();
                                this.levelResultScreen.hide();
                                this.levelResultScreen.clearSelection();
                                this.levelManager.setupDisplay(this.context, 302, this.surfaceHolder);
                            }
                        }
                        this.drawFrame(c, true);
                    }
                }
                else {
                    this.updateTimers(false);
                    // State 3 clears leftover banner text, starts the splash once and animates its
                    // blink each frame.
                    if (GameThread.state == 3) {
                        if (this.messageBanner.getTextWidth() > 0.0f) {
                            this.messageBanner.setText(GameThread.emptyText);
                        }
                        if (!this.splashScreen.isStarted()) {
                            this.splashScreen.start();
                        }
                        this.splashScreen.updateBlink();
                    }
                    else if (GameThread.state == 6) {
                        // Once loadStep is 52 and no player is held yet, sprite 2000 becomes the
                        // player, banner positions are computed from the centre, display 300 is
                        // prepared and play begins; until then only the splash is drawn.
                        if (this.player == null && GameState.loadStep == 52) {
                            this.pendingSprite = this.creatureManager.findSprite(2000);
                            this.player = (Player)this.pendingSprite;
                            this.player.setListener(this);
                            this.bannerWidth = this.levelManager.getWidth();
                            this.bannerHeight = this.levelManager.getHeight();
                            this.textHeight = this.levelManager.getBaseHeight();
                            GameState.setBannerY(this.screenCenterY - this.bannerHeight * 0.5f);
                            GameState.setBannerX(this.screenCenterX - this.bannerWidth * 0.5f);
                            GameState.setCenterYValue(this.screenCenterY);
                            GameState.setCenterXValue(this.screenCenterX);
                            GameState.setBannerBaseY(this.screenCenterY - this.textHeight * 0.5f);
                            this.levelManager.setupDisplay(this.context, 300, this.surfaceHolder);
                            this.enterPlay();
                        }
                        this.splashScreen.draw(c);
                    }
                }
                // Both shared locks are notified after every frame, whatever the state.
                synchronized (GameThread.drawLock) {
                    GameThread.drawLock.notifyAll();
                }
                synchronized (GameThread.updateLock) {
                    GameThread.updateLock.notifyAll();
                }
                try {
                    // Pacing: states 4, 5, 1 and 23 pad each frame to at least 50 ms, every other
                    // state to 28 ms. The check uses the smoothed delta from the frame's start: a
                    // menu frameDelta of 20 sleeps 8 ms, a play frameDelta of 30 sleeps 20, and
                    // larger values are not padded.
                    if (GameThread.state != 4 && GameThread.state != 5 && GameThread.state != 1 && GameThread.state != 23) {
                        if (this.frameDelta < 28L) {
                            final long wait = 28L - this.frameDelta;
                            this.frameDelta += wait;
                            Thread.sleep(wait);
                        }
                    }
                    else if (this.frameDelta < 50L) {
                        final long wait = 50L - this.frameDelta;
                        this.frameDelta += wait;
                        Thread.sleep(wait);
                    }
                    // Threads waiting on the surfaceHolder monitor are woken once per frame after
                    // the sleep; an exception from the sleep or notify is swallowed, so
                    // interrupting this thread does not stop the loop.
                    synchronized (this.surfaceHolder) {
                        this.surfaceHolder.notifyAll();
                    }
                }
                catch (Exception ex) {
                }
            }
            finally {
                // Posting the canvas in finally keeps the surface from staying locked when a frame
                // throws; a null canvas from lockCanvas is not posted.
                if (c != null) {
                    this.surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
