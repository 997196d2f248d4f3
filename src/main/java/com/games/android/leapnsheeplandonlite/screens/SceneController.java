package com.games.android.leapnsheeplandonlite.screens;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.GameThread;
import com.games.android.leapnsheeplandonlite.graphics.DigitRenderer;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;
import com.games.android.leapnsheeplandonlite.graphics.SquishySprite;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

/**
 * Singleton controller that updates sprite animation state for the scene
 * and holds the {@link DigitRenderer} layers used for drawing it.
 */
public final class SceneController {
	/** A share thread instance of this controller */
	private static volatile SceneController instance = null;
	
	/** The {@link android.view.SurfaceHolder} backing the canvas used with this controller */
	private SurfaceHolder surfaceHolder;
	/** The engine whose state is checked when updating sprites */
	private SpriteEngine engine;
	
	/** The first renderer layer */
	private DigitRenderer background;
	/** The second renderer layer */
	private DigitRenderer foreground;
	/** The third renderer layer */
	private DigitRenderer overlay;
	/** The fourth renderer layer */
	private DigitRenderer popup;
	/** The fifth renderer layer */
	private DigitRenderer hud;
	/** A general-purpose char buffer */
	private char []charBuffer;
	
	/** The {@link Selectable} game asset being targeted */
	private Selectable target;
	/** The character player used in the game */
	private Player targetSprite;
	/** The current index of the animation frame sequence */
	private int frameIndex;
	/** A boolean latch for indicating that the render canvas is ready for drawing */
	private boolean surfaceReady;
	/** A boolean flag signaling the game is paused */
	private boolean paused;
	
	/**
	 * Constructor does minimal work since the class is a singleton accessible through
	 * {@link #getInstance()}
	 */
	private SceneController() {
		surfaceHolder = null;
		engine = SpriteEngine.getInstance();
		target = null;
		targetSprite = null;
		paused = false;
		charBuffer = new char[5];
	}
	
