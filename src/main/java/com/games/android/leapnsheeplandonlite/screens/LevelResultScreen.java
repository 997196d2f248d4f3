/*
 * Shows the result at the end of a level: a headline slides down to its resting height, then a
 * condition label, a ranking or hunger message and a yes/no retry prompt appear, and a touch on a
 * button records the player's answer. One lazily created instance holds all state, and
 * init(Context) must run before most other methods because it builds the labels, buttons and rank
 * table they use; release() drops them again. showResult() reads GameState's result type, goal
 * flag and gaugeLevel to pick the texts and writes GameState.ranking, and show() then lets
 * update() and draw() act. update() runs the slide-in and turns the touch stored by onTouchDown
 * into a selection, onTouchUp turns that selection into a made choice that callers poll, and
 * reset() and hide() clear it for the next round.
 */
package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.GameState;
import com.games.android.leapnsheeplandonlite.graphics.AnimatedText;
import com.games.android.leapnsheeplandonlite.graphics.GameButton;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;

public final class LevelResultScreen
{
    /**
     * volatile lets the double-checked locking in getInstance() see a fully built instance from
     * any thread.
     */
    private static volatile LevelResultScreen instance = null;
    /**
     * Built by init() in order from #11 (ranks[0]) to #1 (ranks[10]), so a higher index is a
     * better ranking; showResult() walks it in that order.
     */
    private Rank[] ranks; // 11 rankings
    private static final CharSequence landonTitle = "LANDON'S CONDITION";
    private static final CharSequence retryLabel = "RETRY?";
    private static final CharSequence retryPrompt = "RETRY FOR BETTER RANKING?";
    private static final CharSequence yesLabel = "Yes";
    private static final CharSequence noLabel = "No";
    private static final CharSequence completedTitle = "LEVEL COMPLETED!";
    private static final CharSequence uncompletedTitle = "LEVEL UNCOMPLETED!";
    private static final CharSequence rankPrefix = "YOU RANKED #";
    private static final CharSequence tryAgainTitle = "TRY AGAIN!";
    private static final CharSequence emptyText = "";
    private static final CharSequence encourageText = "Give it another whirl!";
    /**
     * Each row is {subheadline, main text} for a failed level in ranking mode, chosen in 0.1 steps
     * of gaugeLevel.
     */
    private static CharSequence[][] failMessages = {{"He's Short Of Starving!", "Dead"},
                                                        {"What A Shame!", "Twiggy"},
                                                        {"How Sad!", "Puny"},
                                                        {"He's Limping Along!", "Crippled"},
                                                        {"Holy Half Empty!", "Half-Empty"},
                                                        {"Success! Malnourished!", "Defective"},
                                                        {"Baa Baa... Bulimia!", "Bulimic"},
                                                        {"Keep A Chompin' Chump!", "Craving"},
                                                        {"Gobbling Gone Bye Bye!", "Angry"},
                                                        {"Barely Brimming!", "Anxious"}};

    /**
     * Rows are {subheadline, main text} for the mode where GameState.resultType is 0; the first
     * ten are chosen by gaugeLevel on failure, and the last row is used only when the goal is
     * reached.
     */
    private static CharSequence[][] hungryMessages = {{" ", "Hungry"},
                                                        {" ", "Still Hungry"},
                                                        {" ", "Wanting More"},
                                                        {" ", "Dreaming For More"},
                                                        {" ", "Half Way There"},
                                                        {" ", "Seeking For More"},
                                                        {" ", "Still Hunting"},
                                                        {" ", "Still Craving"},
                                                        {" ", "Still Searching"},
                                                        {" ", "Anxious For More"},
                                                        {"Fantastic Job!", "Plump And Happy!"}};

