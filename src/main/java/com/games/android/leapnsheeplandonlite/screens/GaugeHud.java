/*
 * Draws an in-game display with a stomach gauge built from five stacked rounded bars that fill one
 * after another. It also draws Food, Earned and Total labels, with rows of pre-rendered digit
 * sprites under the last two. One shared instance comes from getInstance. initialize must run
 * first because it builds the paint and bars that setFillLevel, draw, setVisible and reset use,
 * and loadSprites must run before draw because it renders the label and digit animations and fills
 * the digit buffers. Counts live in static GameState fields: onFoodEaten bumps foodIndex, update
 * turns the counters into character buffers and plays queued sounds, and draw lays the buffers out
 * as sprites; release drops the bars, so initialize has to run again before the next draw.
 */
package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.Gauge;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.VisibleSprite;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

public final class GaugeHud
{
    /**
     * Set through double-checked locking in getInstance; volatile ensures a thread that sees a
     * non-null reference also sees the fields the constructor set.
     */
    private static volatile GaugeHud instance = null;
    
    /**
     * Set by setFillLevel the first time the fifth bar is filled to its full width; initialize and
     * reset clear it. Static and public, so it can be read without the instance.
     */
    public static boolean stomachFull = false;
    
    // width of the rendered slash label
    private int          slashWidth;
    
    private boolean      visible;
    
    private boolean      initialized;

    private Paint paint;
    
    private Context      context;
    
    private SurfaceHolder surfaceHolder;
    
    private Gauge gauge1;
    private Gauge gauge2;
    private Gauge gauge3;
    private Gauge gauge4;
    private Gauge gauge5;
    
    /**
     * Taken from DisplayConstants.scale and DisplayConstants.density in initialize; they scale the
     * corner radii, stroke width and text scale.
     */
    private float scaleX;
    
    private float scaleY;
    
    /**
     * Copied from GameState.getStomachLevel at construction and again in reset.
     */
    public int stomachLevel;  

    private VisibleSprite         digitSprite;
    
    /**
     * Static digit sprites indexed by digit value 0 to 9, rendered once by loadSprites; nothing
     * here clears them, so they outlive release. The active arrays below point at either the dark
     * or the light set.
     */
    private static Animation[] bigDarkNumbers = null;
    private static Animation[] bigLightNumbers = null;
    
    private static Animation[] smallDarkNumbers = null;
    private static Animation[] smallLightNumbers = null;
    
    private static Animation[] activeSmallNumbers = null;
    private static Animation[] activeBigNumbers = null;
    
    /**
     * Static pointer to darkLabels or lightLabels; index 0 is Food, 1 Earned, 2 Total, 3 the gauge
     * title and 4 the slash.
     */
    private static Animation[] activeLabels = null;
    private Animation[] lightLabels;
    private Animation[] darkLabels;
    
    private int                   scaleIndex;
    
    private VisibleSprite         labelSprite = null;
    
    //------------------STRINGS-----------------------------
    
    private final StringBuilder textBuilder = new StringBuilder(100);
    
    private static CharSequence foodLabel = "Food";
    private static CharSequence earnedLabel = "Earned";
    private static CharSequence totalLabel = "Total";
    private static CharSequence gaugeLabel = "Stomach Guage";
    private static CharSequence slashLabel = "/";
    
    /**
     * Horizontal anchor for the Food label, copied from GameState.baseline in the constructor;
     * draw places every label and digit row relative to it.
     */
    private float                 baseline;
    
    //------------------NUMBERS-----------------------------
    
    private final Object[] foodSlots   = GameState.createArray(4);
    /**
     * Like foodSlots, each of these holds four buffers from GameState.createArray; the load
     * methods pick one with GameState.toSlot and cast it to char[].
     */
    private final Object[] earnedSlots  = GameState.createArray(4);
    private final Object[] totalSlots  = GameState.createArray(4);
    private final Object[] stomachSlots  = GameState.createArray(4);
    

    /**
     * Each points at the buffer currently holding that count's characters; draw reads earnedDigits
     * and foodDigits, and loadSprites also uses foodDigits as scratch.
     */
    private char[] foodDigits   = null;
    private char[] earnedDigits = null;
    private char[] totalDigits  = null;
    private char[] stomachDigits  = null;
    
