package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;
import com.games.android.leapnsheeplandonlite.graphics.SpriteGroup;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

/**
 * Background scene class
 */
public final class BackgroundScene {

	/** Index of the current background. */
	public int frameIndex = 0;

	/** Current scene being displayed. */
	private SpriteGroup scene = null;

	/** Scene layers. */
	private SpriteGroup[] layers = new SpriteGroup[3];

	/** Alpha of the overlay sprites. */
	private int alpha = 0;

	/** Creature looked up for the player. */
	private Selectable playerSprite = null;

	/** Player sprite. */
	private Player player = null;

	/** Instance. */
	private static volatile BackgroundScene instance = null;

	/** Display context. */
	private Context context = null;

	/** Background animations. */
	private Animation[] frames = new Animation[5];

	/** Parallax sprites. */
	private Sprite[] sprites = new Sprite[5];

	/** Parallax sprites. */
	private Sprite[][] midLayers = new Sprite[5][];

	/** Parallax sprites. */
	private Sprite[][] topLayers = new Sprite[5][];

	/** Sprite index. */
	private int index = 0;

	/** Screen resolution. */
	private int screenWidth = GameState.getScreenWidth();
	private int screenHeight = GameState.getScreenHeight();

	/** Whether a context has been set. */
	private boolean hasContext;

	/** Player motion of the current and previous update. */
	private float velocityY = 0.0f;
	private float velocityX = 0.0f;
	private float targetY = 0.0f;
	private float targetX = 0.0f;
	private float prevTargetX = 0.0f;
	private float prevTargetY = 0.0f;

	/** Signals player at edge of screen.  Used in alpha calculation. */
	private boolean edgeReached = false;

	/** Whether the overlay alpha has already been stepped. */
	private boolean alphaStepped = false;

	/** Create empty BackgroundScene object. */
	private BackgroundScene() {
		// Only the index is read here; nothing is loaded until reset or loadBackground runs.
		frameIndex = GameState.getFrameIndex();
	}

	/**
	 * Get singleton instance.
	 *
	 * @return singleton instance.
	 */
	public static BackgroundScene getInstance() {
		// Double-checked locking; the volatile field makes the constructed instance visible to
		// other threads.
		if (instance == null) {
			synchronized (BackgroundScene.class) {
				if (instance == null) {
					instance = new BackgroundScene();
				}
			}
		}
		return instance;
	}

	/**
	 * Create parallax sprites at half the given positions.
	 *
	 * @param positions sprite positions.
	 * @param frameIds drawable ids per sprite; when empty the given drawable is used for all.
	 * @param drawable drawable used when no ids are given.
	 * @param options bitmap options.
	 * @param alpha sprite alpha.
	 * @param context context.
	 * @return created sprites.
	 */
	private static Sprite[] createSprites(float[][] positions, int[] frameIds, Drawable drawable,
			BitmapFactory.Options options, int alpha, Context context) {
		// An empty positions array yields an empty layer, and the update loops then do nothing for
		// it.
		Sprite[] sprites = new Sprite[positions.length];
		int length = sprites.length;
		Drawable current = drawable;
		for (int i = 0; i < length; i++) {
			Animation animation = new Animation(1);
			// A non-empty frameIds must have at least as many entries as positions. When it is
			// null or empty, every sprite shares the one Drawable passed in, so alpha set on one
			// applies to all.
			if (frameIds != null && frameIds.length > 0) {
				current = DrawableFactory.loadResourceWithAlpha(frameIds[i], options, alpha, context);
			}
			animation.addFrame(current, 1L);
			Sprite sprite = new Sprite(animation);
			// Positions are stored at double scale: (640, 300) places a sprite at (320, 150).
			sprite.setX(positions[i][0] * 0.5f);
			sprite.setY(positions[i][1] * 0.5f);
			sprites[i] = sprite;
		}
		return sprites;
	}

