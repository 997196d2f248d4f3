package com.games.android.leapnsheeplandonlite.screens;

/**
 * One entry of the ranking table that {@link LevelResultScreen} shows for a completed level: its
 * rank number, its "YOU RANKED #n" line, its exclamation and the word for Landon's condition.
 */
final class Rank
{
    /** The exclamation, shown as the headline above the best ranking only. */
    final CharSequence title;
    
    /** The "YOU RANKED #n" line, shown under the headline. */
    final CharSequence subheadline;
    
    /** The word for Landon's condition, shown as the main text. */
    final CharSequence mainText;
    
    /** The rank number, 1 for the best and 11 for the lowest. */
    private final int index;
    
    /**
     * Creates a ranking.
     * 
     * @param title the exclamation
     * @param index the rank number, 1 for the best
     * @param subheadline the "YOU RANKED #n" line
     * @param mainText the word for Landon's condition
     */
    Rank(CharSequence title, int index, CharSequence subheadline, CharSequence mainText)
    {
        this.title = title;
        // The number is kept apart from the "YOU RANKED #n" text, so the stored ranking does not
        // depend on that wording.
        this.index = index;
        this.subheadline = subheadline;
        this.mainText = mainText;
    }
    
    /**
     * Gets the rank number, which the result screen stores as the level's ranking.
     * 
     * @return the rank number, 1 for the best and 11 for the lowest
     */
    int getIndex()
    {
        // The result screen saves this number with the progress, so renumbering the entries
        // changes what saved rankings mean.
        return index;
    }
}