    private Animation[] spriteCache = null;
    
    //------------------SOUND-------------------------------
    
    private SheepSoundPlayer        sound = null;
    
    //------------------ANIMATION-------------------------------
    
    private boolean               pendingChime = false;
    /**
     * Together with pendingChime, these queue a sound for the next update, which plays it and
     * clears the flag.
     */
    private boolean               pendingBlip  = false;
    private boolean               pendingMunch = false;
    
    /**
     * Starting position for digitSprite, set in loadSprites; draw sets the sprite's position again
     * before each row.
     */
    private int                   hudX;
    
    private int                   hudY;
    
    /**
     * Found by update through CreatureManager; stays null until that lookup succeeds, and again
     * after release.
     */
    private Player player;
    
    // food index whose digits were loaded last
    private int                   loadedIndex; 
    
    private float     scaleFactor;   
    
    /**
     * Picks which of four munch sounds plays next; update advances it and wraps from 3 back to 0.
     */
    private int munchStep = 0;
    
    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both passed the first check from each building one.
     */
    public static GaugeHud getInstance()
    {

            if (instance == null)
            {
                synchronized (GaugeHud.class)
                {

                    if (instance == null)
                        instance = new GaugeHud();
                }
            }
            return instance;
    }
 
    /**
     * Maps a character '0' to '9' to its value 0 to 9 and anything else to -1; draw uses the
     * result as an index into the digit sprites.
     */
    private static int digitValue(char value) {
    	if (value == '0')
			return 0;
		else if (value == '1')
			return 1;
		else if (value == '2')
			return 2;
		else if (value == '3')
			return 3;
		else if (value == '4')
			return 4;
		else if (value == '5')
			return 5;
		else if (value == '6')
			return 6;
		else if (value == '7')
			return 7;
		else if (value == '8')
			return 8;
		else if (value == '9')
			return 9;
		else 
			return -1;
    }
    
	/**
	 * Applies the settings common to all five bars: the shared paint, filled drawing, a corner
	 * radius of 10 scaled per axis, no border color and a green fill. Callers set their own fill
	 * color afterwards, since this call would otherwise leave every bar green.
	 */
	private void configureGauge(Gauge gauge)
	{
		gauge.setPaint(paint);
        gauge.setFilled(true);
        gauge.setCornerRadiusX(10*scaleX);
        gauge.setCornerRadiusY(10*scaleY);
        gauge.clearBorderColor();
        gauge.setFillColor(Color.GREEN);
	}
 
    
	// loads the digits of the current food count
    private void loadFoodDigits()
	{
		// if new food, load it
       if(loadedIndex != GameState.foodIndex)
       {
        	// Runs only when foodIndex has moved since the last load, as tracked by loadedIndex.
        	// toSlot picks one of the four food buffers (1-based, hence slot - 1), and fillSlot
        	// fills it for that count up to the buffer's length.
        	int slot = GameState.toSlot(GameState.foodIndex);

            foodDigits = (char[]) foodSlots[slot - 1];

            GameState.fillSlot(GameState.foodIndex, foodDigits.length, foodDigits);

            loadedIndex = GameState.foodIndex;

		}	
	}
    
    /**
     * Unlike loadFoodDigits, this loader and the total and stomach loaders refill their buffer on
     * every call, using the same slot lookup.
     */
    private void loadEarnedDigits()
   	{
           	int slot = GameState.toSlot(GameState.earnedIndex);

               earnedDigits = (char[]) earnedSlots[slot - 1];

               GameState.fillSlot(GameState.earnedIndex, earnedDigits.length, earnedDigits);
   	}
    
    private void loadTotalDigits()
   	{
           	int slot = GameState.toSlot(GameState.totalIndex);

               totalDigits = (char[]) totalSlots[slot - 1];

               GameState.fillSlot(GameState.totalIndex, totalDigits.length, totalDigits);
   	}
    