	/**
	 * Load the background selected by index.
	 *
	 * @param frameIndex background index; other values load nothing.
	 */
	public final void loadBackground(final int frameIndex) {

		BitmapFactory.Options options;
		Drawable scenery;
		Animation background;
		Sprite sprite;
		Sprite[] sprites;
		// Overlay alpha given at load lasts only until the first update, which sets every overlay
		// to the fading alpha. Mid-layer alpha set here stays.
		final int overlayAlpha = 255;

		// Each background answers to two indices, n and n + 10. Any other value leaves the scene
		// as it was, including null if nothing was ever loaded.
		switch(frameIndex) {

		////////
		// US //
		////////
		case 0:
		case 10:

			/////////////////////////////////
			// Graphics rendering settings //
			/////////////////////////////////
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			// Each load allocates its own 16 KiB decode buffer.
			options.inTempStorage = new byte[16*1024];
			options.inScaled = true; // Main background can be scaled.

			///////////////////////////
			// Main background layer //
			///////////////////////////
			if (scene == null) {
				// The scene object is reused across loads; its position and velocity are zeroed
				// and its layers replaced below.
				scene = new SpriteGroup();
			}
			scene.setX(0.0f);
			scene.setY(0.0f);
			scene.velocityX = 0.0f;
			scene.velocityY = 0.0f;

			scenery = context.getResources().getDrawable(R.drawable.us_backgroundmain);
			scenery = DrawableFactory.loadScaledResource(R.drawable.us_backgroundmain, Bitmap.Config.RGB_565, options, context);
			// The loader's result must be a BitmapDrawable, or this cast throws.
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}

			background = new Animation(1);
			background.addFrame(scenery, 1);
			scene.setFrame(background);

			///////////////////////////////////////////
			// Create second layer, mid moving layer //
			///////////////////////////////////////////
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.usmid, options, 255, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}
			background = new Animation(1);
			background.addFrame(scenery, 1);

			sprite = new Sprite(background);
			sprite.velocityX = 0.0f;
			sprite.velocityY = 0.0f;

			// Mid-screen back-drop.
			sprite.x = (GameState.getScreenWidth() - sprite.getWidth() * 0.5f) * 0.5f;
			// With the x above, this uses half the sprite's width and height. For example, width
			// 400 on an 800-wide screen gives x 300, and height 200 on a 480-high screen gives y
			// 380.
			sprite.y = screenHeight - sprite.getHeight() * 0.5f;

			scene.setFocus(sprite);
			// This start position becomes the floor that update holds the focus to.
			scene.setOffsetX(sprite.x);
			scene.setOffsetY(sprite.y);

			////////////////////////////
			// Parallax sprite layers //
			////////////////////////////

			// Middle sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.us_bg_sprite_mid_0, options, 100, context);
			sprites = createSprites(LevelConstants.US_MID_POSITIONS, LevelConstants.US_MID_FRAMES, scenery, options, 100, context);
			scene.setChildren(sprites);

			// Top sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.us_bg_sprite_top_0, options, 240, context);
			sprites = createSprites(LevelConstants.US_TOP_POSITIONS, LevelConstants.US_TOP_FRAMES, scenery, options, 240, context);
			scene.setOverlays(sprites);

			break;

		////////////
		// France //
		////////////
		case 2:
		case 12:

			/////////////////////////////////
			// Graphics rendering settings //
			/////////////////////////////////
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			options.inTempStorage = new byte[16*1024];

			///////////////////////////
			// Main background layer //
			///////////////////////////
			if (scene == null) {
				scene = new SpriteGroup();
			}
			scene.setX(0.0f);
			scene.setY(0.0f);
			scene.velocityX = 0.0f;
			scene.velocityY = 0.0f;

			scenery = context.getResources().getDrawable(R.drawable.france_backgroundmain);
			scenery = DrawableFactory.loadScaledResource(R.drawable.france_backgroundmain, Bitmap.Config.RGB_565, options, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}

			background = new Animation(1);
			background.addFrame(scenery, 1);
			scene.setFrame(background);

