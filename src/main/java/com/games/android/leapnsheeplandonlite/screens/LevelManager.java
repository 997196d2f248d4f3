/*
 * Builds and resets a five-lane counting level through one lazily created shared instance.
 * initLevel runs once: it decodes every bitmap, fills five lanes with shuffled multiples of a
 * step, creates five lane sprites with their digit renderers, and registers a cloud platform under
 * id 2009 and a player sheep under id 2000 with the CreatureManager. enterScene runs on every
 * entry after that: it refills the lanes, moves the platform next to the lane that starts with the
 * step value, and resets sprites, gauges, the score display and the result screen. Loading
 * progress is kept in loadStep, which getStep and getMessage report as a percent.
 */
package com.games.android.leapnsheeplandonlite.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.R;
import com.games.android.leapnsheeplandonlite.model.IntPair;
import com.games.android.leapnsheeplandonlite.model.SpritePair;
import com.games.android.leapnsheeplandonlite.entity.BaseEntity;
import com.games.android.leapnsheeplandonlite.graphics.Animation;
import com.games.android.leapnsheeplandonlite.graphics.DigitRenderer;
import com.games.android.leapnsheeplandonlite.graphics.IdSprite;
import com.games.android.leapnsheeplandonlite.graphics.Platform;
import com.games.android.leapnsheeplandonlite.graphics.Player;
import com.games.android.leapnsheeplandonlite.graphics.Selectable;
import com.games.android.leapnsheeplandonlite.graphics.SheepSprite;
import com.games.android.leapnsheeplandonlite.graphics.SquishySprite;
import com.games.android.leapnsheeplandonlite.sound.SheepSoundPlayer;
import com.games.android.leapnsheeplandonlite.util.DisplayConstants;
import com.games.android.leapnsheeplandonlite.util.DrawableFactory;
import com.games.android.leapnsheeplandonlite.util.GameState;

import java.util.ArrayList;

/**
 * Holds the level state as one shared instance. The lane arrays, the sprite list and slotBuffer
 * are created only inside initLevel, so enterScene and selectMode need initLevel to have finished
 * first.
 */
public final class LevelManager {
    /**
     * Written only by getInstance, inside its class lock; volatile so a reference published there
     * is seen by threads that read it later.
     */
    private static volatile LevelManager instance = null;
    /**
     * Public and static, so any code can read or clear it. The constructor sets it false and only
     * the last statement of initLevel sets it true; while it is false, each call to initLevel runs
     * the whole load again.
     */
    public static boolean initialized;
    /**
     * Scratch text shared by every call to getMessage; it is emptied at the start of each call,
     * and its 100-character start capacity matches charBuffer.
     */
    private static final StringBuilder textBuffer = new StringBuilder(100);
    private ScoreHud scoreHud;
    private Animation animation;
    /**
     * Decode settings used by every BitmapFactory.decodeResource call in initLevel: 16-bit RGB_565
     * pixels with dithering and density scaling, built once before the first decode.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Working animations for the player sheep. initLevel reassigns them several times while
     * building the sheep's states, then sets all four to null once the sheep has been built.
     */
    private Animation frameSetA;
    private Animation frameSetB;
    private Animation stillFrameA;
    private Animation stillFrameB;
    /**
     * Width and height of the player sheep, recorded after it is built and placed, and returned by
     * getWidth and getHeight.
     */
    private float width;
    private float height;
    /**
     * Width of the first lane sprite. It is added to, or for lanes four and five subtracted from,
     * a lane sprite's x to get the platform's anchor position.
     */
    private float spacing;
    /**
     * Height of the first lane sprite, recorded in initLevel and returned by getBaseHeight.
     */
    private float baseHeight;
    /**
     * Five lanes of slotCount values each, filled by fillLanes. Lane k is handed to the k-th lane
     * sprite through setFrameIds, and later entries refill these same arrays rather than
     * allocating new ones.
     */
    private int[] laneOne;
    private int[] laneTwo;
    private int[] laneThree;
    private int[] laneFour;
    private int[] laneFive;
    /**
     * Five-slot scratch array that holds one shuffled group before its values are dealt out, one
     * to each lane.
     */
    private int[] slotBuffer;
    /**
     * Length of sequence and timeline. It must be at least 1001, because fillLanes writes sequence
     * indices 0 to 1000.
     */
    private int frameCount;
    /**
     * Length of each lane. fillLanes writes sequence.length / 5 groups, which is 200 for 1001
     * entries, so the lanes need at least that many slots.
     */
    private int slotCount;
    /**
     * Set to 2 by initLevel and by resetStage. It picks the switch case in initLevel and is passed
     * to the Player and to GaugeHud.loadSprites.
     */
    private int stage;
    /**
     * The counting step is mode + 1 (mode 0 counts by ones, mode 4 by fives). setVariant mirrors
     * variant into GameState.variant, and variant is also passed to the display, background and
     * sprite engine loaders.
     */
    private int mode;
    private int variant;
    /**
     * Raw list of the five lane sprites in lane order: index 0 reads laneOne and index 4 reads
     * laneFive. enterScene casts entries to SquishySprite by position, so this order must not
     * change.
     */
    private ArrayList sprites;
    /**
     * Index i holds i times the step. Groups start at index 1, so index 0, which holds zero, is
     * never dealt into a lane.
     */
    private int[] sequence;
    private int[] timeline;
    /**
     * Three character buffers for the loading message. getMessage picks one through
     * GameState.getMessageIndex(loadStep), counting from one.
     */
    private final Object[] messages;
    /**
     * Fixed 100-character output of getMessage. The same array is returned on every call, so each
     * call overwrites what the last caller received.
     */
    private final char[] charBuffer;
    /**
     * True until the first fillLanes call finishes. That call advances the persistent
     * sequenceIndex; later calls use a local counter that starts at zero.
     */
    private boolean firstPass;
    private BaseEntity[] effects = null;
    /**
     * Lane slot that the first fillLanes pass writes to; it is reset to 0 when that pass ends.
     */
    private int sequenceIndex;
    private boolean busy;
    private int loadStep;
    /**
     * Fetched in initLevel, and fetched again in enterScene if it is still null, before reset is
     * called on it.
     */
    private BackgroundScene backgroundScene;
    /**
     * Screen size divided by a 480 by 320 base; for example, an 800 by 480 screen gives 1.667 and
     * 1.5.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Lane lengths chosen by the stage switch in initLevel: 10 for stages 0 to 2, 15 for stage 3
     * and 20 for stage 4. The fixed value that follows that switch then replaces the choice.
     */
    private final int tierOne = 10;
    private final int tierTwo = 15;
    private final int tierThree = 20;