    private void loadStomachDigits()
   	{
           	int slot = GameState.toSlot(GameState.stomachIndex);

               stomachDigits = (char[]) stomachSlots[slot - 1];

               GameState.fillSlot(GameState.stomachIndex, stomachDigits.length, stomachDigits);
   	}
    
    /**
     * Returns ceil(0.5 / stepTable[scaleIndex]) + 2, the start value for stomachIndex; with a step
     * of 0.25 this is ceil(2) + 2 = 4. scaleIndex comes from loadSprites, so a call before
     * loadSprites uses index 0.
     */
    private int computeSpacing()
	{
		return (int) FloatMath.ceil(0.5f / Player.stepTable[scaleIndex]) + 2;
	}
    
    /**
     * Reached only through getInstance. It caches the sound player and copies stomachLevel,
     * baseline and scaleFactor from GameState once; only stomachLevel is copied again later, in
     * reset.
     */
    private GaugeHud() {
        sound = SheepSoundPlayer.getInstance();
    	spriteCache = new Animation[6];
    	stomachLevel = GameState.getStomachLevel();
    	baseline = GameState.baseline;
    	scaleFactor = GameState.scaleFactor;
	}
    
    /**
     * Returns 1 once the paint, font and five bars are built, or 0 if any step throws, such as a
     * missing font asset. initialized is set before the try, so isInitialized reports true even
     * after a 0 return.
     */
    public final int initialize(Context pContext, SurfaceHolder pHolder)
	{
		final int error_code = 0, success_code = 1;

		initialized = true;
		context = pContext;
		surfaceHolder = pHolder;

		 scaleX = DisplayConstants.scale;
		 scaleY = DisplayConstants.density;


		try
		{
			// One paint is shared by all five bars through configureGauge, so a change to it here
			// changes them all.
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			paint.setDither(true);
			paint.setAlpha(100);
			paint.setColor(Color.WHITE);

			paint.setStrokeWidth(1.5f * scaleX);
			paint.setStyle(Paint.Style.STROKE);

			paint.setTextScaleX(scaleX * 0.79f);

			Typeface fonts = Typeface.createFromAsset(context.getAssets(),
					"fonts/sweetcandy.ttf");

			paint.setTypeface(fonts);
        		
        		stomachFull = false;
        		visible = true;
        		
        		// The first bar starts at 3/8 of the view width and runs a quarter of the width;
        		// its top sits at 1/34 of the height and its height is 1/24 of it. For an 800 by
        		// 480 view that is 300 to 500 across and about 14.1 to 34.1 down.
        		float left = GameState.viewWidth / 2f - GameState.viewWidth / 8f;
        		float top = GameState.viewHeight / 34f;
        		
        		float right = GameState.viewWidth / 4f + left;
        		float bottom = GameState.viewHeight / 24f + top;
        		
        		// Will be filled
                gauge1 = new Gauge(left, top, right, bottom);
                configureGauge(gauge1);
                gauge1.setFillColor(Color.rgb(247, 255, 0));
                // Level 0 takes the first branch, which reads only gauge1, so the call can come
                // before the other bars exist.
                setFillLevel(0);
               
                // Is empty
                right -= GameState.viewHeight / 50f;
                // Each further bar ends viewHeight / 50 sooner on the right, so for a 480 high
                // view the right edges step 500, 490.4, 480.8, 471.2 and 461.6. All share left,
                // top and bottom, and each is drawn over the earlier ones.
                gauge2 = new Gauge(left, top, right, bottom);
                // A fill right edge of 0 lies left of the bar's left edge, so the fill has no
                // positive width and draw skips this bar until setFillLevel extends it.
                gauge2.getFillRect().right = 0;
                configureGauge(gauge2);
                gauge2.setBordered(false);
                gauge2.setFillColor(Color.rgb(255, 228, 0));
                
                // Is empty
                right -= GameState.viewHeight / 50f;
                gauge3 = new Gauge(left, top, right, bottom);
                gauge3.getFillRect().right = 0;
                configureGauge(gauge3);
                gauge3.setBordered(false);
                gauge3.setFillColor(Color.rgb(255, 200, 0));
                
                // Is empty
                right -= GameState.viewHeight / 50f;
                gauge4 = new Gauge(left, top, right, bottom);
                gauge4.getFillRect().right = 0;
                configureGauge(gauge4);
                gauge4.setBordered(false);
                gauge4.setFillColor(Color.rgb(190, 255, 22));
                
                // Is empty
                right -= GameState.viewHeight / 50f;
                gauge5 = new Gauge(left, top, right, bottom);
                gauge5.getFillRect().right = 0;
                configureGauge(gauge5);
                gauge5.setBordered(false);
                gauge5.setFillColor(Color.rgb(0, 255, 0));
			
			return success_code;

		} catch (Exception e)
		{
			return error_code;
		}
	}
	