			///////////////////////////////////////////
			// Create second layer, mid moving layer //
			///////////////////////////////////////////
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.francemid, options, 255, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}
			background = new Animation(1);
			background.addFrame(scenery, 1);

			sprite = new Sprite(background);
			sprite.velocityX = 0.0f;
			sprite.velocityY = 0.0f;

			// Mid-screen back-drop.
			sprite.x = (GameState.getScreenWidth() - sprite.getWidth() * 0.5f) * 0.5f;
			sprite.y = screenHeight - sprite.getHeight() * 0.5f;

			scene.setFocus(sprite);
			scene.setOffsetX(sprite.x);
			scene.setOffsetY(sprite.y);

			////////////////////////////
			// Parallax sprite layers //
			////////////////////////////

			// Middle sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.france_bg_sprite_mid_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.FRANCE_MID_POSITIONS, LevelConstants.FRANCE_MID_FRAMES, scenery, options, overlayAlpha, context);
			scene.setChildren(sprites);

			// Top sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.france_bg_sprite_top_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.FRANCE_TOP_POSITIONS, LevelConstants.FRANCE_TOP_FRAMES, scenery, options, overlayAlpha, context);
			scene.setOverlays(sprites);

			break;

		////////////
		// Mexico //
		////////////
		case 4:
		case 14:

			/////////////////////////////////
			// Graphics rendering settings //
			/////////////////////////////////
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			options.inTempStorage = new byte[16*1024];

			///////////////////////////
			// Main background layer //
			///////////////////////////
			if (scene == null) {
				scene = new SpriteGroup();
			}
			scene.setX(0.0f);
			scene.setY(0.0f);
			scene.velocityX = 0.0f;
			scene.velocityY = 0.0f;

			scenery = context.getResources().getDrawable(R.drawable.mexico_backgroundmain);
			scenery = DrawableFactory.loadScaledResource(R.drawable.mexico_backgroundmain, Bitmap.Config.RGB_565, options, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}

			background = new Animation(1);
			background.addFrame(scenery, 1);
			scene.setFrame(background);

			///////////////////////////////////////////
			// Create second layer, mid moving layer //
			///////////////////////////////////////////
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.mexicomid, options, 255, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}
			background = new Animation(1);
			background.addFrame(scenery, 1);

			sprite = new Sprite(background);
			sprite.velocityX = 0.0f;
			sprite.velocityY = 0.0f;

			// Mid-screen back-drop.
			sprite.x = (GameState.getScreenWidth() - sprite.getWidth() * 0.5f) * 0.5f;
			sprite.y = screenHeight - sprite.getHeight() * 0.5f;

			scene.setFocus(sprite);
			scene.setOffsetX(sprite.x);
			scene.setOffsetY(sprite.y);

			////////////////////////////
			// Parallax sprite layers //
			////////////////////////////

			// Middle sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.mexico_bg_sprite_mid_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.MEXICO_MID_POSITIONS, LevelConstants.MEXICO_MID_FRAMES, scenery, options, overlayAlpha, context);
			scene.setChildren(sprites);

			// Top sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.mexico_bg_sprite_top_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.MEXICO_TOP_POSITIONS, LevelConstants.MEXICO_TOP_FRAMES, scenery, options, overlayAlpha, context);
			scene.setOverlays(sprites);
			break;

		///////////
		// Japan //
		///////////
		case 6:
		case 16:

			/////////////////////////////////
			// Graphics rendering settings //
			/////////////////////////////////
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			options.inTempStorage = new byte[16*1024];

			///////////////////////////
			// Main background layer //
			///////////////////////////
			if (scene == null) {
				scene = new SpriteGroup();
			}
			scene.setX(0.0f);
			scene.setY(0.0f);
			scene.velocityX = 0.0f;
			scene.velocityY = 0.0f;

			scenery = context.getResources().getDrawable(R.drawable.japan_backgroundmain);
			scenery = DrawableFactory.loadScaledResource(R.drawable.japan_backgroundmain, Bitmap.Config.RGB_565, options, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}

			background = new Animation(1);
			background.addFrame(scenery, 1);
			scene.setFrame(background);

			///////////////////////////////////////////
			// Create second layer, mid moving layer //
			///////////////////////////////////////////
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.japanmid, options, 255, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}
			background = new Animation(1);
			background.addFrame(scenery, 1);

			sprite = new Sprite(background);
			sprite.velocityX = 0.0f;
			sprite.velocityY = 0.0f;

			// Mid-screen back-drop.
			sprite.x = (GameState.getScreenWidth() - sprite.getWidth() * 0.5f) * 0.5f;
			sprite.y = screenHeight - sprite.getHeight() * 0.5f;

			scene.setFocus(sprite);
			scene.setOffsetX(sprite.x);
			scene.setOffsetY(sprite.y);

			////////////////////////////
			// Parallax sprite layers //
			////////////////////////////

			// Middle sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.japan_bg_sprite_mid_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.JAPAN_MID_POSITIONS, LevelConstants.JAPAN_MID_FRAMES, scenery, options, overlayAlpha, context);
			scene.setChildren(sprites);

			// Top sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.japan_bg_sprite_top_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.JAPAN_TOP_POSITIONS, LevelConstants.JAPAN_TOP_FRAMES, scenery, options, overlayAlpha, context);
			scene.setOverlays(sprites);
			break;

		///////////
		// Italy //
		///////////
		case 8:
		case 18:
			/////////////////////////////////
			// Graphics rendering settings //
			/////////////////////////////////
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			options.inTempStorage = new byte[16*1024];

			///////////////////////////
			// Main background layer //
			///////////////////////////
			if (scene == null) {
				scene = new SpriteGroup();
			}
			scene.setX(0.0f);
			scene.setY(0.0f);
			scene.velocityX = 0.0f;
			scene.velocityY = 0.0f;

			scenery = context.getResources().getDrawable(R.drawable.itlay_backgroundmain);
			scenery = DrawableFactory.loadScaledResource(R.drawable.itlay_backgroundmain, Bitmap.Config.RGB_565, options, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}

			background = new Animation(1);
			background.addFrame(scenery, 1);
			scene.setFrame(background);

			///////////////////////////////////////////
			// Create second layer, mid moving layer //
			///////////////////////////////////////////
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.italymid, options, 255, context);
			if (((BitmapDrawable)scenery).getPaint().isAntiAlias()) {
				((BitmapDrawable)scenery).setAntiAlias(false);
			}
			background = new Animation(1);
			background.addFrame(scenery, 1);

			sprite = new Sprite(background);
			sprite.velocityX = 0.0f;
			sprite.velocityY = 0.0f;

			// Mid-screen back-drop.
			sprite.x = (GameState.getScreenWidth() - sprite.getWidth() * 0.5f) * 0.5f;
			sprite.y = screenHeight - sprite.getHeight() * 0.5f;

			scene.setFocus(sprite);
			scene.setOffsetX(sprite.x);
			scene.setOffsetY(sprite.y);

			////////////////////////////
			// Parallax sprite layers //
			////////////////////////////

			// Middle sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.italy_bg_sprite_mid_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.ITALY_MID_POSITIONS, LevelConstants.ITALY_MID_FRAMES, scenery, options, overlayAlpha, context);
			scene.setChildren(sprites);

			// Top sprite layer.
			scenery = DrawableFactory.loadResourceWithAlpha(R.drawable.italy_bg_sprite_top_0, options, overlayAlpha, context);
			sprites = createSprites(LevelConstants.ITALY_TOP_POSITIONS, LevelConstants.ITALY_TOP_FRAMES, scenery, options, overlayAlpha, context);
			scene.setOverlays(sprites);
			break;
		}
	}

	/**
	  * Update this control.
	  * 
	  * @param time Time passed to the sprites' update
	  */
	public final void update(final long time) {
		int length;
		SpriteGroup scene;
		Sprite[] tree;
		Sprite sprite;

		// The scene must already exist, from reset with an even index or from loadBackground,
		// before update or draw is called.
		scene = getScene();

		// The player is looked up lazily under id 2000 and looked up again on each update while
		// still null. The result must be a Player or the cast throws.
		if (player == null) {
			playerSprite = CreatureManager.getInstance().findSprite(2000);
			player = (Player)playerSprite;
		}

		// Delta comes from the two previous updates, not this frame's input. For example, a player
		// y moving from 300 to 312 gives delta 12. With that, mid sprites move 2.4 down or 1.2 up,
		// top sprites 6 down or 3 up, and the focus 4.2 down or 3.84 up. The unequal rates per
		// layer give the parallax.
		float delta = Math.abs(targetY - prevTargetY);

		// Middle sprite layer.
		length = scene.getChildren().length;
		tree = scene.getChildren();
		for (int i = 0; i < length; ++i) {
			sprite = tree[i];

			// Update.
			if (sprite.velocityX != 0.0f || sprite.velocityY != 0.0f) {
				sprite.update(time);
			}

			// Vertical.
			float y = sprite.y;
			float width = sprite.getWidth();
			float height = sprite.getHeight();

			// Move parallax sprites downward.
			if (velocityY < 0.0f) {
				y += 0.2f * delta;
				sprite.y = y;
			}

			// Move parallax sprites upward.
			if (velocityY > 0.0f) {
				y -= 0.1f * delta;
				sprite.y = y;
			}

			if (delta < (screenHeight) && delta > 0.0f) {
				sprite.y = y;
			}

			// Idle drift.
			if (velocityY == 0.0f && velocityX == 0.0f) {
				// Nothing here sets this back to zero, so once idle drift starts, the velocity
				// check above calls update for this sprite on every later frame.
				sprite.velocityY = 0.0024f;
			}

			// Wrap about extremes.
			if (y > (screenHeight * 2.0f) - (height * 0.5f)) {
				// Wraps a sprite that passes the limit (2 × screenHeight − height/2) to just above
				// the top. With screenHeight 480 and height 40 the limit is 940, so y 950 becomes
				// 950 − 940 − 20 = −10.
				sprite.y = y - ((screenHeight * 2.0f) - (height * 0.5f)) + -(height * 0.5f);
			} else if (y < -(height * 0.5f)) {
				// Wraps the other way: with the same numbers, y −25 becomes −25 + 940 + 20 = 935.
				sprite.y = y + ((screenHeight * 2.0f) - (height * 0.5f)) + (height * 0.5f);
			}
		}

		// Top sprite layer.
		length = scene.getOverlays().length;
		tree = scene.getOverlays();
		for (int i = 0; i < length; ++i) {
			sprite = tree[i];

			// Update.
			if (sprite.velocityX != 0.0f || sprite.velocityY != 0.0f) {
				sprite.update(time);
			}

			if (edgeReached) {
				// Alpha steps by 5 only on the last overlay of a pass, and only while it is at
				// most 240, so it tops out at 245 (49 steps from 0). With two or more overlays the
				// flag is cleared again at index 0 of the next pass, so alpha rises every update.
				// With a single overlay it rises every other update.
				if (velocityY < 0.0f && alpha <= 240 && !alphaStepped) {
					if (i == (length - 1)) { // Step alpha on the last sprite only.
						alpha += 5;
						alphaStepped = true;
					}
				} else {
					// Also runs when alphaStepped is already true, which is what re-arms the step
					// for the next pass.
					alphaStepped = false;
				}
			}

			// Set sprite alpha transparent/opaque.
			sprite.getFrame().getCurrentDrawable().setAlpha(alpha);

			// Vertical.
			float y = sprite.y;
			float width = sprite.getWidth();
			float height = sprite.getHeight();

			// Move parallax sprites downward.
			if (velocityY < 0.0f) {
				y += 0.5f * delta;
				sprite.y = y;
			}

			// Move parallax sprites upward.
			if (velocityY > 0.0f) {
				y -= 0.25f * delta;
				sprite.y = y;
			}

			if (delta < (screenHeight) && delta > 0.0f) {
				sprite.y = y;
			}

			// Idle drift.
			if (velocityY == 0.0f && velocityX == 0.0f) {
				sprite.velocityY = 0.006f;
			}

			// Wrap about extremes.
			if (y > (screenHeight * 2.0f) - (height * 0.5f)) {
				sprite.y = y - ((screenHeight * 2.0f) - (height * 0.5f)) + -(height * 0.5f);
			} else if (y < -(height * 0.5f)) {
				sprite.y = y + ((screenHeight * 2.0f) - (height * 0.5f)) + (height * 0.5f);
			}
		}

		// Update focus object.
		sprite = scene.getFocus();

		// Offset at which the focus stops.
		float offsetY = scene.getOffsetY();

		// focusY holds the focus sprite's vertical position.
		float focusY = sprite.y;
		float width = sprite.getWidth();
		float height = sprite.getHeight();

		// Move the focus while it is still on screen.
		if (focusY < screenHeight) {

			// Stationary or jumping.
			if (velocityY == 0.0f && player != null && player.isJumping()) {

				// Lock focus at the stored offset.
				sprite.y = offsetY;
			} else {

				// Move the focus downward.
				if (velocityY < 0.0f) {
					focusY += 0.35f * delta;
					sprite.y = focusY;
				}

				// Move the focus upward.
				if (velocityY > 0.0f) {
					focusY -= 0.32f * delta;
					sprite.y = focusY;
				}
			}

			if (delta < (screenHeight) && delta > 0.0f) {
				sprite.y = focusY;
			}

			// The focus is never let above the stored offset. The local offsetY then follows the
			// focus down, but only for the edge test below; the scene's stored offset is
			// unchanged.
			if (focusY < offsetY) {
				sprite.y = offsetY; // Stop falling at threshold.
			} else {
				offsetY = focusY;
			}

			// Player at edge of world.
			if (offsetY > (screenHeight - screenHeight * 0.5f) + (screenHeight * 0.0625f) && edgeReached == false) {
				// Trips once offsetY passes 0.5625 × screenHeight (270 on a 480-pixel screen).
				// Only reset clears it, and it gates the overlay fade-in.
				edgeReached = true;
			}
		}

		// Store the player's motion.
		if (player != null) {
			// The previous values are saved before the new ones are read, so the next update's
			// delta is how far the player's y moved between the last two updates.
			prevTargetX = targetX; // Store previous target.
			prevTargetY = targetY;
			targetX = player.x;
			// update reacts to the player's vertical motion through targetY and velocityY.
			targetY = player.y;
			velocityY = player.velocityY;
			velocityX = player.velocityX;
		}
	}

	/**
	 * Set context.
	 *
	 * @param con Context.
	 */
	public final void setContext(final Context con) {
		hasContext = true;
		context = con;
	}

	/** Draw the Background scene. */
	public final void draw(final Canvas canvas) {
		scene.draw(canvas);
	}

	/**
	 * Has context.
	 *
	 * return Does context exist.
	 */
	public final boolean hasContext() {
		return hasContext;
	}

	/**
	 * Has edge of screen been reached.
	 *
	 * @return Yes or no.
	 */
	public final boolean isEdgeReached() {
		return edgeReached;
	}

	/**
	 * Get scene of displayed sprites.
	 *
	 * @return Visual scene.
	 */
	public final SpriteGroup getScene() {
		return scene;
	}

	/**
	 * Get alpha.
	 *
	 * @return Alpha.
	 */
	public final int getAlpha() {
		return alpha;
	}

	/** Reset this control. */
	public final void reset() {

		frameIndex = GameState.getFrameIndex();

		// Even indices select a background to load.
		if (frameIndex % 2 == 0) {
			loadBackground(frameIndex);
			edgeReached = false;
			// Overlays start fully transparent and fade in once the edge is reached.
			alpha = 0; // Reset alpha to transparent for next panning.
		}
		velocityY = 0.0f;
		velocityX = 0.0f;
		targetY = 0.0f;
		targetX = 0.0f;

	}

	/**
	 * Release this control when the game stops. Drops what the next run sets again: the context
	 * (setContext) and the player looked up by update. The scene stays, because reset reloads it
	 * only for an even index.
	 */
	public final void release() {
		hasContext = false;
		context = null;
		playerSprite = null;
		player = null;
	}

	//////////////
	// FINALIZE //
	//////////////

	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}
}