    private AnimatedText headline = null;
    private AnimatedText subheadline = null;
    private AnimatedText landonLabel = null;
    private AnimatedText mainLabel = null;
    private AnimatedText retryTextLabel = null;
    private GameButton yesButton = null;
    private GameButton noButton = null; 
    private Paint paint = null;
    private float originX;
    /**
     * Resting height of the headline, recorded in init() before layoutLabels() moves the headline
     * above the top edge.
     */
    private float targetY;
    private float unitSize;
    private boolean visible;
    private boolean won;
    private boolean initialized;
    private boolean touchDown;
    private float touchX;
    private float touchY;
    /**
     * 0 for yes, 1 for no, -1 for no selection; it stays set after the touch ends until
     * clearSelection() or reset().
     */
    private int selectedIndex;
    private float gapUnit;
    /**
     * Set only by onTouchUp() when a button was selected, so callers know the player has answered.
     */
    private boolean choiceMade;
    /**
     * Latches once the headline has landed, so the labels and buttons are revealed once per
     * showing and touches count only afterwards.
     */
    private boolean animationDone;
    
    private LevelResultScreen()
    {
    }
    
    /**
     * Both null checks are needed: the outer one skips the lock once the instance exists, the
     * inner one stops two threads that passed the outer check together from each building one.
     */
    public static LevelResultScreen getInstance()
    {
        if(instance == null)
        {
            synchronized(LevelResultScreen.class)
            {
                if(instance == null)
                {
                    instance = new LevelResultScreen();
                }
            }
        }    
        
        return instance;
    }
    
    /**
     * Needs paint, unitSize and gapUnit to be set first, which is why init() calls it only after
     * creating the paint. Both buttons share the one paint object, and they start unfilled,
     * because filling is how update() marks the selected button.
     */
    private void styleButton(GameButton buttonRef)
    {
        buttonRef.setPaint(paint);
        buttonRef.setLabelStyle(Paint.Style.FILL);
        buttonRef.setLabelSize(13.0f * unitSize);
        buttonRef.setFilled(false);
        buttonRef.setCornerRadiusX(gapUnit * 20.0f);
        buttonRef.setCornerRadiusY(unitSize * 20.0f);
        buttonRef.setBorderColor(Color.rgb(255, 255, 255));
        buttonRef.setFillColor(Color.rgb(74, 145, 178));
        buttonRef.setLabelColor(Color.rgb(255, 255, 255));
        buttonRef.clearCaption();    
    }
    
    /**
     * Each text setter lays the label out again through GameState.layoutText, because the new text
     * can have a different width.
     */
    private void setHeadline(CharSequence text)
    {
        headline.setText(text);
        GameState.layoutText(headline);    
    }
    
    private void setMainText(CharSequence text)
    {
        mainLabel.setText(text);
        GameState.layoutText(mainLabel);    
    }
    
    private void setRetryText(CharSequence text)
    {
        retryTextLabel.setText(text);
        GameState.layoutText(retryTextLabel);    
    }
    
    private void setSubheadline(CharSequence text)
    {
        subheadline.setText(text);
        GameState.layoutText(subheadline);    
    }
    
    /**
     * Puts the headline half its scaled text height above y = 0, so the slide-in starts off
     * screen, and hides the lower labels with alpha 0 until update() reveals them. Both init() and
     * reset() call it, so each showing starts from the same state.
     */
    private void layoutLabels()
    {
        headline.y = -headline.getTextSize() * unitSize / 2.0f;
        // Keeps the subheadline one scaled text height below the headline; draw() repeats this
        // every frame while the headline moves.
        subheadline.y = headline.y + headline.getTextSize() * unitSize;
        setSubheadline(emptyText);
        landonLabel.setAlpha(0);
        mainLabel.setAlpha(0);
        retryTextLabel.setAlpha(0);
    }
    