    /**
     * The integer part of level picks the bar being filled and the fraction sets how much of it:
     * level 2.5 fills gauge2 completely and sets gauge3's fill to half its width. Only that bar
     * and the one before it are written. At 5 or more, gauge5 is filled and stomachFull is set
     * only once, because the width check finds no difference after the first time.
     */
    public final void setFillLevel(float level)
    {
    	if(level < 1)
    	{
    		gauge1.getFillRect().right = gauge1.getFillRect().left
        			+ gauge1.width() * level;
    	}
    	else if(level < 2)
    	{
    		gauge1.getFillRect().right = gauge1.getFillRect().left + gauge1.width();
    		
    		 gauge2.getFillRect().right = gauge2.getFillRect().left
         			+ gauge2.width() * (level - 1.0f);
    	}
    	else if(level < 3)
    	{
    		gauge2.getFillRect().right = gauge2.getFillRect().left + gauge2.width();
    		
    		 gauge3.getFillRect().right = gauge3.getFillRect().left
         			+ gauge3.width() * (level - 2.0f);
    	}
    	else if(level < 4)
    	{
    		gauge3.getFillRect().right = gauge3.getFillRect().left + gauge3.width();
    		
    		 gauge4.getFillRect().right = gauge4.getFillRect().left
         			+ gauge4.width() * (level - 3.0f);
    	}
    	else if(level < 5)
    	{
    		gauge4.getFillRect().right = gauge4.getFillRect().left + gauge4.width();
    		
    		 gauge5.getFillRect().right = gauge5.getFillRect().left
         			+ gauge5.width() * (level - 4.0f);
    	}
    	else
    	{
    		if(gauge5.getFillRect().width() != gauge5.width())
    		{
    			gauge5.getFillRect().right = gauge5.getFillRect().left + gauge5.width();
    			stomachFull = true;
    		}

    	}
    
    }
    
    /**
     * Actor 0 selects the dark labels and digits, and any other value the light ones. The label
     * arrays are built by loadSprites, so before that call this sets the labels to null.
     */
    public final void selectTheme(int actorNo)
	{
			if (actorNo == 0) {
				activeSmallNumbers = smallDarkNumbers;
				activeLabels = darkLabels;
				activeBigNumbers = bigDarkNumbers;
			} else {
				activeSmallNumbers = smallLightNumbers;
				activeLabels = lightLabels;
				activeBigNumbers = bigLightNumbers;
			}
    }
    
