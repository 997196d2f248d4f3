/*
 * Static display metrics read as globals; GameScreen and DrawableFactory read scale.
 */
package com.games.android.leapnsheeplandonlite.util;

public final class DisplayConstants {
    public static int screenWidth;
    public static int screenHeight;
    public static float scale;
    public static float density;
}