    /**
     * Creates the instance on first use. The null check and the creation both happen while holding
     * the class lock, so two threads calling at the same time get one object.
     */
    public static LevelManager getInstance() {
        synchronized (LevelManager.class) {
            if (instance == null) {
                instance = new LevelManager();
            }
        }
        return instance;
    }

    /**
     * Prepares the message buffers and the first-pass state. It also sets the shared initialized
     * flag to false, so initLevel loads everything the next time it is called.
     */
    private LevelManager() {
        messages = GameState.createCharBuffers(3);
        firstPass = true;
        charBuffer = new char[100];
        effects = null;
        sequenceIndex = 0;
        busy = false;
        initialized = false;
    }

    /**
     * Settles the mode and variant, publishes them to GameState, then refills the lanes with
     * multiples of mode + 1. It is called from initLevel and from every enterScene.
     */
    private void selectMode(int selectedMode, int selectedVariant) {
        mode = selectedMode;
        variant = selectedVariant;
        // The menu's selected index wins over the passed mode whenever they differ. For example, a
        // stored mode of 0 with menu index 2 becomes 2 and keeps the passed variant.
        if (mode != CountByMenu.getInstance().getSelectedIndex()) {
            mode = CountByMenu.getInstance().getSelectedIndex();
        } else if (mode == -1) {
            mode = GameState.nextInt(4);
            variant = GameState.nextInt(4);
        }

        applyMode(mode);
        setVariant(variant);
        // Step is mode + 1: mode 0 gives 1, 2, 3…, and mode 4 gives 5, 10, 15…. Any other mode
        // leaves the lanes holding the values from the previous fill.
        switch (mode) {
        case 0:
            fillLanes(1, slotBuffer);
            break;
        case 1:
            fillLanes(2, slotBuffer);
            break;
        case 2:
            fillLanes(3, slotBuffer);
            break;
        case 3:
            fillLanes(4, slotBuffer);
            break;
        case 4:
            fillLanes(5, slotBuffer);
            break;
        default:
            break;
        }

    }

    // Fills the five lanes with shuffled groups of five consecutive multiples of step.
    private void fillLanes(int step, int[] target) {
        // Writes 1001 values, 0 through 1000 times step, so sequence must have at least 1001
        // entries. With step 3, index 4 holds 12.
        int seqIndex = 0;
        for (int i = 0; i <= 1000; i++) {
            sequence[seqIndex++] = i * step;
        }

        // Start index of the current group. It begins at 1 and moves by 5, so group g covers
        // indices 5g − 4 through 5g.
        int laneStartOffset = 1;
        int sequenceSize = sequence.length;
        int laneIndex = 0;

        // One pass per group of five. With 1001 entries this is 1001 / 5 = 200 passes, and each
        // pass writes lane slot g − 1 in all five lanes.
        for (int group = 1; group <= sequenceSize / 5; group++) {
            int lenIndex = 0;
            int extraSlot = 0;

            // Each group spans exactly five indices, so lenIndex runs 0 to 4 and the values land
            // in target[0..4]. With step 2, group 3 copies 22, 24, 26, 28 and 30.
            for (int i = laneStartOffset; i <= group * 5; i++) {
                if (lenIndex < 5) {
                    target[lenIndex] = sequence[i];
                }
                else {
                    target[extraSlot] = sequence[i];
                    extraSlot++;
                }
                lenIndex++;
            }

            int tmp;
            int targetLen = target.length;
            // Shuffles the group in place. Each slot swaps with a slot chosen by
            // GameState.nextInt(targetLen - 1), so the five values are only reordered and never
            // lost or duplicated.
            for (int i = 0; i < targetLen; i++) {
                tmp = target[i];
                int randIndex = GameState.nextInt(targetLen - 1);
                target[i] = target[randIndex];
                target[randIndex] = tmp;
            }

            laneStartOffset += 5;

            // The first fill writes through the persistent sequenceIndex and later fills use the
            // local laneIndex. Both start at slot 0 and rise together, so in either case group g
            // goes to slot g − 1 of every lane.
            if (firstPass) {
                laneOne[sequenceIndex] = target[0];
                laneTwo[sequenceIndex] = target[1];
                laneThree[sequenceIndex] = target[2];
                laneFour[sequenceIndex] = target[3];
                laneFive[sequenceIndex] = target[4];
                sequenceIndex++;
            }
            else {
                laneOne[laneIndex] = target[0];
                laneTwo[laneIndex] = target[1];
                laneThree[laneIndex] = target[2];
                laneFour[laneIndex] = target[3];
                laneFive[laneIndex] = target[4];
            }
            laneIndex++;
        }

        // Runs only once: it rewinds sequenceIndex and clears firstPass, so every later fill takes
        // the laneIndex branch.
        if (firstPass) {
            sequenceIndex= 0;
            firstPass = false;
        }

    }