    // -------------------------------------------------------------------------
    // load all the rendered labels and digits into memory
    // -------------------------------------------------------------------------
    public final void loadSprites(Context context, int scaleIndex) 
    {
    	// Kept for computeSpacing, which reset also calls.
    	this.scaleIndex = scaleIndex;

		Animation animation = null;

			Typeface fonts = Typeface.createFromAsset(context.getAssets(),
					"fonts/sweetcandy.ttf");
  
			Drawable renderedDigit;
			
			int textColor = Color.rgb(66, 22, 99);
			
				
		    // ------------
			// color labels
			// ------------
			lightLabels = new Animation[5];
			darkLabels = new Animation[5];
			
			// The five labels are rendered at sizes 11, 11, 11, 14 and 19 in the dark color, then
			// again in white, each as a one-frame animation with alpha 200.
			renderedDigit = DrawableFactory.renderText(foodLabel, context, fonts, 11f, textColor);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			darkLabels[0] = animation;
			
			renderedDigit = DrawableFactory.renderText(earnedLabel, context, fonts, 11f, textColor);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			darkLabels[1] = animation;
			
			renderedDigit = DrawableFactory.renderText(totalLabel, context, fonts, 11f, textColor);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			darkLabels[2] = animation;
			
			renderedDigit = DrawableFactory.renderText(gaugeLabel, context, fonts, 14f, textColor);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			darkLabels[3] = animation;
			
			renderedDigit = DrawableFactory.renderText(slashLabel, context, fonts, 19f, textColor);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			darkLabels[4] = animation;
			
            
			renderedDigit = DrawableFactory.renderText(foodLabel, context, fonts, 11f, Color.WHITE);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			lightLabels[0] = animation;
			
			renderedDigit = DrawableFactory.renderText(earnedLabel, context, fonts, 11f, Color.WHITE);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			lightLabels[1] = animation;
			
			renderedDigit = DrawableFactory.renderText(totalLabel, context, fonts, 11f, Color.WHITE);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			lightLabels[2] = animation;
	            
			renderedDigit = DrawableFactory.renderText(gaugeLabel, context, fonts, 14f, Color.WHITE);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			lightLabels[3] = animation;
			
			renderedDigit = DrawableFactory.renderText(slashLabel, context, fonts, 19f, Color.WHITE);
			renderedDigit.setAlpha(200);
			animation = new Animation(1);
			animation.addFrame(renderedDigit, 0);
			lightLabels[4] = animation;
	            
			// Dark labels stay the default until selectTheme switches them.
			activeLabels = darkLabels;
			
			// ------------
			// middle slash
			// ------------
			slashWidth = activeLabels[4].getCurrentDrawable().getIntrinsicWidth();
		
			labelSprite = new VisibleSprite(activeLabels[0]);

			// ----------------------------------
			// Render dark and white digits
			// ----------------------------------
			if(smallDarkNumbers == null && smallLightNumbers == null) {
				smallDarkNumbers = new Animation[10];
				smallLightNumbers = new Animation[10];
				bigDarkNumbers = new Animation[10];
				bigLightNumbers = new Animation[10];

				Typeface font = Typeface.createFromAsset(context.getAssets(),
						"fonts/sweetcandy.ttf");

				// --------------------------------------------------
				// render font - small and large sizes
				// --------------------------------------------------
				for(int i = 0; i < 10; i++) {
					animation = new Animation(1);

					textBuilder.setLength(0);

		            // foodDigits serves as a scratch buffer here: it is filled for the value i,
		            // and its text is rendered four times, small (11) and big (19), in dark and in
		            // white.
		            int slot = GameState.toSlot(i);
		            
		            foodDigits = (char[]) foodSlots[slot - 1];

		            GameState.fillSlot(i, foodDigits.length, foodDigits);
					
					renderedDigit = DrawableFactory.renderText(textBuilder.append(foodDigits), context, font, 11f, Color.rgb(66, 22, 99));
                    renderedDigit.setAlpha(200);
                    animation.addFrame(renderedDigit, 0);
					
                    smallDarkNumbers[i] = animation;
                    
                    animation = new Animation(1);
                    textBuilder.setLength(0);
		            
		            renderedDigit = DrawableFactory.renderText(textBuilder.append(foodDigits), context, font, 19f, Color.rgb(66, 22, 99));
                    renderedDigit.setAlpha(200);
                    animation.addFrame(renderedDigit, 0);
					
                    bigDarkNumbers[i] = animation;
                    
                    animation = new Animation(1);

					textBuilder.setLength(0);
					
					renderedDigit = DrawableFactory.renderText(textBuilder.append(foodDigits), context, font, 19f, Color.WHITE);
                    renderedDigit.setAlpha(200);
                    animation.addFrame(renderedDigit, 0);
					
                    bigLightNumbers[i] = animation;
                    
                    animation = new Animation(1);

					textBuilder.setLength(0);
					
					renderedDigit = DrawableFactory.renderText(textBuilder.append(foodDigits), context, font, 11f, Color.WHITE);
                    renderedDigit.setAlpha(200);
                    animation.addFrame(renderedDigit, 0);
					
                    smallLightNumbers[i] = animation;
				}

				// dark digits are active by default
				activeSmallNumbers = smallDarkNumbers;
			}

			// --------------------------
			// initialize digit sprite position
			// --------------------------
			
			hudX = GameState.getScreenWidth() - (GameState.getScreenWidth() >> 3);
			// For an 800 by 480 screen this puts the digit sprite at x = 800 - 100 = 700 and y =
			// 480 >> 3 = 60; each shift divides by 8.
			hudY = GameState.getScreenHeight() >> 3;
			
			digitSprite = new VisibleSprite(smallDarkNumbers[0]);
			digitSprite.x = hudX;
			digitSprite.y = hudY;
		    

			// reset the counters
			GameState.foodIndex = 0;
			// Counters restart at zero for the new load, while stomachIndex starts at
			// computeSpacing's value.
			GameState.earnedIndex = 0;
			GameState.totalIndex = 0;
			GameState.stomachIndex = computeSpacing();

			// invalidate the loadedIndex so that it forces load of the first "zero"
            // digit
			loadedIndex = -1;

	           // load the digits immediately prior to display
	         loadFoodDigits();
	         // If the digit loop ran, it left foodDigits holding the text for 9. With loadedIndex
	         // at 0 and foodIndex at 0, loadFoodDigits would have skipped the reload and kept that
	         // text.
	         loadEarnedDigits();
	         loadTotalDigits();
	         loadStomachDigits();
    }
    
