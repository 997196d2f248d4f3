package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.GameThread;
import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.graphics.AnimatedSprite;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.SheepSprite;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.Sprite;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.util.LevelConstants;

/**
 * Manages the sheep sprites: loads their frames, updates, draws, spawns and resets them.
 *
 * @see GameThread
 */
public final class SpriteEngine
		implements Runnable {

	
	/** The singleton instance. */
	private static volatile SpriteEngine instance = null;

	
	/**
	 * Instantiates a new sprite engine.
	 */
	private SpriteEngine() {
		
		// Allocate memory for the frames.
		frames = new Animation[30];

		// Runs before seed is read from GameState.getLevel() below, so the level is available to
		// the new instance.
		GameState.initialize();
		
		// Initialize instance variables.
		gfxFilledCount = 0;
		spriteCount = 0;
		frameCount = 0;
		frameTotal = 0;
		seed = GameState.getLevel();
		enabled = false;
		numAttached = 0;
		spawnRequested = false;
		resetRequested = false;
		
	}//end constructor

	
	/**
	 * Gets the single instance of SpriteEngine.
	 * 
	 * @return single instance of SpriteEngine
	 */
	public static SpriteEngine getInstance() {
		
		// Double-checked locking is used here to ensure that only one instance gets created in a multi-threaded
		// environment.

		// Check for an instance and if one exists, return it.
		if (instance == null) {
			
			// Obtain the class object lock once a null instance is detected. This forces all but one
			// thread to wait.
			synchronized(SpriteEngine.class) {
				
				// Check again -- one of the threads may have created the instance before this one
				// obtained the class lock.
				if (instance == null) {
					
					// The instance field is volatile, so other threads that pass the first null
					// check see a fully constructed engine.
					instance = new SpriteEngine();
					
				}//end second 'if'
				
			}//end 'synchronized'
			
		}//end first 'if'

		return instance;
		
	}//end method 'getInstance()'

	
	/**
	 * Adds the frame.
	 * 
	 * @param _frame the frame
	 */
	private void addFrame(final Animation _frame) {
		
		// Stores a frame at the next free slot and keeps frameTotal equal to frameCount, so both
		// always report how many frames have been added. The order of the calls in load() decides
		// each frame's index.
		if (frameCount < frames.length) {
			
			// Store the frame in the next free position.
			frames[frameCount] = _frame;
			
			// Increment the number of frames.
			frameCount++;
			
			// Set the total number of frames.
			frameTotal = frameCount;
			
		}//end 'if'
		
	}//end method 'addFrame(Animation _frame)'

	
	/**
	 * Select effect.
	 * 
	 * @param _set the set
	 */
	public static void selectEffect(final int _set) {
		
		// Delegates to SheepSprite.useColorSet(), which is static, so it applies to the sheep
		// without needing the engine instance.
		SheepSprite.useColorSet(_set);
		
	}//end method 'selectEffect(int _set)'
	
	
	/**
	 * Gets the path table.
	 * 
	 * @param key the key
	 * @return the path table
	 */
	private static float[][] getPathTable(final int key) {
		
		// Stays null for any key outside 0 to 9. Every caller indexes the result directly, so keys
		// must stay in that range.
		float[][] key_table = null;

		// Determine which animation path table to use.
		switch (key) {

			case 0:
				key_table = LevelConstants.PATH_TABLE_0;
				
				break;
			case 1:
				key_table = LevelConstants.PATH_TABLE_1;
				
				break;
			case 2:
				key_table = LevelConstants.PATH_TABLE_2;
				
				break;
			case 3:
				key_table = LevelConstants.PATH_TABLE_3;
				
				break;
			case 4:
				key_table = LevelConstants.PATH_TABLE_4;
				
				break;
			case 5:
				key_table = LevelConstants.PATH_TABLE_5;
				
				break;
			case 6:
				key_table = LevelConstants.PATH_TABLE_6;
				
				break;
			case 7:
				key_table = LevelConstants.PATH_TABLE_7;
				
				break;
			case 8:
				key_table = LevelConstants.PATH_TABLE_8;
				
				break;
			case 9:
				key_table = LevelConstants.PATH_TABLE_9;
				
				break;

		}//end 'switch'
		
		return key_table;
		
	}//end method 'getPathTable(int key)'

	
	/**
	 * Next frame.
	 * 
	 * @return the animation
	 */
	private Animation nextFrame() {
		
		// Array for randomizing the next frame of a sprite.
		// The range of the array should correspond with the total number of images available.
		if (needsShuffle) {
			
			// Determine the base offset position for the sheep(s).
			if (seed % 10 == 0 || seed % 10 == 1) {
				
				// Each pair of seed remainders selects one block of six consecutive frames: 0–1
				// use frames 0–5, 2–3 use 6–11, 4–5 use 12–17, 6–7 use 18–23 and 8–9 use 24–29.
				// For example, seed 13 gives remainder 3 and base 6.
				frameBase = 0;
			
			}
			else if (seed % 10 == 2 || seed % 10 == 3) {
				
				frameBase = 6;
				
			}
			else if (seed % 10 == 4 || seed % 10 == 5) {
				
				frameBase = 12;
				
			}
			else if (seed % 10 == 6 || seed % 10 == 7) {
				
				frameBase = 18;
			
			}
			else if (seed % 10 == 8 || seed % 10 == 9) {
				
				frameBase = 24;
			
			}
			
			int key = 0;
			
			int temp = frameBase;
			
			// Initialize the data set.
			for (int i = 0, n = frameOrder.length; i < n; i++) {
				
				// Fills frameOrder with the indices of the chosen block. For base 12 it becomes
				// 12, 13, 14, 15, 16, 17 before shuffling.
				frameOrder[i] = temp;
				temp++;
				
			}//end 'for(;;)'
			
			int[] order = frameOrder;
			
			// Randomize the data set.
			for (int i = 0, n = order.length; i < n; i++) {
				
				temp = order[i];
				// Swaps each slot with a slot chosen by GameState.random. Only frameOrder[0] is
				// used afterwards, as the starting frame within the block.
				key = GameState.random(n - 1);
				order[i] = order[key];
				order[key] = temp;
				
			}//end 'for(;;)'
			
			// Set class array to local array.
			frameOrder = order;
			
			frameCursor = frameOrder[0];
			
			// The block and start frame stay fixed until restart() sets needsShuffle again.
			// restart() does that only on an even seed, so an odd level keeps the previous block.
			needsShuffle = false;
			
		}//end 'if'
		
		// Wraps the cursor back to the start of the six-frame block. With base 12 and cursor 15,
		// the calls return frames 15, 16 and 17, then 12, 13 and so on.
		if(frameCursor >= frameBase + 6) {
			
			frameCursor = frameBase;
			
		}
		
		frame = frames[frameCursor];
		
		// Advances after reading, so each call returns the next frame of the block.
		frameCursor++;
		
		return frame;
		
	}//end method 'nextFrame()'

	
	/**
	 * Sets the active sprite count.
	 * 
	 * @param _activeCount the new active count
	 */
	public final void setActiveCount(final int _activeCount) {
		
		// Limits which sheep update() moves and which sheep spawn() gives a speed to. load()
		// resets it to the full sprite count.
		activeCount = _activeCount;
		
	}//end method 'setActiveCount(int _activeCount)'

	
	/**
	 * Updates the active sprites and attaches the player sprite to each sheep that hits it.
	 * 
	 * @param _offset the time offset passed to each sprite's update
	 */
	public final void update(final long _offset) {
		
		Selectable cSprite;
		
		int currentIndex = 0;
		int loopCounter = 0;
		
		if (player == null) {
			
			// The player sprite is looked up once and cached. Later calls reuse the same reference,
			// including its cast to Player.
			playerSprite = CreatureManager.getInstance().findSprite(2000);
			
			player = (Player) playerSprite;
			
		}
		
		// loopCounter always equals currentIndex. Only the first activeCount sheep are moved, but
		// every sheep up to spriteCount is hit-tested against the player.
		while (currentIndex < spriteCount) {
			
			cSprite = sprites[currentIndex];
			
			Sprite cSprite2 = (Sprite) cSprite;
			
			if (loopCounter < activeCount) {
				
				cSprite2.update(_offset);
				
			}
			
			// Hit test against the player sprite.
			if (((SheepSprite) cSprite2).accept((Sprite) playerSprite)) {
				
				// Attaching is skipped during the player's first run. It happens only while
				// GameThread.state is 4 or the engine is enabled.
				if(!player.isFirstRun()) {
				
					if (GameThread.state == 4 || enabled) {
						
						cSprite.attach((AnimatedSprite) playerSprite);
						
					}
					
				}
				
			}
			
			currentIndex++;
			loopCounter++;
			
		}//end 'while(...)'
		
	}//end method 'update(long _offset)'

	
	/**
	 * Loads the sheep frames and the bonus frames and creates the sheep sprites along a randomly
	 * chosen path table.
	 * 
	 * @param _context A 'Context' instance
	 * @param _decodeOpts an optional instance of 'BitmapFactory.Options'
	 * @param _level the level, stored as the seed
	 */
	public final void load(final Context _context, final BitmapFactory.Options _decodeOpts, final int _level) {
		
		seed = _level;
		
		Drawable fuelDrawable;
		Bitmap fuelBitmap;
		
		Drawable scaled;
		
		float[][] key_table;
		
		frame = null;
		bonusFrame = new Animation(4);
		
		// Loads the first of the thirty sheep frames. The order of the decode calls below fixes
		// which drawable ends up at each index of frames, and nextFrame() reads them in blocks of
		// six.
		fuelDrawable = _context.getResources().getDrawable(R.drawable.point_sprite_0000);
		
		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0000,
				_decodeOpts);
		
		if (((BitmapDrawable)fuelDrawable).getPaint().isAntiAlias()) {
			
			((BitmapDrawable)fuelDrawable).setAntiAlias(false);
			
		}
		
		frame = new Animation(1);
		
		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);
		
		// Set to completely opaque.
		scaled.setAlpha(255);
		
		// Each Animation holds one still image. The 1L is the duration passed with that image.
		frame.addFrame(scaled, 1L);
		
		addFrame(frame);
		
		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0001,
				_decodeOpts);
		
		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {
			
			((BitmapDrawable)scaled).setAntiAlias(false);
			
		}
		
		frame = new Animation(1);
		
		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);
		
		// Set to completely opaque.
		scaled.setAlpha(255);
		
		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0002,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0003,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0004,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0005,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0006,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0007,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0008,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0009,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0010,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0011,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0012,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0013,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0014,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0015,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0016,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0017,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0018,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0019,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0020,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0021,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0022,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0023,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0024,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0025,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0026,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0027,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0028,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		fuelBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.point_sprite_0029,
				_decodeOpts);

		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {

			((BitmapDrawable)scaled).setAntiAlias(false);

		}

		frame = new Animation(1);

		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(fuelBitmap, 1f, 1f, false,
				0);

		// Set to completely opaque.
		scaled.setAlpha(255);

		frame.addFrame(scaled, 1L);

		addFrame(frame);

		// Picks the frame shared by every sheep created below, using the block chosen from the
		// seed stored at the start of this method.
		frame = nextFrame();
		
		// Initialize the 'sheep' sprites.
		key_table = getPathTable(GameState.random(9));
		
		// Sets the movement mode for the initial sheep before any spawn() picks one from
		// KEY_TABLE.
		GameState.moveMode = 2;

		int bonusIndex = 0;
		
		// Bonus frames, one of which is picked at random for each sheep.
		Animation[] bonusArray = new Animation[4];
		
		Animation bonusAnimation = new Animation(1);
		
		// The drawable is loaded but not used; the decoded bitmap below is used instead.
		_context.getResources().getDrawable(R.drawable.gulp);
		
		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.gulp, _decodeOpts), 1f, 1f, false, 0);
		
		// Set to completely opaque.
		scaled.setAlpha(255);
		
		// Bonus images are added with 1000L as their duration, where the sheep frames use 1L.
		bonusAnimation.addFrame(scaled, 1000L);
		
		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {
			
			((BitmapDrawable)scaled).setAntiAlias(false);
			
		}
		
		bonusArray[bonusIndex] = bonusAnimation;
		bonusIndex++;

		bonusAnimation = new Animation(1);
		
		_context.getResources().getDrawable(R.drawable.yum);
		
		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.yum, _decodeOpts), 1f, 1f, false, 0);
		
		// Set to completely opaque.
		scaled.setAlpha(255);
		
		bonusAnimation.addFrame(scaled, 1000L);
		
		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {
			
			((BitmapDrawable)scaled).setAntiAlias(false);
			
		}

		bonusArray[bonusIndex] = bonusAnimation;
		bonusIndex++;
		bonusAnimation = new Animation(1);
		
		_context.getResources().getDrawable(R.drawable.tasty);
		
		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.tasty, _decodeOpts), 1f, 1f, false, 0);
		
		// Set to completely opaque.
		scaled.setAlpha(255);
		
		bonusAnimation.addFrame(scaled, 1000L);
		
		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {
			
			((BitmapDrawable)scaled).setAntiAlias(false);
			
		}

		bonusArray[bonusIndex] = bonusAnimation;
		bonusIndex++;
		bonusAnimation = new Animation(1);
		
		_context.getResources().getDrawable(R.drawable.more);
		
		// Set the frame scale as a factor of bitmap file scale.
		scaled = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.more, _decodeOpts), 1f, 1f, false, 0);
		
		// Set to completely opaque.
		scaled.setAlpha(255);
		
		bonusAnimation.addFrame(scaled, 1000L);
		
		if (((BitmapDrawable)scaled).getPaint().isAntiAlias()) {
			
			((BitmapDrawable)scaled).setAntiAlias(false);
			
		}

		bonusArray[bonusIndex] = bonusAnimation;
		bonusIndex++;
		
		// Create the sheep along the chosen path table.
		for (int objIndex = 0; objIndex < 20; objIndex++) {

			// Each sheep gets one of the four bonus animations, chosen through
			// GameState.random(3).
			bonusFrame = bonusArray[GameState.random(3)];

			SheepSprite cSprite2 = new SheepSprite(_context, frame, frame, bonusFrame, bonusFrame);
			cSprite2.velocityY = 0f;

			cSprite2.setX(key_table[objIndex][0]);
			// The y position is raised by half the vertical offset. For example, an offset of 40
			// moves the sheep up by 20.
			cSprite2.setY(key_table[objIndex][1] - (GameState.getVerticalOffset() >> 1));

			// New sheep start in state 0 with no vertical speed before their flight starts.
			cSprite2.setState(0);

			cSprite2.startFlight();

			// These sheep fly before any spawn() and are not counted in numAttached, so, as after
			// reset(), eating one must not take it from the remaining count.
			cSprite2.setCounted(true);

			// gfxFilledCount is the next free slot in sprites. After the loop spriteCount and
			// activeCount both equal it, so every loaded sheep is updated and drawn.
			sprites[gfxFilledCount] = cSprite2;

			gfxFilledCount++;
			spriteCount = gfxFilledCount;
			activeCount = spriteCount;

		}//end 'for(...)'

		// Clears the working references. The sheep keep their own references to the animations
		// passed to them.
		bonusFrame = null;
		frame = null;
		
	}//end method 'load(Context _context, BitmapFactory.Options _decodeOpts, int _level)'

	
	/**
	 * Draws each of the sheep sprites.
	 * 
	 * @param _canvas the canvas to draw on
	 */
	public final void draw(final Canvas _canvas) {
		
		AnimatedSprite cSprite;

		int currentIndex = 0;

		while (currentIndex < spriteCount) {

			cSprite = sprites[currentIndex];

			// Only SheepSprite entries are drawn. Any other AnimatedSprite in the array is
			// skipped.
			if (cSprite instanceof SheepSprite) {

				((SheepSprite) cSprite).draw(_canvas);

			}

			currentIndex++;

		}//end 'while()'
		
	}//end method 'draw(Canvas _canvas)'

	
	/**
	 * Sets the surface holder.
	 * 
	 * @param holder the new surface holder
	 */
	public final void setSurfaceHolder(final SurfaceHolder holder) {
		
		surfaceHolder = holder;
		
	}//end method 'setSurfaceHolder(SurfaceHolder holder)'

	
	/**
	 * Sets the enabled.
	 * 
	 * @param _enabled the new enabled
	 */
	public final void setEnabled(final boolean _enabled) {
		
		enabled = _enabled;
		
	}//end method 'setEnabled(boolean _enabled)'

	
	/**
	 * Decrements the number of remaining moving sheep.
	 */
	public final void decrementRemaining() {
		
		// Called as sheep stop counting as moving, so getRemaining() reflects the sheep given a
		// speed by the last spawn() minus these calls.
		numAttached--;
		
	}//end method 'decrementRemaining()'

	
	/**
	 * Gets the remaining.
	 * 
	 * @return the remaining
	 */
	public final int getRemaining() {
		
		return numAttached;
		
	}//end method 'getRemaining()'

	
	/**
	 * Checks if is enabled.
	 * 
	 * @return true, if is enabled
	 */
	public final boolean isEnabled() {
		
		return enabled;
		
	}//end method 'isEnabled()'

	
	/**
	 * Spawns some sheep.
	 */
	public final void spawn() {
		
		if (gfxFilledCount <= sprites.length) {
			
			// Requires load() to have filled the array first. An empty first slot means nothing
			// has been loaded, so nothing is spawned.
			if (sprites.length != 0 && sprites[0] != null) {
				
				SheepSprite sprite;
				
				int jagged = LevelConstants.PATH_KEYS
						.length - 1;
				
				// Pick a random path table.
				int key = GameState.random(jagged);
				
				float[][] key_table = getPathTable(LevelConstants.PATH_KEYS[key]);

				// The movement mode comes from KEY_TABLE, where mode 2 appears twice.
				GameState.moveMode = KEY_TABLE[GameState.random(4)];

				int slideType = 0;
				int slideIndex = 0;
				
				// Counts the sheep that are given a velocity.
				numAttached = 0;
				
				// A secondKey of 1 sends the moving sheep straight up, unless the move mode is 1.
				int secondKey = GameState.random(1);
			
				// Initialize the 'sheep' sprites.
				for (int objIndex = 0; objIndex < 20; objIndex++) {
					
					sprite = (SheepSprite) sprites[objIndex];
				
					// Every sheep is reset and shown again with the next frame from the current
					// block. Inactive ones stay in place.
					sprite.setState(0);
				
					frame = nextFrame();
				
					sprite.setRightAnim(frame);
					sprite.setLeftAnim(frame);
					sprite.setFrame(frame);
					
					sprite.x = key_table[objIndex][0];
					sprite.y = key_table[objIndex][1] - (GameState.getVerticalOffset() >> 1);
					
					sprite.setDrawEnabled(true);
				
					sprite.setActive(true);
					
					sprite.setCounted(false);
					
					// Only the first activeCount sheep get a speed and are counted in numAttached.
					// The others are given zero velocity below.
					if (objIndex < activeCount) {
						
						slideType = GameState.random(3);
						
						// jagged is reused here as an index into SPEEDS_X, since the path key is
						// no longer needed.
						jagged = GameState.random(LevelConstants.SPEEDS_X.length - 1);
						slideIndex = GameState.random(LevelConstants.SPEEDS_Y
								.length - 1);
						
						if (secondKey == 1 && GameState.moveMode != 1) {
							
							sprite.velocityX = 0.0f;
							
							sprite.velocityY = -0.055f;
							
						}
						else {
							
							// The slide type picks the signs of the speed pair. Case 0 keeps both
							// positive, 1 flips x, 2 flips y and 3 flips both.
							switch (slideType) {
							
								case 0:
									sprite.velocityX = LevelConstants.SPEEDS_X[jagged];
									sprite.velocityY = LevelConstants.SPEEDS_Y[slideIndex];
								
									break;
								case 1:
									sprite.velocityX = -LevelConstants.SPEEDS_X[jagged];
									sprite.velocityY = LevelConstants.SPEEDS_Y[slideIndex];
								
									break;
								case 2:
									sprite.velocityX = LevelConstants.SPEEDS_X[jagged];
									sprite.velocityY = -LevelConstants.SPEEDS_Y[slideIndex];
								
									break;
								case 3:
									sprite.velocityX = -LevelConstants.SPEEDS_X[jagged];
									sprite.velocityY = -LevelConstants.SPEEDS_Y[slideIndex];
								
									break;
									
							}
							
						}
					
						numAttached++;
					
					}
					else {
					
						sprite.velocityX = 0.0f;
						sprite.velocityY = 0.0f;
					
					}
				
				}//end 'for(...)'
				
			}//end 'if'
			
		}//end 'if(gfxFilledCount <= ..)'
		
	}//end method 'spawn()'

	
	/**
	 * Reset.
	 */
	public final void reset() {
		
		if (gfxFilledCount <= sprites.length) {
			
			// Needs loaded sprites, as in spawn().
			if (sprites.length != 0 && sprites[0] != null) {
				
				AnimatedSprite animatedSprite;
				
				float[][] key_table;
				
				int key = LevelConstants.PATH_KEYS
						.length - 1;
				
				// Pick a random path table.
				key = GameState.random(key);
				
				key_table = getPathTable(LevelConstants.PATH_KEYS[key]);
			
				// No sheep is moving after a reset, so the remaining count starts at zero.
				numAttached = 0;
				
				// Unlike spawn(), one frame is taken before the loop, so all sheep share it.
				frame = nextFrame();
				
				// Initialize the 'sheep' sprites.
				for (int objIndex = 0; objIndex < 20; objIndex++) {
					
					animatedSprite = sprites[objIndex];
				
					SheepSprite sprite = (SheepSprite) animatedSprite;
				
					// Every sheep is hidden, deactivated and stopped at its path start. Marking
					// it as already counted means eating it takes nothing from the remaining count
					// until the next spawn() clears the mark.
					sprite.setDrawEnabled(false);
				
					sprite.setActive(false);
					
					sprite.setState(0);
				
					sprite.setRightAnim(frame);
					sprite.setLeftAnim(frame);
					sprite.setFrame(frame);
					
					sprite.x = key_table[objIndex][0];
					sprite.y = key_table[objIndex][1] - (GameState.getVerticalOffset() >> 1);
					
					sprite.setCounted(true);
				
					sprite.velocityX = 0.0f;
					sprite.velocityY = 0.0f;
					
				}//end 'for()'
				
			}//end 'if'
			
		}//end 'if'
		
	}//end method 'reset()'

	
	@Override
	public final void finalize() {
		
		try {
			
			super.finalize();
			
		}//end 'try'
		catch (Throwable e) {}

	}//end method 'finalize()'
	
	
	/**
	 * Restarts this instance.
	 */
	public final void restart() {
		
		// Drops any pending spawn or reset request and disables the engine for the new level.
		spawnRequested = false;
		resetRequested = false;
		seed = GameState.getLevel();
		enabled = false;
		numAttached = 0;
		
		// A new frame block is chosen only when the level is even. Otherwise nextFrame() keeps the
		// block and order already chosen.
		if (seed % 2 == 0) {
			
			needsShuffle = true;
			
		}//end 'if'
		
	}//end method 'restart()'
	
	
	@Override
	public final synchronized void run() {
		
		running = true;
		
		// Handles one request per pass. The continue means a pending reset is handled on the next
		// pass, after the spawn flag has been cleared.
		while (running) {
			
			if (spawnRequested) {
		
				spawn();
				
				spawnRequested = false;
				
				continue;
				
			}//end 'if'

			if(resetRequested) {
				
				// Reset sheep position.
				reset();
				
				resetRequested = false;
				
			}//end 'if'
			
		}// end while(running)
		
		spawnRequested = false;
		resetRequested = false;
		
	}//end method 'run()'
	
	
	/**
	 * Requests a spawn and makes sure the engine thread is running to carry it out, so the flying
	 * sheep get their speeds and come out. The thread is created and started the way
	 * SheepSoundPlayer starts its own.
	 */
	public final void start() {
		
		spawnRequested = true;
		
		// GameThread calls this again whenever no sheep remain. A thread that is still running
		// takes the request on its next pass, so only one run() is ever active.
		if (thread == null || !thread.isAlive()) {
			
			thread = new Thread(this);
			thread.setName("SpriteEngine");
			thread.start();
			
		}//end 'if'
		
	}//end method 'start()'
	
	
	/**
	 * Ends run(), waits for the engine thread and hides and stops the sheep at the start of a
	 * path, with none remaining.
	 */
	public final void stop() {
		
		// Clearing the flag until the thread has ended also covers a run() that had not yet set it
		// when this was called.
		while (thread != null && thread.isAlive()) {
			
			running = false;
			
			try {
				
				thread.join(10L);
				
			}//end 'try'
			catch (InterruptedException e) {}
			
		}//end 'while'
		
		running = false;
		thread = null;
		
		reset();
		
	}//end method 'stop()'
	
	
	/**
	 * Checks if the counting part of play is done, so the feeding round can start. SceneController
	 * enables the engine once the player lands on the tile that held the target number, and
	 * GameThread disables it again when the feeding round is over (state 24).
	 * 
	 * @return true, if the engine is enabled
	 */
	public final boolean isDone() {
		
		return enabled;
		
	}//end method 'isDone()'
	
	
	/**
	 * Drops what the next run of the game thread sets again: the surface holder (setSurfaceHolder)
	 * and the player sprite cached by update(). The frames and sheep stay, because load() runs only
	 * once, from LevelManager.initLevel().
	 */
	public final void release() {
		
		surfaceHolder = null;
		playerSprite = null;
		player = null;
		
	}//end method 'release()'
	
	
	/** The seed. */
	public int seed;
	/** The frame. */
	private Animation bonusFrame, frame;
	/** The active count. */
	private int activeCount;
	/** The thread. */
	private Thread thread = null;
	/** The enabled. */
	private boolean enabled;
	/** The spawn requested. */
	private volatile boolean spawnRequested;
	/** The reset requested. */
	private boolean resetRequested;
	/** The running. */
	private volatile boolean running;

	/**
	 * Move modes used by spawn(). Index 4 gives mode 4 and indices 2 and 3 both give mode 2.
	 */
	private static int[] KEY_TABLE = { 0, 1, 2, 2, 4 };
	
	/** The sprites. */
	private AnimatedSprite sprites[] = new AnimatedSprite[20];
	
	/** The frame order. */
	private int[] frameOrder = new int[6];
	
	/** The frame cursor. */
	private int frameCursor = 0;
	
	/** The needs shuffle. */
	private boolean needsShuffle = true;
	
	/** The frame base. */
	private int frameBase = -1;
	
	/** The frame count. */
	private int frameCount, frameTotal;
	
	/** The sprite count. */
	private int gfxFilledCount, spriteCount;

	/** The frames. */
	private Animation frames[] = null;

	/** The number of sheep given a velocity. */
	private int numAttached;
	/** The surface holder. */
	private SurfaceHolder surfaceHolder;
	
	/**
	 * Holds the sprite found through CreatureManager in update(). It is used both as a Selectable
	 * to attach and as a Sprite for hit tests.
	 */
	private Selectable playerSprite = null;
	private Player player = null;
	
}//end class 'SpriteEngine'