    /**
     * True when the lane's first value equals the step. Slot 0 of the lanes always comes from the
     * first group, which holds step through 5 × step after shuffling, so exactly one lane matches
     * when mode is 0 to 4. For example, in mode 1 the lanes start with a shuffle of 2, 4, 6, 8 and
     * 10, and the lane starting with 2 matches.
     */
    private boolean matchesMode(int[] lane) {
        return lane[0] == (1 + mode);
    }

    /**
     * Keeps the local variant and GameState.variant equal; every variant change in this class goes
     * through here.
     */
    public final void setVariant(int newVariant) {
        variant = newVariant;
        GameState.variant = variant;
    }

    /**
     * Moves on to the second half of the current level: the next variant (2k to 2k + 1). The
     * caller then re-enters the scene, which makes it current in GameState.
     */
    public final void advanceLevel() {
        setVariant(variant + 1);
    }

    /**
     * Configures the display for the current variant. It then copies the three layout values for
     * that variant into both the primary and the secondary X, Y and Z in GameState, so both sets
     * start out equal.
     */
    public final void setupDisplay(Context context, int rotation,
                                   SurfaceHolder holder) {
        GameState.configureDisplay(context, rotation, variant, holder);
        // Expects at least three entries, which are read as X, Y and Z.
        int[] params = GameState.getLayout(variant);
        GameState.primaryX = params[0];
        GameState.primaryY = params[1];
        GameState.primaryZ = params[2];
        GameState.secondaryX = params[0];
        GameState.secondaryY = params[1];
        GameState.secondaryZ = params[2];
    }

    /**
     * Resets the loaded level for a new entry without decoding anything again. It needs initLevel
     * to have run already, because it reads the lane arrays and the sprite list that initLevel
     * creates.
     */
    public final void enterScene(Context context, SurfaceHolder holder, int rotation) {
        // Passing the current fields lets the menu's selected index override mode; the lanes are
        // then refilled with new shuffles before any sprite reads them.
        selectMode(mode, variant);
        GameState.setMode(mode);
        setupDisplay(context, rotation, holder);
        GameState.applyVariant(variant);
        SpriteEngine.getInstance().restart();
        if (backgroundScene == null) {
            backgroundScene = BackgroundScene.getInstance();
        }

        backgroundScene.reset();
        GameState.setReady(true);
        GameState.loaded = false;
        // Looks up the cloud platform by the id 2009 that initLevel registered. If the lookup does
        // not return an IdSprite, the platform and GameState anchor are left as they were.
        Selectable platform = CreatureManager.getInstance().findSprite(2009);
        if (platform instanceof IdSprite) {
            // Picks the lane whose first value is the step. For lanes one to three the anchor is
            // one sprite width to the right of that sprite's x; for lanes four and five it is one
            // width to the left. If no lane matches, anchorX keeps its previous value.
            if (matchesMode(laneOne)) {
                GameState.anchorX = ((SquishySprite) sprites.get(0)).x + spacing;
            }
            else if (matchesMode(laneTwo)) {
                GameState.anchorX = ((SquishySprite) sprites.get(1)).x + spacing;
            }
            else if (matchesMode(laneThree)) {
                GameState.anchorX = ((SquishySprite) sprites.get(2)).x + spacing;
            }
            else if (matchesMode(laneFour)) {
                GameState.anchorX = ((SquishySprite) sprites.get(3)).x - spacing;
            }
            else if (matchesMode(laneFive)) {
                GameState.anchorX = ((SquishySprite) sprites.get(4)).x - spacing;
            }

            ((IdSprite) platform).setX(GameState.anchorX);
            // GameState receives anchorX as its X and anchorX plus a quarter of the platform's
            // width as its Y. This is the same pair initLevel passes right after creating the
            // platform.
            GameState.setX(GameState.anchorX);
            GameState.setY(GameState.anchorX + ((IdSprite) platform).getWidth() * 0.25F);
            ((IdSprite) platform).setVisible(true);
        }

        SceneController.getInstance().resetAnimations();

        Selectable entity;
        // Walks every registered sprite and resets it by type. Lane sprites also redraw their
        // first lane value. The size is read again on each pass through the loop.
        for (int index = 0; index < CreatureManager.getInstance().getSpriteCount(); index++) {
            entity = CreatureManager.getInstance().getSprite(index);
            if (entity instanceof SquishySprite) {
                ((SquishySprite) entity).reset();
                // Reads slot 0 of the freshly filled lane, draws it with the sprite's own type, x
                // and width, and then advances the frame index by one, as initLevel does after its
                // first draw.
                int firstFrame = ((SquishySprite) entity).getFrameIds()[0];
                ((SquishySprite) entity).drawFrameAt(((SquishySprite) entity).getType(),
                                                     firstFrame,
                                                     ((SquishySprite) entity).x,
                                                     ((SquishySprite) entity).getWidth());
                ((SquishySprite) entity).setFrameIndex(((SquishySprite) entity).getFrameIndex() +
                                                       1);
            }
            else if (entity instanceof SheepSprite) {
                ((SheepSprite) entity).reset();
            }
            else if (entity instanceof Player) {
                ((Player) entity).reset();
                // The player's bonus limit becomes the SceneController's frame index, so that
                // value is set again on every entry.
                SceneController.getInstance().setFrameIndex(((Player) entity).getBonusLimit());
            }
        }

        GaugeHud.getInstance().reset();
        // Hides every IdSprite in SpriteBuffer whose index is 2010; other buffered sprites keep
        // their visibility.
        for (int index = 0; index < SpriteBuffer.getInstance().getSize(); index++) {
            entity = SpriteBuffer.getInstance().getSprite(index);
            if (entity instanceof IdSprite && entity.getIndex() == 2010) {
                ((IdSprite) entity).setVisible(false);
            }
        }

        // The score is set to 3, then the shown score and the HUD are reset, in that order.
        ScoreHud.getInstance().setScore(3);
        ScoreHud.getInstance().resetShownScore();
        ScoreHud.getInstance().reset();
        // Clears the active flag so the level starts inactive.
        if (GameState.isActive()) {
            GameState.setActive(false);
        }

        // Resets the result screen and hides its buttons so they do not carry over from the
        // previous entry.
        LevelResultScreen.getInstance().reset();
        LevelResultScreen.getInstance().hideButtons();

    }