    /**
     * Needs initialize for the bars and loadSprites for the labels, digit sprites and buffers.
     * gauge1 is always drawn; the other bars are drawn only once their fill has positive width.
     */
    public final void draw(Canvas canvas)
	{
		gauge1.draw(canvas);
		if(gauge2.getFillRect().width() > 0)
		{
			gauge2.draw(canvas);
		}
		if(gauge3.getFillRect().width() > 0)
		{
			gauge3.draw(canvas);
		}
		if(gauge4.getFillRect().width() > 0)
		{
			gauge4.draw(canvas);
		}
		if(gauge5.getFillRect().width() > 0)
		{
			gauge5.draw(canvas);
		}

		// ----------
		// Food Label
		// ----------
		labelSprite.setFrame(activeLabels[0]);

		// Worked through for a baseline of 200 and a Food label 40 wide: halfFoodWidth is 20,
		// foodX is 200 - 37 = 163, and adjustedX is 10 + 163 = 173.
		float halfFoodWidth = labelSprite.getWidth() * 0.5f;
		float foodX = baseline - 1.85f * halfFoodWidth;
		float adjustedX = labelSprite.getWidth() * 0.25f + foodX;

		labelSprite.x = foodX;
		labelSprite.y = 0;

		labelSprite.draw(canvas);

		// ------------
		// Earned Label
		// ------------
		labelSprite.setFrame(activeLabels[1]);

		float halfEarnedWidth = labelSprite.getWidth() * 0.5f;
		// With an Earned label 60 wide and the numbers above, earnedX = 173 - 5 - 30 = 138, so
		// Earned sits left of Food. Earned and Total sit at 1.7% of the view height, below Food at
		// 0.
		float earnedX = adjustedX - 0.25f * halfFoodWidth - halfEarnedWidth;
		float labelY = GameState.viewHeight*.017f;

		labelSprite.x = earnedX;
		labelSprite.y = labelY;
		
	    labelSprite.draw(canvas);
	    
	     // ---------------------------------------------------------------------
	  		// compute overall width of the earned string to center it
	  		// ---------------------------------------------------------------------
	     int digitSlot = 0;
	     float digitsWidth = 0;
	     
	  		// The width pass and the draw pass both index activeSmallNumbers by digitValue, so
	  		// every buffer character must be a digit.
	  		int digitCount = earnedDigits.length;

	  		int index;

	  		for(index = 0; index < digitCount; ++index) {    
	  			digitSlot = digitValue(earnedDigits[index]); // numeric value (0 to 9)

	  			digitSprite.setFrame(activeSmallNumbers[digitSlot]);
	  		 		digitsWidth +=  digitSprite.getWidth();
	  			}  
	  		
	  		// The start x combines the label's quarter width with a quarter of the digit run. For
	  		// example, a label width of 40 at earnedX = 100 with 30 px of digits gives 10 + 100 - 7.5
	  		// = 102.5.
	  		digitSprite.x = halfEarnedWidth * 0.5f + earnedX - 0.25f * digitsWidth;
	  		digitSprite.y = GameState.viewHeight*.037f;

	  		// -----------------------
	  		// draw the earned digits
	  		// -----------------------
	  		for(index = 0; index < digitCount; ++index) {    
	  			digitSlot = digitValue(earnedDigits[index]); // numeric value (0 to 9)
 
	  			digitSprite.setFrame(activeSmallNumbers[digitSlot]);
	  			digitSprite.draw(canvas);
	            	
	  			// Each digit advances by half its own width, so neighbouring digits overlap. The
	  			// quarter of digitsWidth subtracted above roughly centres this half-width run on
	  			// the point a quarter of the way across the label.
	  			digitSprite.x += digitSprite.getWidth() *0.5f;
	  		}  
	  		
	  		
	  		//-------------Total---------------------------------
	  		
	  		labelSprite.setFrame(activeLabels[2]);

			float halfTotalWidth = labelSprite.getWidth() * 0.5f;
			// With the numbers above, totalX = 5 + 173 = 178, to the right of Food.
			float totalX = halfFoodWidth * 0.25f + adjustedX;

			labelSprite.x = totalX;
			labelSprite.y = labelY;

			labelSprite.draw(canvas);
			
			// ---------------------------------------------------------------------
	  		// compute overall width of the food string to center it
	  		// ---------------------------------------------------------------------
	  		digitSlot = 0;
	  		digitsWidth = 0;
	     
	  		// The row under the Total label is built from foodDigits, the count that onFoodEaten
	  		// raises.
	  		digitCount = foodDigits.length;

	  		for(index = 0; index < digitCount; ++index) {    
	  			digitSlot = digitValue(foodDigits[index]); // numeric value (0 to 9)
       
	  			digitSprite.setFrame(activeSmallNumbers[digitSlot]);
	  		 	digitsWidth +=  digitSprite.getWidth();	 		
	  		}  
	  		
	  		digitSprite.x = totalX + halfTotalWidth * 0.5f - 0.25f * digitsWidth;
	  		digitSprite.y = GameState.viewHeight*.037f;
	  		
	  		// -----------------------
	  		// draw the food digits
	  		// -----------------------
	  		for(index = 0; index < digitCount; ++index) {    
	  			digitSlot = digitValue(foodDigits[index]); // numeric value (0 to 9)

	  			digitSprite.setFrame(activeSmallNumbers[digitSlot]);
	  			
	  			digitSprite.draw(canvas);

	  			digitSprite.x += digitSprite.getWidth() *.5f;
	  		}
		    
	}
	