    /**
     * Type 0 gives purple-on-white buttons and restyles the labels through applyPaint(); any other
     * value gives white-on-purple buttons and white labels. Both paths set alpha 180 on every
     * label and button they touch.
     */
    public final void setTheme(int type)
    {
        if(type == 0)
        {
            headline.applyPaint();
            headline.setAlpha(180);
            landonLabel.applyPaint();
            landonLabel.setAlpha(180);
            mainLabel.applyPaint();
            mainLabel.setAlpha(180);
            retryTextLabel.applyPaint();
            retryTextLabel.setAlpha(180);
                    
            yesButton.setAlpha(180);
            yesButton.setBorderColor(Color.rgb(66, 22, 99));
            yesButton.setFillColor(Color.WHITE);
            yesButton.setLabelColor(Color.rgb(66, 22, 99));
            
            noButton.setAlpha(180);
            noButton.setBorderColor(Color.rgb(66, 22, 99));
            noButton.setFillColor(Color.WHITE);
            noButton.setLabelColor(Color.rgb(66, 22, 99));
            noButton.getPaint().setAlpha(180);
        }
        else 
        {
            yesButton.setAlpha(180);
            yesButton.setBorderColor(Color.WHITE);
            yesButton.setFillColor(Color.rgb(66, 22, 99));
            yesButton.setLabelColor(Color.WHITE);
            
            noButton.setAlpha(180);
            noButton.setBorderColor(Color.WHITE);
            noButton.setFillColor(Color.rgb(66, 22, 99));
            noButton.setLabelColor(Color.WHITE);   
            
            headline.setColor(Color.WHITE);
            headline.setAlpha(180);
            landonLabel.setColor(Color.WHITE);
            landonLabel.setAlpha(180);
            mainLabel.setColor(Color.WHITE);
            mainLabel.setAlpha(180);
            retryTextLabel.setColor(Color.WHITE);
            retryTextLabel.setAlpha(180);
        }
    }
    
    /**
     * Does nothing until show() has been called.
     */
    public final void update(long gameTime)
    {
        if(visible)
        {
            if(!animationDone)
            {
                headline.update(gameTime);
                // velocityY is zeroed and y is clamped once the headline passes targetY; while the
                // headline is still short of targetY, velocityY is set to 0.3. The landing test
                // below therefore holds only after the clamp.
                if(headline.y > targetY)
                {
                    headline.y = targetY;
                    headline.velocityY = 0.0f;
                }
                else if(headline.velocityY != 0.3f)
                {
                    if(headline.y != targetY)
                    {
                        headline.velocityY = 0.3f;
                    }
                }
            
                if(headline.y == targetY && headline.velocityY == 0.0f)
                {
                    // On landing, every label returns to alpha 180 and the main text is colored by
                    // won, green for a completed level and red otherwise, so showResult() must run
                    // before the landing.
                    headline.setAlpha(180);
                    subheadline.setAlpha(180);
                    landonLabel.setAlpha(180);
                    mainLabel.setAlpha(180);

                    if(won)
                    {
                        mainLabel.setColor(Color.rgb(0, 190, 100));
                    }
                    else 
                    {
                        mainLabel.setColor(Color.RED);
                    }
                
                    retryTextLabel.setAlpha(180);
                    yesButton.setVisible(true);
                    noButton.setVisible(true);
                    animationDone = true;
                }
            }            
            
            // Checks a 1×1 rectangle at the touch point against each button, so the press picks
            // whichever button it lands on, with yes tested first; a press outside both keeps the
            // previous selection.
            if(touchDown && animationDone)
            {
                if(yesButton.intersects(touchX, touchY, touchX + 1.0f, touchY + 1.0f))
                {
                    yesButton.setFilled(true);
                    noButton.setFilled(false);
                    selectedIndex = 0;
                }
                else if(noButton.intersects(touchX, touchY, touchX + 1.0f, touchY + 1.0f))
                {
                    noButton.setFilled(true);
                    yesButton.setFilled(false);
                    selectedIndex = 1;
                }
            }           
        }
    }
    