    // Loads all level sprites and animations once; loadStep tracks the progress in percent.
    public final void initLevel(Context context, CreatureManager creatureManager, SurfaceHolder holder) {
        // Runs the full load once; later calls return at once while initialized is true. loadStep
        // moves from 0 to 100 through fixed points along the way.
        if (!initialized) {
            // Scale ratios against a 480 by 320 base; for example, a 960 by 640 screen gives 2.0
            // and 2.0.
            scaleX = GameState.screenWidth / 480.0F;
            scaleY = GameState.screenHeight / 320.0F;
            mode = 0;
            // Each selected level maps to an even variant, level times two. For example, level 3
            // gives variant 6, and advanceLevel later moves it to 7.
            variant = LevelSelectScreen.getInstance().getSelectedLevel() * 2;
            stage = 2;

            // stage was set to 2 just above, so this switch takes case 2 and sets 51 and 10.
            switch (stage) {
            case 0:
                frameCount = 51;
                slotCount = tierOne;
                break;
            case 1:
                frameCount = 51;
                slotCount = tierOne;
                break;
            case 2:
                frameCount = 51;
                slotCount = tierOne;
                break;
            case 3:
                frameCount = 76;
                slotCount = tierTwo;
                break;
            case 4:
                frameCount = 101;
                slotCount = tierThree;
                break;
            default:
                break;
            }

            // These fixed sizes replace the switch result: 1001 covers fillLanes' sequence indices
            // 0 to 1000, and 200 lane slots match the 1001 / 5 groups it deals.
            frameCount = 1001;
            slotCount = 100 * 2;


            backgroundScene = BackgroundScene.getInstance();
            scoreHud = ScoreHud.getInstance();
            sequence = new int[frameCount];
            timeline = new int[frameCount];
            // RGB_565 keeps 16 bits per pixel with no alpha channel, so the sprites' transparency
            // comes from setAlpha on the drawables, applied after each decode.
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            decodeOptions.inDither = true;
            decodeOptions.inScaled = true;
            loadStep = 0;
            GameState.resetDisplay();
            // Initialises the sound player only if it is not ready yet.
            if (!SheepSoundPlayer.getInstance().isReady()) {
                SheepSoundPlayer.getInstance().init(context, holder);
            }

            loadStep = 15;
            GameState.setReady(true);
            GameState.setActive(false);
            // The lanes and slotBuffer must exist before selectMode runs, because selectMode fills
            // them right away.
            laneOne = new int[slotCount];
            laneTwo = new int[slotCount];
            laneThree = new int[slotCount];
            laneFour = new int[slotCount];
            laneFive = new int[slotCount];
            slotBuffer = new int[5];
            loadStep = 30;
            // Fills all five lanes before any sprite is built, so each sprite's first frame id and
            // the anchor checks further down read real values.
            selectMode(mode, variant);
            loadStep = 45;
            loadStep = 46;
            // Loads the background for the variant that selectMode just settled, which may be a
            // random one if the mode was -1.
            BackgroundScene.getInstance().loadBackground(variant);
            loadStep = 58;
            loadStep = 60;
            sprites = new ArrayList();

            // Integer width of one lane column. For example, a playfield 480 wide gives 96, and
            // the lane sprites sit at x = 0, 96, 192, 288 and 384.
            int cellSize = GameState.playfieldWidth / 5;

            int col = 0;

            animation = null;
            Drawable drawable;
            Resources resources = context.getResources();
            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_1);

            // Decodes the first lane sprite's resting frame with the shared options and keeps it
            // at scale 1. An alpha of 220 out of 255 draws it at about 86 percent opacity.
            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            // Turns anti-aliasing off only when the drawable's paint has it on; the same check
            // follows every lane-sprite drawable.
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            // A single frame held for 1 ms, used as the sprite's base animation.
            animation = new Animation(1);
            animation.addFrame(drawable, 1L);

            SquishySprite curSprite = new SquishySprite(animation, 100);
            float startX = 0.0F;
            // Centres the sprite vertically. For example, a 320-high screen with a 64-high sprite
            // gives (320 − 64) × 0.5 = 128. Every lane sprite reuses this value.
            float startY = (GameState.getScreenHeight() - curSprite.getHeight()) * 0.5F;

            GameState.spriteHeight = curSprite.getHeight();
            animation = new Animation(1);
            drawable = resources.getDrawable(R.drawable.squishie_blue_hltd_cloud_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_hltd_cloud_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(255);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);

            animation.addFrame(drawable, 1L);

            // The highlighted cloud frame is fully opaque at 255, unlike the 220 used for the
            // bounce frames.
            curSprite.setAltAnim(animation);

            // Six bounce frames played from frame 5 down to frame 0, 60 ms each, so one pass lasts
            // 360 ms.
            animation = new Animation(6);


            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_5);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_5, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_4);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_4, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_3);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_3, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_2);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_2, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_blue_bounce_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_blue_bounce_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);
            // spacing and baseHeight come from the first sprite only, and every lane's anchor
            // offset uses that same width.
            spacing = curSprite.getWidth();
            baseHeight = curSprite.getHeight();

            curSprite.setSpecialAnim(animation);
            // Binds this sprite to laneOne. The next four sprites take laneTwo to laneFive in the
            // same way, matching their positions in the sprites list.
            curSprite.setFrameIds(laneOne);
            creatureManager.addSprite(curSprite);
            // The first sprite sits at startX, which is 0; col counts the lanes that follow in
            // steps of cellSize.
            curSprite.setX(startX);
            curSprite.setSavedX(startX);
            // Sets the y position only when the sprite still has a y of 0, so a position set
            // before this line is kept.
            if (curSprite.y == 0.0F) {
                curSprite.setY(startY);
                curSprite.setRestY(startY);
            }
            curSprite.activate();
            // Advances to the next lane column before the second sprite is placed.
            col += cellSize;
            // When this lane starts with the step value, the anchor is one sprite width to the
            // right of the sprite. enterScene repeats the same rule for each lane.
            if (matchesMode(laneOne)) {
                GameState.anchorX = curSprite.x + spacing;
            }
            sprites.add(curSprite);

            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);
            animation.addFrame(drawable, 1L);

            curSprite = new SquishySprite(animation, 101);

            animation = new Animation(1);
            resources = context.getResources();
            drawable = resources.getDrawable(R.drawable.squishie_magenta_hltd_cloud_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_hltd_cloud_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(255);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);

            animation.addFrame(drawable, 1L);

            curSprite.setAltAnim(animation);

            animation = new Animation(6);


            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_5);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_5, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_4);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_4, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_3);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_3, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_2);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_2, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_magenta_bounce_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_magenta_bounce_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            curSprite.setSpecialAnim(animation);
            curSprite.setFrameIds(laneTwo);
            creatureManager.addSprite(curSprite);
            // Sprites two to five are placed at col, so their x values are one, two, three and
            // four cell widths from the left edge.
            curSprite.setX(col);
            curSprite.setSavedX(col);
            if (curSprite.y == 0.0F) {
                curSprite.setY(startY);
                curSprite.setRestY(startY);
            }
            curSprite.activate();
            col += cellSize;
            if (matchesMode(laneTwo)) {
                GameState.anchorX = curSprite.x + spacing;
            }
            sprites.add(curSprite);

            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);
            animation.addFrame(drawable, 1L);

            curSprite = new SquishySprite(animation, 102);

            animation = new Animation(1);
            resources = context.getResources();
            drawable = resources.getDrawable(R.drawable.squishie_green_hltd_cloud_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_hltd_cloud_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(255);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);

            animation.addFrame(drawable, 1L);

            curSprite.setAltAnim(animation);

            animation = new Animation(6);


            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_5);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_5, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_4);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_4, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_3);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_3, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_2);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_2, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_green_bounce_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_green_bounce_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            curSprite.setSpecialAnim(animation);
            curSprite.setFrameIds(laneThree);
            creatureManager.addSprite(curSprite);
            curSprite.setX(col);
            curSprite.setSavedX(col);
            if (curSprite.y == 0.0F) {
                curSprite.setY(startY);
                curSprite.setRestY(startY);
            }
            curSprite.activate();
            col += cellSize;
            if (matchesMode(laneThree)) {
                GameState.anchorX = curSprite.x + spacing;
            }
            sprites.add(curSprite);

            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);
            animation.addFrame(drawable, 1L);

            curSprite = new SquishySprite(animation, 103);

            animation = new Animation(1);
            resources = context.getResources();
            drawable = resources.getDrawable(R.drawable.squishie_yellow_hltd_cloud_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_hltd_cloud_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(255);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);

            animation.addFrame(drawable, 1L);

            curSprite.setAltAnim(animation);

            animation = new Animation(6);


            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_5);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_5, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_4);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_4, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_3);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_3, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_2);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_2, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_yellow_bounce_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_yellow_bounce_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            curSprite.setSpecialAnim(animation);
            curSprite.setFrameIds(laneFour);
            creatureManager.addSprite(curSprite);
            curSprite.setX(col);
            curSprite.setSavedX(col);
            if (curSprite.y == 0.0F) {
                curSprite.setY(startY);
                curSprite.setRestY(startY);
            }

            curSprite.activate();
            col += cellSize;
            // For lanes four and five the anchor goes one sprite width to the left instead of the
            // right.
            if (matchesMode(laneFour)) {
                GameState.anchorX = curSprite.x - spacing;
            }
            sprites.add(curSprite);

            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);
            animation.addFrame(drawable, 1L);

            curSprite = new SquishySprite(animation, 104);

            animation = new Animation(1);
            resources = context.getResources();
            drawable = resources.getDrawable(R.drawable.squishie_purple_hltd_cloud_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_hltd_cloud_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(255);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation = new Animation(1);

            animation.addFrame(drawable, 1L);

            curSprite.setAltAnim(animation);

            animation = new Animation(6);


            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_5);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_5, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_4);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_4, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_3);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_3, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_2);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_2, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_1);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_1, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            drawable = resources.getDrawable(R.drawable.squishie_purple_bounce_frm_0);

            drawable = DrawableFactory.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.squishie_purple_bounce_frm_0, decodeOptions), 1.0F, 1.0F, false, 0);
            drawable.setAlpha(220);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 60L);

            curSprite.setSpecialAnim(animation);
            curSprite.setFrameIds(laneFive);

            creatureManager.addSprite(curSprite);

            curSprite.setX(col);
            curSprite.setSavedX(col);
            if (curSprite.y == 0.0F) {
                curSprite.setY(startY);
                curSprite.setRestY(startY);
            }

            curSprite.activate();
            // This last lane sprite does not advance col, because no sprite follows it.
            if (matchesMode(laneFive)) {
                GameState.anchorX = curSprite.x - spacing;
            }

            sprites.add(curSprite);

            // All five lane sprites now exist; next come the platform, the digit renderers and the
            // player.
            loadStep = 75;

            animation = new Animation(1);
            // The cloud platform is drawn at an alpha of 200 out of 255, about 78 percent opacity.
            drawable = DrawableFactory.loadResourceWithAlpha(R.drawable.cloud_platform,
                                                             decodeOptions, 200, context);

            ((BitmapDrawable) drawable).setAlpha(200);
            if (((BitmapDrawable) drawable).getPaint().isAntiAlias()) {
                ((BitmapDrawable) drawable).setAntiAlias(false);
            }

            animation.addFrame(drawable, 1L);

            Platform platform = new Platform(animation);
            creatureManager.addSprite(platform);
            // Uses the anchorX that the lane checks above set. If no lane matched, whatever
            // anchorX held before is used.
            platform.setX(GameState.anchorX);

            GameState.setX(platform.x);
            // The same X and Y pair that enterScene passes for the platform on every entry.
            GameState.setY(platform.x + platform.getWidth() * 0.25F);
            platform.setY(70.0F * DisplayConstants.density);
            // Registers the platform under 2009, the id enterScene uses with findSprite to move
            // the platform back to the anchor.
            creatureManager.addEntry(new IntPair(platform.getCount(), 2009));
            // Loads the sprite engine's resources for the current variant, reusing the same decode
            // options.
            SpriteEngine.getInstance().load(context, decodeOptions, variant);
            SpriteBuffer.getInstance();

            // One digit renderer per lane sprite, with ids 100 to 104 matching the sprite ids.
            // Each one sits a fifth of the first sprite's height below its own sprite's resting y.
            DigitRenderer digitRenderer = new DigitRenderer(context, 100);
            float showY = ((SquishySprite) sprites.get(0)).getRestY();
            // For example, with a resting y of 128 and a sprite height of 60, the renderer's y is
            // 140.
            digitRenderer.setY(showY + ((SquishySprite) sprites.get(0)).getHeight() / 5.0F);

            // The five renderers go to the SceneController's background, foreground, overlay,
            // popup and hud slots, in lane order.
            SceneController.getInstance().setBackground(digitRenderer);
            SquishySprite spriteEntity = (SquishySprite) sprites.get(0);
            int curFrame = spriteEntity.getFrameIds()[0];
            // Records the renderer's current position as its start point before the sprite draws
            // through it.
            digitRenderer.setStartX(digitRenderer.x);
            digitRenderer.setStartY(digitRenderer.y);
            spriteEntity.setRenderer(digitRenderer);
            // Draws slot 0 of the lane through the renderer, then advances the frame index by one,
            // as enterScene does on later entries.
            spriteEntity.drawFrameAt(100, curFrame, spriteEntity.x, spriteEntity.getWidth());
            spriteEntity.setFrameIndex(spriteEntity.getFrameIndex() + 1);

            digitRenderer = new DigitRenderer(context, 101);
            showY = ((SquishySprite) sprites.get(1)).getRestY();
            digitRenderer.setY(showY + ((SquishySprite) sprites.get(0)).getHeight() / 5.0F);

            SceneController.getInstance().setForeground(digitRenderer);
            spriteEntity = (SquishySprite) sprites.get(1);
            curFrame = spriteEntity.getFrameIds()[0];

            digitRenderer.setStartX(digitRenderer.x);
            digitRenderer.setStartY(digitRenderer.y);
            spriteEntity.setRenderer(digitRenderer);
            spriteEntity.drawFrameAt(101, curFrame, spriteEntity.x, spriteEntity.getWidth());
            spriteEntity.setFrameIndex(spriteEntity.getFrameIndex() + 1);

            digitRenderer = new DigitRenderer(context, 102);
            showY = ((SquishySprite) sprites.get(2)).getRestY();
            digitRenderer.setY(showY + ((SquishySprite) sprites.get(0)).getHeight() / 5.0F);


            SceneController.getInstance().setOverlay(digitRenderer);
            spriteEntity = (SquishySprite) sprites.get(2);
            curFrame = spriteEntity.getFrameIds()[0];

            digitRenderer.setStartX(digitRenderer.x);
            digitRenderer.setStartY(digitRenderer.y);
            spriteEntity.setRenderer(digitRenderer);
            spriteEntity.drawFrameAt(102, curFrame, spriteEntity.x, spriteEntity.getWidth());

            spriteEntity.setFrameIndex(spriteEntity.getFrameIndex() + 1);
            digitRenderer = new DigitRenderer(context, 103);
            showY = ((SquishySprite) sprites.get(3)).getRestY();

            digitRenderer.setY(showY + ((SquishySprite) sprites.get(0)).getHeight() / 5.0F);

            SceneController.getInstance().setPopup(digitRenderer);
            spriteEntity = (SquishySprite) sprites.get(3);
            curFrame = spriteEntity.getFrameIds()[0];
            digitRenderer.setStartX(digitRenderer.x);
            digitRenderer.setStartY(digitRenderer.y);
            spriteEntity.setRenderer(digitRenderer);
            spriteEntity.drawFrameAt(103, curFrame, spriteEntity.x, spriteEntity.getWidth());
            spriteEntity.setFrameIndex(spriteEntity.getFrameIndex() + 1);
            digitRenderer = new DigitRenderer(context, 104);
            showY = ((SquishySprite) sprites.get(4)).getRestY();
            digitRenderer.setY(showY + ((SquishySprite) sprites.get(0)).getHeight() / 5.0F);
            SceneController.getInstance().setHud(digitRenderer);
            spriteEntity = (SquishySprite) sprites.get(4);
            curFrame = spriteEntity.getFrameIds()[0];
            digitRenderer.setStartX(digitRenderer.x);
            digitRenderer.setStartY(digitRenderer.y);
            spriteEntity.setRenderer(digitRenderer);
            spriteEntity.drawFrameAt(104, curFrame, spriteEntity.x, spriteEntity.getWidth());
            spriteEntity.setFrameIndex(spriteEntity.getFrameIndex() + 1);
            SpriteEngine.getInstance();
            // The SceneController, which now holds the five renderers, becomes the
            // CreatureManager's listener.
            CreatureManager.getInstance().setListener(SceneController.getInstance());
            GaugeHud.getInstance().loadSprites(context, stage);

            loadStep = 85;
            // Running cycle: two bitmaps alternate across four frames of 300 ms each, so one full
            // cycle takes 1.2 s.
            Bitmap runningImage1 = BitmapFactory.decodeResource(context.getResources(),
                                                      R.drawable.sheep_running01, decodeOptions);
            Bitmap runningImage2 = BitmapFactory.decodeResource(context.getResources(),
                                                      R.drawable.sheep_running02, decodeOptions);
            runningImage1.getHeight();
            runningImage1.getWidth();
            frameSetA = new Animation(4);

            drawable = DrawableFactory.scaleBitmap(runningImage1, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(runningImage2, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(runningImage1, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(runningImage2, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 300L);

            // The same running frames decoded again and flipped horizontally, so the mirrored set
            // is built from separately decoded bitmaps.
            frameSetB = new Animation(4);
            Bitmap sheep1 = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_running01, decodeOptions);
            Bitmap sheep2 = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_running02, decodeOptions);
            Bitmap flipped1 = DrawableFactory.flipHorizontal(sheep1);
            Bitmap flipped2 = DrawableFactory.flipHorizontal(sheep2);

            drawable = DrawableFactory.scaleBitmap(flipped1, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(flipped2, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(flipped1, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(flipped2, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 300L);

            Bitmap stillSheep = BitmapFactory.decodeResource(context.getResources(),
                                                             R.drawable.sheep_still, decodeOptions);
            // Still poses, as one 1 ms frame each: frame set A uses the bitmap as decoded and
            // frame set B the flipped bitmap.
            stillFrameA = new Animation(1);

            drawable = DrawableFactory.scaleBitmap(stillSheep, 1.0F, 1.0F, false, 0);

            stillFrameA.addFrame(drawable, 1L);
            Bitmap flippedSheep = DrawableFactory.flipHorizontal(stillSheep);


            stillFrameB = new Animation(1);

            drawable = DrawableFactory.scaleBitmap(flippedSheep, 1.0F, 1.0F, false, 0);

            stillFrameB.addFrame(drawable, 1L);
            // The player takes the running and still sets now. The frameSetA and frameSetB fields
            // are then reassigned for the jump, rotate and turn sets, and each is passed on
            // through addState in order.
            Player playerSheep = new Player(frameSetA, frameSetB, frameSetA, frameSetB, stillFrameA, stillFrameB, stage, holder);

            // Adds the first state pair, the running sets: the decoded set first, then the flipped
            // set.
            playerSheep.addState(new SpritePair(frameSetA, frameSetB));

            Bitmap jumpUp = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_jump01, decodeOptions);

            Bitmap jumpDown = BitmapFactory.decodeResource(context.getResources(),
                                                           R.drawable.sheep_jump02, decodeOptions);

            // Jump pair: frameSetB takes the frames as decoded and frameSetA the flipped frames.
            // The pair passed on is still (A, B), so here the flipped set comes first.
            frameSetB = new Animation(2);

            drawable = DrawableFactory.scaleBitmap(jumpUp, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(jumpDown, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 300L);

            flipped1 = DrawableFactory.flipHorizontal(jumpUp);
            flipped2 = DrawableFactory.flipHorizontal(jumpDown);

            frameSetA = new Animation(2);

            drawable = DrawableFactory.scaleBitmap(flipped1, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 300L);

            drawable = DrawableFactory.scaleBitmap(flipped2, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 300L);

            new SpritePair(frameSetA, frameSetB);

            playerSheep.addState(new SpritePair(frameSetA, frameSetB));

            Bitmap right8;
            Bitmap right7;
            Bitmap right6;
            Bitmap right5;
            Bitmap right4;
            Bitmap right3;
            Bitmap right2;
            Bitmap right1;
            Bitmap left8;
            Bitmap left7;
            Bitmap left6;
            Bitmap left5;
            Bitmap left4;
            Bitmap left3;
            Bitmap left2;
            Bitmap left1;

            Bitmap rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                                R.drawable.sheep_rotate08,
                                                                decodeOptions);
            right8 = rotateImage;

            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate07,
                                                         decodeOptions);
            right7 = rotateImage;

            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate06,
                                                         decodeOptions);
            right6 = rotateImage;
            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate05,
                                                         decodeOptions);
            right5 = rotateImage;

            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate04,
                                                         decodeOptions);
            right4 = rotateImage;

            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate03,
                                                         decodeOptions);
            right3 = rotateImage;

            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate02,
                                                         decodeOptions);
            right2 = rotateImage;

            rotateImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_rotate01,
                                                         decodeOptions);
            right1 = rotateImage;

            // Rotation: decoded frames from rotate08 down to rotate01, 65 ms each, so one sweep
            // takes 520 ms. frameSetA then takes flipped copies of the same frames in the same
            // order.
            frameSetB = new Animation(8);

            drawable = DrawableFactory.scaleBitmap(right8, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right7, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right6, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right5, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right4, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right3, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right2, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right1, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);
            rotateImage = DrawableFactory.flipHorizontal(right8);
            left8 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right7);
            left7 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right6);
            left6 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right5);
            left5 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right4);
            left4 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right3);

            left3 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right2);
            left2 = rotateImage;
            rotateImage = DrawableFactory.flipHorizontal(right1);
            left1 = rotateImage;
            frameSetA = new Animation(8);

            drawable = DrawableFactory.scaleBitmap(left8, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left7, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left6, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left5, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left4, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left3, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left2, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(left1, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            // Rotation pair is passed as (B, A), with the decoded set first and the flipped set
            // second.
            playerSheep.addState(new SpritePair(frameSetB, frameSetA));

            // Turn frames are loaded in reverse order into the right variables: right8 holds
            // turn01 and right1 holds turn08.
            Bitmap turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                                R.drawable.sheep_turn01,
                                                                decodeOptions);
            right8 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn02,
                                                         decodeOptions);
            right7 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn03,
                                                         decodeOptions);
            right6 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn04,
                                                         decodeOptions);
            right5 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn05,
                                                         decodeOptions);
            right4 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn06,
                                                         decodeOptions);
            right3 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn07,
                                                         decodeOptions);
            right2 = turnImage;

            turnImage = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.sheep_turn08,
                                                         decodeOptions);
            right1 = turnImage;

            // frameSetB therefore plays turn01 through turn08, while frameSetA below plays turn08
            // back to turn01. This last pair differs by frame order, not by flipping.
            frameSetB = new Animation(8);
            drawable = DrawableFactory.scaleBitmap(right8, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right7, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right6, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right5, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right4, 1.0F, 1.0F, false, 0);

            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right3, 1.0F, 1.0F, false, 0);
            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right2, 1.0F, 1.0F, false, 0);
            frameSetB.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right1, 1.0F, 1.0F, false, 0);
            frameSetB.addFrame(drawable, 65L);
            frameSetA = new Animation(8);

            drawable = DrawableFactory.scaleBitmap(right1, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right2, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right3, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right4, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right5, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right6, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right7, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);

            drawable = DrawableFactory.scaleBitmap(right8, 1.0F, 1.0F, false, 0);

            frameSetA.addFrame(drawable, 65L);
            // Turn pair is passed as (forward, reverse). It is the fourth state added, after the
            // running, jump and rotation pairs.
            playerSheep.addState(new SpritePair(frameSetB, frameSetA));

            creatureManager.addSprite(playerSheep);
            // Registers the sheep under id 2000, after the platform's 2009 entry.
            creatureManager.addEntry(new IntPair(playerSheep.getCount(), 2000));
            playerSheep.velocityX = 0.0F;
            playerSheep.velocityY = 0.0F;
            // Starts the sheep motionless in state 8.
            playerSheep.setState(8);

            // Puts the sheep a quarter of its own width right of the anchor. For example, anchorX
            // 150 and a width of 64 give x = 166.
            playerSheep.x = GameState.anchorX + playerSheep.getWidth() * 0.25F;
            // 0.5 / 2 is a quarter, so the sheep sits a quarter of its height above the platform's
            // y. For example, at density 2 with a height of 80 this gives 140 − 20 = 120.
            playerSheep.y = 70.0F * DisplayConstants.density - playerSheep.getHeight() * 0.5F / 2.0F;

            width = playerSheep.getWidth();
            height = playerSheep.getHeight();
            playerSheep.setContext(context);
            
            loadStep = 95;
            // The score HUD is initialised only after every sprite exists, just before GameState
            // is told that loading has finished.
            scoreHud.initialize();
            
            GameState.finishLoading();
            
            // Clears this manager's references to the working animations; the objects they were
            // handed to were given them earlier and are not changed by this.
            animation = null;
            frameSetA = null;
            frameSetB = null;
            stillFrameA = null;
            stillFrameB = null;

            // initialized is set last, so the flag is true only once every step above has
            // finished.
            loadStep = 100;
            initialized = true;
        }
    }

    /**
     * Sets stage back to the same value that initLevel assigns.
     */
    public final void resetStage() {
        stage = 2;
    }

    /**
     * Keeps the local mode and GameState's mode equal; selectMode goes through here after it has
     * settled the mode.
     */
    public final void applyMode(int newMode) {
        mode = newMode;
        GameState.setMode(mode);
    }

    /**
     * Percent of initLevel completed, from 0 to 100, at the fixed points that initLevel writes.
     */
    public final int getStep() {
        return loadStep;
    }

    /**
     * Builds the progress text: the message chosen for the current loadStep, formatted with that
     * value, followed by '%'.
     */
    public final char[] getMessage() {
        textBuffer.setLength(0);
        int msgIndex = GameState.getMessageIndex(loadStep);
        // getMessageIndex is treated as counting from one, so a result of 1 selects the first
        // buffer.
        char[] msg = (char[]) messages[msgIndex - 1];
        GameState.formatMessage(loadStep, msg.length, msg);
        // Appends the whole char array, so the text is as long as the message buffer plus one.
        textBuffer.append(msg).append('%');
        // Copies into the fixed 100-character charBuffer, and getChars throws if the text is
        // longer than that. Characters past the copied length keep whatever an earlier call left
        // there.
        textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
        return charBuffer;
    }

    /**
     * Width of the player sheep as recorded in initLevel; it is 0 until initLevel has run.
     */
    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    /**
     * Calls the superclass finalizer and discards any Throwable it throws.
     */
    @Override
    public final void finalize() {
        try {
            super.finalize();
        }
        catch (Throwable ignored) {}
    }

    /**
     * Height of the first lane sprite as recorded in initLevel; it is 0 until initLevel has run.
     */
    public final float getBaseHeight() {
        return baseHeight;
    }

    /**
     * Only resets the flag; the constructor also starts it as false.
     */
    public final void clearBusy() {
        busy = false;
    }
}