	/**
	 * Returns a reference to the singleton instance 
	 * of this object encapsulating the state of a scene
	 * @return Returns a reference to {@link #instance}
	 */
	public static SceneController getInstance() {
		if(instance == null) {
			synchronized(SceneController.class) {
				if(instance == null) {
					instance = new SceneController();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Draws the renderer attached to the given sprite
	 * 
	 * @param canvas The {@link android.graphics.Canvas} to render over
	 * @param sprite The {@link Selectable} to be rendered; must be a {@link SquishySprite}
	 */
	public static void drawSprite(Canvas canvas, Selectable sprite) {
		((SquishySprite)(sprite)).getRenderer().draw(canvas);
	}
	
	/**
	 * Repositions the renderer of the specified sprite relative to the sprite
	 * 
	 * @param sprite The {@link SquishySprite} to be reset
	 */
	public static void resetSprite(final SquishySprite sprite) {
		if(sprite.getRenderer() != null) {
			sprite.getRenderer().setY(sprite.y + (sprite.getHeight() / 5.0f));
			sprite.getRenderer().velocityY = 0.0f;
		}
	}
	
	/**
	 * Sets the frame index that this controller uses
	 * when checking an animation against the engine state
	 * 
	 * @param frameIndex The frame id
	 */
	public final void setFrameIndex(final int frameIndex) {
		this.frameIndex = frameIndex;
	}
	
	/**
	 * Updates the animation state of a sprite for the current frame
	 * 
	 * @param time The time of the current frame
	 * @param sprite The {@link Sprite} to update; must be a {@link SquishySprite}
	 */
	public final void updateSprite(final long time, final Sprite sprite) {
		int lastFrame;
		int frame;
		
		// The target is resolved on first use; findSprite(2000) must return a Player, or the cast
		// fails.
		if(targetSprite == null) {
			target = CreatureManager.getInstance().findSprite(2000);
			targetSprite = (Player)target;
			// The frame index starts at the target's bonus limit, the same value resetAnimations
			// restores.
			frameIndex = targetSprite.getBonusLimit();
		}
		// Runs for every sprite before the pause handling below, so paused sprites are still
		// triggered.
		SquishySprite.onTrigger((SquishySprite)sprite, targetSprite, GameThread.state);
		final SquishySprite squishy = (SquishySprite)sprite;
		if(squishy.getSpecialAnim() != null) {
			// The lock flag makes each pause or resume redraw happen only once per transition, not
			// every frame.
			if(paused) {
				if(!squishy.isLocked()) {
					squishy.drawFrame(squishy.getType(), squishy.x, squishy.getWidth());
					squishy.setLocked(true);
				}
			} else {
				if(squishy.isLocked()) {
					squishy.drawFrameAt(squishy.getType(), 
					squishy.getFrameIds()[squishy.getFrameIndex() - 1], squishy.x, Math.round(squishy.getWidth()));
					squishy.setLocked(false);
				}
			}
		}
		lastFrame = squishy.getFrameIndex();
		// Same 1-based lookup as above, and it applies even when the special animation is null.
		frame = squishy.getFrameIds()[lastFrame - 1];
		// When the engine has nothing remaining, a sprite whose current frame matches the target
		// index switches to the alt animation and fades.
		if(engine.getRemaining() == 0) {
			if(frame == frameIndex) {
				if(!squishy.isUseAlt()) {
					squishy.setUseAlt(true);
				}
				if(!squishy.isDone()) {
					squishy.setDone(true);
				}
				squishy.updateAlpha(time);
			} else {
                if(squishy.isUseAlt()) {
                    if(!squishy.isTagged()) {
                        squishy.setTagged(true);
                        // The alt drawable is restored to full opacity only the first time it is
                        // tagged.
                        squishy.getAltAnim().getCurrentDrawable().setAlpha(255);
                    }
					squishy.setDone(false);
					squishy.setUseAlt(false);
					// Leaving the alt state re-enables the engine.
					engine.setEnabled(true);
				}
            }
		} else {
			if(squishy.isDone()) {
				squishy.setDone(false);
				squishy.setTagged(true);
			}
			if(squishy.isUseAlt()) {
				squishy.setTagged(true);
				squishy.setUseAlt(false);
			}
			// The next target is the tenth number of the count from the sequence key on. For
			// example, counting by 2 (stage 1) from key 22 with a bonus limit of 20 gives
			// 22 + (20 - 2) = 40.
			final int nextTarget = targetSprite.getSequenceKey() + (targetSprite.getBonusLimit() -
             (GameState.getStage() + 1));
			if(frameIndex != nextTarget) {
				frameIndex = nextTarget;
			}
		}
	}
	
	/**
	 * Sets the {@link #surfaceHolder}
	 * @param surfaceHolder Target {@link android.view.SurfaceHolder} instance.
	 */
	public final void setSurfaceHolder(final SurfaceHolder surfaceHolder) {
		// Marks the surface ready as soon as a holder is set, even if that holder is null.
		surfaceReady = true;
		this.surfaceHolder = surfaceHolder;
	}
	
	/**
	 * Setter method to assign a specific asset list to the {@link #background}
	 * @param assets Specific {@link DigitRenderer} instance
	 */
	public final void setBackground(final DigitRenderer assets) {
		this.background = assets;
	}
	
	/**
	 * Setter method to assign a specific asset list to the {@link #foreground}
	 * @param assets Specific {@link DigitRenderer} instance
	 */
	public final void setForeground(final DigitRenderer assets) {
		this.foreground = assets;
	}

	/**
	 * Setter method to assign a specific asset list to the {@link #overlay}
	 * @param assets Specific {@link DigitRenderer} instance
	 */
	public final void setOverlay(final DigitRenderer assets) {
		this.overlay = assets;
	}

	/**
	 * Setter method to assign a specific asset list to the {@link #popup}
	 * @param assets Specific {@link DigitRenderer} instance
	 */
	public final void setPopup(final DigitRenderer assets) {
		this.popup = assets;
	}

	/**
	 * Setter method to assign a specific asset list to the {@link #hud}
	 * @param assets Specific {@link DigitRenderer} instance
	 */
	public final void setHud(final DigitRenderer assets) {
		this.hud = assets;
	}
	
	/**
	 * Setter method for the pause flag
	 * 
	 * @param paused The value to set the internal 
	 * field {@link #paused} to
	 */
	public final void setPaused(final boolean paused) {
		this.paused = paused;
	}
	
	/**
	 * Getter method which returns the value of {@link #surfaceReady}
	 * 
	 * @return Returns the value of {@link #surfaceReady}
	 */
	public final boolean isSurfaceReady() {
		return surfaceReady;
	}
	
	/**
	 * Passes the given id on to {@link DigitRenderer#selectDigitSet(int)}
	 * @param digitSetIndex The id to pass on
	 */
	public static void selectDigitSet(final int digitSetIndex) {
		DigitRenderer.selectDigitSet(digitSetIndex);
	}
	
	/**
	 * Returns the value of the {@link #paused} flag
	 * 
	 * @return The current value of the pause flag
	 */
	public final boolean isPaused() {
		return paused;
	}
	
	/**
	 * Clears the pause flag, restores the frame index and resets
	 * each assigned {@link DigitRenderer} layer.
	 * <p>
	 * This invokes the {@link DigitRenderer#refreshCache()} method
	 * before each layer is reset.
	 * </p> 
	 */
	public final void resetAnimations() {
		// Resuming also restores the frame index, but only after a target has been resolved.
		paused = false;
		if(targetSprite != null)
			frameIndex = targetSprite.getBonusLimit();
		if(background != null) {
			// The cache is refreshed before each layer is shown, not once for all layers.
			DigitRenderer.refreshCache();
			// Each layer gets its own symbol id from 100 to 104.
			background.showSymbol(100, 0, -1.0f, -1.0f);
		}
		if(foreground != null) {
			DigitRenderer.refreshCache();
			foreground.showSymbol(101, 0, -1.0f, -1.0f);
		}
		if(overlay != null) {
			DigitRenderer.refreshCache();
			overlay.showSymbol(102, 0, -1.0f, -1.0f);
		}
		if(popup != null) {
			DigitRenderer.refreshCache();
			popup.showSymbol(103, 0, -1.0f, -1.0f);
		}
		if(hud != null) {
			DigitRenderer.refreshCache();
			hud.showSymbol(104, 0, -1.0f, -1.0f);
		}
	}
	
	/**
	 * Getter method which returns the value of {@link #charBuffer}
	 * 
	 * @return Returns an array of chars
	 */
	public final char[] getCharBuffer() {
		return charBuffer;
	}
	
	/**
	 * Updates the {@link #charBuffer} by setting it to the value of {@link
	 * LevelConstants#CHAR_BUFFER}
	 * 
	 * @see LevelConstants#CHAR_BUFFER
	 */
	public final void loadCharBuffer() {
		// Shares the constant array rather than copying it, so writes through getCharBuffer affect
		// LevelConstants.CHAR_BUFFER.
		this.charBuffer = LevelConstants.CHAR_BUFFER;
	}
	
	/**
	 * Tears the controller down when the game stops: drops the {@link #surfaceHolder} and
	 * clears {@link #surfaceReady}, so the next run sets its own holder, drops the target
	 * references, so the player (id 2000) is looked up again, and clears {@link #paused}.
	 * The {@link DigitRenderer} layers are kept: they are set only when
	 * {@link LevelManager#initLevel} loads, and a later run re-enters the loaded level.
	 */
	public final void release() {
		surfaceHolder = null;
		surfaceReady = false;
		target = null;
		targetSprite = null;
		paused = false;
	}
	
	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
}