	/**
	 * In layout mode 0 the bars change only once gauge1's fill spans its full width. Then gauge1's
	 * border and fill follow visible, and if gauge2 is still flagged filled, bars 2 to 5 stop
	 * filling whatever visible is. In other modes every bar follows visible, and the field is
	 * stored in every case.
	 */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
		
		if(GameState.layoutMode == 0)
		{
			if(gauge1.getFillRect().right == (gauge1.getFillRect().left
        			+ gauge1.width())) // only once the first gauge is full
			{
				gauge1.setBordered(visible);
				gauge1.setFilled(visible);
				
				if(gauge2.isFilled())
				{
					gauge2.setFilled(false);
					gauge3.setFilled(false);
					gauge4.setFilled(false);
					gauge5.setFilled(false);	
				}
			}
		}
		else
		{
			gauge1.setBordered(visible);
			gauge1.setFilled(visible);
			
			gauge2.setFilled(visible);
			gauge3.setFilled(visible);
			gauge4.setFilled(visible);
			gauge5.setFilled(visible);
		}
		
	}
	
	public final boolean isVisible()
	{
		return this.visible;
	}
	
	public final boolean isInitialized()
	{
		return this.initialized;
	}
	
	/**
	 * The new count reaches the screen on the next update, where loadFoodDigits sees foodIndex
	 * differ from loadedIndex. The player's charge rises only once update has found the player.
	 */
	public final void onFoodEaten()
	{
		GameState.foodIndex++;
		if(player!=null)
			player.increaseCharge();
	}
	
	public final void update()
	{
		// The player is looked up by id 2000 until it is found. Until then, onFoodEaten only counts
		// the food.
		if(player == null)
		{
			CreatureManager creatureManager = CreatureManager.getInstance();
			
			Player player = (Player) creatureManager.findSprite(2000);
			if(player != null)
				this.player = (Player) creatureManager.findSprite(2000);
		}
		
		// Food digits reload only when the count has changed, while earned and total reload on
		// every call; the stomach buffer is not refreshed here.
		loadFoodDigits();
		loadEarnedDigits();
		loadTotalDigits();
		
		// Each queued flag plays its sound at most once per update and is then cleared.
		if(pendingChime)
        {		
             sound.playSound(9);
             pendingChime = false;
        }
        if(pendingBlip)
        {		
             sound.playSound(8);
             pendingBlip = false;
        }
        if(pendingMunch)
        {
        	// Successive munches play sounds 10, 11, 13 and 12 in turn, then start over at 10.
        	switch(munchStep)
        	{
        	case 0:
        		 sound.playSound(10);
        	break;
        	case 1:
        		 sound.playSound(11);
        	break;
        	case 2:
        		 sound.playSound(13);
        	break;
        	case 3:
        		 sound.playSound(12);
        	break;
        	}
        	munchStep++;
        	
        	if(munchStep > 3)
        		munchStep = 0;
        	
             pendingMunch = false;
        }
        
        
	}
	
	/**
	 * Returns bars 2 to 5 to empty and flags them filled again, so a later setVisible can hide
	 * them. It uses the bars built by initialize, so after release it needs a fresh initialize
	 * first.
	 */
	public final void reset()
	{
		stomachFull = false;
		visible = true;
		gauge1.setFilled(true);
		gauge1.setBordered(true);
		gauge2.getFillRect().right = 0;
		gauge2.setFilled(true);
		gauge3.getFillRect().right = 0;
		gauge3.setFilled(true);
		gauge4.getFillRect().right = 0;
		gauge4.setFilled(true);
		gauge5.getFillRect().right = 0;
		gauge5.setFilled(true);
        
        stomachLevel = GameState.getStomachLevel();
        
        // ------------------
		// non-persistent ints
		// ------------------
		GameState.earnedIndex = 0;
		GameState.totalIndex = 0;
		GameState.foodIndex = 0;
		// stomachIndex restarts from computeSpacing, using the scaleIndex kept by the last
		// loadSprites.
		GameState.stomachIndex = computeSpacing();
		
		// animation
        pendingChime = false;
        pendingBlip = false;
        pendingMunch = false;
        // Clears the timing fields declared at the end of the class.
        flag = false;
        elapsedMs = 0;
        stage = 0;
		
	    // foodIndex is now 0, so loadFoodDigits reloads unless the last load was already for 0, in
	    // which case the buffer still holds that value.
	    loadFoodDigits();
	    loadEarnedDigits();
	    loadTotalDigits();
	    loadStomachDigits();
	}
	
	/**
	 * Releases what initialize() builds again on the next run when the game stops: the context,
	 * holder, paint and the five gauges, and the player looked up by update(). Clearing
	 * initialized makes the next run call initialize() again. The labels and digits stay, because
	 * loadSprites runs only once, when the level assets first load.
	 */
	public final void release()
	{
		initialized = false;
		context = null;
		surfaceHolder = null;
		paint = null;
		gauge1 = null;
		gauge2 = null;
		gauge3 = null;
		gauge4 = null;
		gauge5 = null;
		// With player null, the next update looks it up again by id 2000.
		player = null;
	}
	
	/**
	 * reset returns flag, elapsedMs and stage to these starting values; counter is not touched
	 * there.
	 */
	private int              counter = 0;
	private boolean         flag = false;
	private long              elapsedMs = 0;
	
	private int stage = 0;
	
	/**
	 * Calls the superclass finalize and discards any Throwable it throws.
	 */
	@Override
	public final void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
}
