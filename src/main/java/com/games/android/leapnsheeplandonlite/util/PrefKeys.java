package com.games.android.leapnsheeplandonlite.util;

/**
 * Preference names. The file name and the level 10 key are spelled as shown, and stored data is
 * found only under these exact strings.
 */
public final class PrefKeys {

    /**
     * Name of the shared preferences file for the app
     */
    public static final CharSequence PREFS_NAME = "LeapNSheepPrefernces";

    /**
     * Key for the highest level completed
     */
    public static final CharSequence HIGHEST_LEVEL_KEY = "highestLevelCompleted";

    /**
     * Key for the score
     */
    public static final CharSequence score = "score";


    /**
     * Key for the level 1 ranking
     */
    private static CharSequence LEVEL1_RANKING_KEY = "level1Ranking";

    /**
     * Key for the level 2 ranking
     */
    private static CharSequence LEVEL2_RANKING_KEY = "level2Ranking";

    /**
     * Key for the level 3 ranking
     */
    private static CharSequence LEVEL3_RANKING_KEY = "level3Ranking";

    /**
     * Key for the level 4 ranking
     */
    private static CharSequence LEVEL4_RANKING_KEY = "level4Ranking";

    /**
     * Key for the level 5 ranking
     */
    private static CharSequence LEVEL5_RANKING_KEY = "level5Ranking";

    /**
     * Key for the level 6 ranking
     */
    private static CharSequence LEVEL6_RANKING_KEY = "level6Ranking";

    /**
     * Key for the level 7 ranking
     */
    private static CharSequence LEVEL7_RANKING_KEY = "level7Ranking";

    /**
     * Key for the level 8 ranking
     */
    private static CharSequence LEVEL8_RANKING_KEY = "level8Ranking";

    /**
     * Key for the level 9 ranking
     */
    private static CharSequence LEVEL9_RANKING_KEY = "level9Ranking";

    /**
     * Key for the level 10 ranking
     */
    private static CharSequence LEVEL10_RANKING_KEY = "leve10Ranking";

    /**
     * Gets the key a level's ranking is stored under.
     *
     * @param level the level, 1 to 10
     * @return the ranking key of that level
     */
    public static CharSequence getRankingKey(final int level) {
        final CharSequence[] keys = {LEVEL1_RANKING_KEY, LEVEL2_RANKING_KEY, LEVEL3_RANKING_KEY,
                LEVEL4_RANKING_KEY, LEVEL5_RANKING_KEY, LEVEL6_RANKING_KEY, LEVEL7_RANKING_KEY,
                LEVEL8_RANKING_KEY, LEVEL9_RANKING_KEY, LEVEL10_RANKING_KEY};
        return keys[level - 1];
    }
}