    /**
     * Order matters here: unitSize and gapUnit are read before the labels and buttons are sized,
     * the labels exist before layoutLabels(), and the paint exists before styleButton().
     */
    public final void init(Context context)
    {
        // eleven rankings
        initialized = true;
        ranks = new Rank[11];
        
        // One builder is cleared with setLength(0) and reused for each "YOU RANKED #n" string;
        // every string's number matches the integer passed with it.
        StringBuilder builder = new StringBuilder();
        builder.append(rankPrefix).append("11");
        // element 0
        ranks[0] = new Rank("Can't Complain!", 11, builder.toString(), "Content");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("10");

        // element 1
        ranks[1] = new Rank("Plop Plop Fizz Fizz!", 10, builder.toString(), "Bloated");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("9");
        

        // element 2
        ranks[2] = new Rank("All Mine, Mine, Mine!", 9, builder.toString(), "Greedy");

        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("8");
        
        // element 3
        ranks[3] = new Rank("Oh My Gordo!", 8, builder.toString(), "Muy Gordo");

        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("7");

        // element 4
        ranks[4] = new Rank("Engorgement!", 7, builder.toString(), "Engorged");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("6");

        // element 5
        ranks[5] = new Rank("Poot, Poot, Burp, Burp!", 6, builder.toString(), "Gassy");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("5");

        // element 6
        ranks[6] = new Rank("Nom Nom Nom Nom!", 5, builder.toString(), "Scarfing");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("4");

        // element 7
        ranks[7] = new Rank("Wicked Wolfing!", 4, builder.toString(), "Wolfster");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("3");

        // element 8
        ranks[8] = new Rank("Prehistoric Gulp", 3, builder.toString(), "Rotundrous");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("2");

        // element 9
        ranks[9] = new Rank("Munch Master!", 2, builder.toString(), "Master");
        
        builder.setLength(0);
        builder.append(rankPrefix);
        builder.append("1");

        // element 10
        ranks[10] = new Rank("!@#!@!$!#!", 1, builder.toString(), "Mutha Sucka");
        
        // won starts true; reset() sets it false, and showResult() decides it for each level.
        won = true;
        visible = false;
        touchDown = false;
        selectedIndex = -1;
        choiceMade = false;
        animationDone = false;
        gapUnit = DisplayConstants.scale;
        unitSize = DisplayConstants.density;
        headline = new AnimatedText(context, 20.0f);
        headline.setAlpha(180);
        headline.setText(emptyText);
        GameState.layoutText(headline);
        // The headline is first placed at its resting height so that targetY can record that
        // height; layoutLabels() below then lifts it above the screen for the slide-in.
        headline.y = GameState.titleHeight / 1.9f;
        originX = headline.x;
        targetY = headline.y;

        subheadline = new AnimatedText(context, 17.0f);
        subheadline.setAlpha(180);
        subheadline.setText(emptyText);
        GameState.layoutText(subheadline);
        // The landon, main and retry labels sit at fixed fractions of the screen height (1/2.25,
        // 1/1.9, 1/1.45), so they stay in place while the headline moves.
        subheadline.y = headline.y + (headline.getTextSize() * unitSize);
        
        landonLabel = new AnimatedText(context, 14.0f);
        landonLabel.setAlpha(180);
        landonLabel.setText(landonTitle);
        GameState.layoutText(landonLabel);
        landonLabel.y = GameState.screenHeight / 2.25f;
        
        mainLabel = new AnimatedText(context, 29.0f);
        mainLabel.setAlpha(180);
        mainLabel.setText(emptyText);
        GameState.layoutText(mainLabel);
        mainLabel.y = GameState.screenHeight / 1.9f;

        retryTextLabel = new AnimatedText(context, 12.5f);
        retryTextLabel.setAlpha(180);
        retryTextLabel.setText(retryLabel);
        GameState.layoutText(retryTextLabel);
        retryTextLabel.y = GameState.screenHeight / 1.45f;
        
        layoutLabels();
        
        // The two buttons share a row from height/1.4 down 30 density units and leave 10 scale
        // units between them at the center. For example, with a width of 900 and scale 1, yes
        // spans x 300 to 445 and no spans 455 to 600.
        yesButton = new GameButton(GameState.screenWidth / 3.0f, 
        		GameState.screenHeight / 1.4f, 
                GameState.screenWidth / 2.0f - 5.0f * gapUnit, 
                GameState.screenHeight / 1.4f + 30.0f * unitSize, 
                yesLabel
        );   
    
    	noButton = new GameButton(GameState.screenWidth / 2.0f + 5.0f * gapUnit,
		    	GameState.screenHeight / 1.4f,
		        GameState.screenWidth - GameState.screenWidth / 3.0f,
		        GameState.screenHeight / 1.4f + 30.0f * unitSize,
		        noLabel
	    );
    	
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DisplayConstants.scale * 2.0f);
        paint.setStyle(Paint.Style.STROKE);
        // The typeface is loaded from the app's assets; Typeface.createFromAsset throws if the
        // file is not there.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/sweetcandy.ttf");
        paint.setTypeface(tf);
        styleButton(yesButton);
        styleButton(noButton);
        // The buttons stay hidden until update() sees the headline land.
        hideButtons();
    }
    
    /**
     * Draws nothing while hidden. The subheadline's position is refreshed before it is drawn so
     * that it follows the sliding headline.
     */
    public final void draw(Canvas canvas)
    {
        if(visible)
        {
            headline.draw(canvas);
            subheadline.y = headline.y + (headline.getTextSize() * unitSize);
            subheadline.draw(canvas);
            landonLabel.draw(canvas);
            mainLabel.draw(canvas);
            retryTextLabel.draw(canvas);
            yesButton.draw(canvas);
            noButton.draw(canvas);   
        } 
    }
    
    /**
     * Stores the position only; update() does the hit test later, and only once animationDone is
     * set.
     */
    public final boolean onTouchDown(int action, float x, float y)
    {
        // Only action 0 starts a touch.
        if(action == 0)
        {
            touchX = x;
            touchY = y;
            touchDown = true;
            return true;
        }
        
        return false;
    }
    
    public final boolean isInitialized() 
    {
        return initialized;
    }
    
    /**
     * Returns true for action 1 whether or not a choice was made, so the caller knows the event
     * was consumed.
     */
    public final boolean onTouchUp(int action)
    {
        // Only action 1 ends the touch, and a choice counts only if a button was selected while
        // pressed.
        if(action == 1)
        {
            touchDown = false;
            if(selectedIndex >= 0)
            {
                // Sound 2 is the confirm sound played through the shared SheepSoundPlayer.
                SheepSoundPlayer.getInstance().playSound(2);
                choiceMade = true;
            }            
            return true;
        }
        return false;
    }
        
    public final void hideButtons()
    {
           yesButton.setVisible(false);
           noButton.setVisible(false);
    }
    
    /**
     * Also clears the shared GameState.gaugeLevel, and it re-hides the lower labels and lifts the
     * headline through layoutLabels() so the next show() animates again. It does not hide the
     * buttons; hide() does that.
     */
    public final void reset()
    {
        GameState.gaugeLevel = 0.0f;
        won = false;
        visible = false;
        animationDone = false;
        layoutLabels();
        touchDown = false;
        selectedIndex = -1;
        choiceMade = false;
        yesButton.setFilled(false);
        noButton.setFilled(false);        
    }
    
    public final boolean isVisible()
    {
        return visible;    
    }
    
    /**
     * Only sets the flag, so showResult() should already have chosen the texts.
     */
    public final void show()
    {
        visible = true;
    }
    
    /**
     * Hides the screen and its buttons and clears the choice, so the next result is shown and
     * answered afresh.
     */
    public final void hide()
    {
        visible = false;
        hideButtons();
        clearChoice();
    }
    
    /**
     * Releases what init() builds again on the next run when the game stops: the rankings, labels,
     * buttons and their paint. Clearing initialized makes the next run call init() again.
     */
    public final void release()
    {
        initialized = false;
        visible = false;
        ranks = null;
        headline = null;
        subheadline = null;
        landonLabel = null;
        mainLabel = null;
        retryTextLabel = null;
        yesButton = null;
        noButton = null;
        paint = null;
    }
    
    @Override
    public final void finalize()
    {
        // Any Throwable from Object.finalize is discarded.
        try
        {
            super.finalize();
        }
        catch(Throwable t)
        { 
        }    
    }
    
    public final boolean isChoiceMade()
    {
        return choiceMade;
    }
    
    public final void clearChoice()
    {
        choiceMade = false;
    }
    
    /**
     * Read after isChoiceMade() is true: 0 means retry, 1 means decline.
     */
    public final int getSelectedIndex()
    {
        return selectedIndex;    
    }
    
    public final void clearSelection()
    {
        selectedIndex = -1;
    }
    
    /**
     * A nonzero resultType ranks a completed level from ranks by gaugeLevel, or picks a
     * failMessages row. resultType 0 uses hungryMessages for both outcomes. Every path that sets
     * texts also sets won for the later color choice.
     */
    public final void showResult()
    {
        float threshold = 0.0f;
        
        if(GameState.resultType != 0)
        {
            if(GameState.isGoalReached())
            {
                for(int i = 0; i < ranks.length; i++)
                {
                    // Thresholds rise by 0.425 from 1.1, so ranks[0] (#11) covers fill below 1.1
                    // and ranks[10] (#1) covers fill below 5.35; the first threshold above
                    // gaugeLevel picks the ranking.
                    threshold = i * 0.425f + 1.1f;        
                    // For example, gaugeLevel 2.0 passes 1.1, 1.525 and 1.95 and stops at i = 3
                    // (2.375), giving ranks[3], "YOU RANKED #8".
                    if(GameState.gaugeLevel < threshold)
                    {
                        setHeadline(completedTitle);
                        Rank rankRef = ranks[i];
                        setSubheadline(rankRef.subheadline);
                        GameState.ranking = rankRef.getIndex();                    
                        setMainText(rankRef.mainText); 
                        // Only the #1 ranking, ranks[10], gets the plain retry label; every other
                        // ranking is asked whether to retry for a better one.
                        if(rankRef.getIndex() != 1)
                        {
                            setRetryText(retryPrompt);    
                        }
                        else
                        {
                            setRetryText(retryLabel);
                        }
                    
                        break;
                    }    
                }
            
                // above the highest threshold: use the top ranking
                if(GameState.gaugeLevel > threshold)
                {
                    // Reached when no threshold broke the loop, so threshold holds the last value,
                    // 5.35. For example, gaugeLevel 6.0 gets ranks[10]. After a break, threshold
                    // is above gaugeLevel and this branch is skipped.
                    Rank rank = ranks[ranks.length - 1];
                    setSubheadline(rank.subheadline);
                    GameState.ranking = rank.getIndex();
                    // Unlike the loop, this path uses the rank's own title as the headline instead
                    // of completedTitle.
                    setHeadline(rank.title);
                    setMainText(rank.mainText);
                    setRetryText(retryLabel);
                    
                }

                won = true;
            }
            else
            {
                // The failure path does not set GameState.ranking, so it keeps whatever value it
                // had before.
                won = false;
                for(int i = 0; i < failMessages.length; i++)
                {
                    // Fail messages step by 0.1, so gaugeLevel 0.25 picks index 2 ("Puny"); the
                    // last bound is 1.0.
                    if(GameState.gaugeLevel < 0.1f + i * 0.1f)
                    {
                        setHeadline(uncompletedTitle);
                        setSubheadline(failMessages[i][0]);
                        setMainText(failMessages[i][1]);
                        setRetryText(retryLabel);
                        break;
                    }    
                }
            }
        }
        else
        {
            if(GameState.isGoalReached())
            {
                setHeadline(completedTitle);
                // A reached goal always takes the final "Fantastic Job!" row, whatever gaugeLevel
                // is.
                setSubheadline(hungryMessages[hungryMessages.length - 1][0]);
                setMainText(hungryMessages[hungryMessages.length - 1][1]);
                setRetryText(retryLabel);
                won = true;
            }
            else
            {
                won = false;
                // For example, gaugeLevel 0.45 fails the bounds up to 0.4 and stops at i = 4
                // (0.5), showing "Half Way There" under the fixed encouragement subheadline.
                for(int i = 0; i < hungryMessages.length - 1; i++)
                {
                    // Same 0.1 steps over hungryMessages up to 1.0, leaving out the last entry;
                    // return ends the method once a message is chosen.
                    if(GameState.gaugeLevel < 0.1f + i * 0.1f)
                    {
                        setHeadline(uncompletedTitle);
                        setSubheadline(encourageText);
                        setMainText(hungryMessages[i][1]);
                        setRetryText(retryLabel);
                        return;
                    }    
                }
            }
        }
    }
}
