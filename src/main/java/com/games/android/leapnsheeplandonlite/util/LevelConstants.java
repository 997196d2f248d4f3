package com.games.android.leapnsheeplandonlite.util;

import com.games.android.leapnsheeplandonlite.R;

/**
 * Level data tables: the start formations and speeds of the flying sheep, the symbols shown on the
 * number tiles, the player's air states and the scenery of each country. Sheep positions and speeds
 * are in sprite units (sprites draw at twice their x and y, so a 480x320 screen is 240x160 units);
 * scenery positions are at double scale (screen pixels), halved on load.
 */
public final class LevelConstants {

	/**
	 * Sheep start formation 0, a grid of four rows of five: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_0 = {
		{ 24f, 16f }, { 72f, 16f }, { 120f, 16f }, { 168f, 16f }, { 216f, 16f },
		{ 24f, 44f }, { 72f, 44f }, { 120f, 44f }, { 168f, 44f }, { 216f, 44f },
		{ 24f, 72f }, { 72f, 72f }, { 120f, 72f }, { 168f, 72f }, { 216f, 72f },
		{ 24f, 100f }, { 72f, 100f }, { 120f, 100f }, { 168f, 100f }, { 216f, 100f }
	};

	/**
	 * Sheep start formation 1, two staggered rows of ten: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_1 = {
		{ 12f, 28f }, { 33f, 28f }, { 54f, 28f }, { 75f, 28f }, { 96f, 28f },
		{ 117f, 28f }, { 138f, 28f }, { 159f, 28f }, { 180f, 28f }, { 201f, 28f },
		{ 22f, 64f }, { 43f, 64f }, { 64f, 64f }, { 85f, 64f }, { 106f, 64f },
		{ 127f, 64f }, { 148f, 64f }, { 169f, 64f }, { 190f, 64f }, { 211f, 64f }
	};

	/**
	 * Sheep start formation 2, a V opening upward: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_2 = {
		{ 12f, 16f }, { 22f, 28f }, { 32f, 40f }, { 42f, 52f }, { 52f, 64f },
		{ 62f, 76f }, { 72f, 88f }, { 82f, 100f }, { 92f, 112f }, { 102f, 124f },
		{ 208f, 16f }, { 198f, 28f }, { 188f, 40f }, { 178f, 52f }, { 168f, 64f },
		{ 158f, 76f }, { 148f, 88f }, { 138f, 100f }, { 128f, 112f }, { 118f, 124f }
	};

	/**
	 * Sheep start formation 3, a ring around the middle of the view: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_3 = {
		{ 200f, 64f }, { 196f, 78f }, { 183f, 90f }, { 164f, 100f }, { 139f, 106f },
		{ 112f, 108f }, { 85f, 106f }, { 60f, 100f }, { 41f, 90f }, { 28f, 78f },
		{ 24f, 64f }, { 28f, 50f }, { 41f, 38f }, { 60f, 28f }, { 85f, 22f },
		{ 112f, 20f }, { 139f, 22f }, { 164f, 28f }, { 183f, 38f }, { 196f, 50f }
	};

	/**
	 * Sheep start formation 4, two parallel diagonals falling to the right: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_4 = {
		{ 8f, 16f }, { 30f, 24f }, { 52f, 32f }, { 74f, 40f }, { 96f, 48f },
		{ 118f, 56f }, { 140f, 64f }, { 162f, 72f }, { 184f, 80f }, { 206f, 88f },
		{ 8f, 40f }, { 30f, 48f }, { 52f, 56f }, { 74f, 64f }, { 96f, 72f },
		{ 118f, 80f }, { 140f, 88f }, { 162f, 96f }, { 184f, 104f }, { 206f, 112f }
	};

	/**
	 * Sheep start formation 5, two waves across the view: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_5 = {
		{ 8f, 36f }, { 31f, 49f }, { 54f, 56f }, { 77f, 53f }, { 100f, 43f },
		{ 124f, 29f }, { 147f, 19f }, { 170f, 16f }, { 193f, 23f }, { 216f, 36f },
		{ 8f, 84f }, { 31f, 97f }, { 54f, 104f }, { 77f, 101f }, { 100f, 91f },
		{ 124f, 77f }, { 147f, 67f }, { 170f, 64f }, { 193f, 71f }, { 216f, 84f }
	};

	/**
	 * Sheep start formation 6, an X across the view: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_6 = {
		{ 16f, 16f }, { 38f, 27f }, { 60f, 37f }, { 83f, 48f }, { 105f, 59f },
		{ 127f, 69f }, { 149f, 80f }, { 172f, 91f }, { 194f, 101f }, { 216f, 112f },
		{ 216f, 16f }, { 194f, 27f }, { 172f, 37f }, { 149f, 48f }, { 127f, 59f },
		{ 105f, 69f }, { 83f, 80f }, { 60f, 91f }, { 38f, 101f }, { 16f, 112f }
	};

	/**
	 * Sheep start formation 7, a diamond around the middle of the view: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_7 = {
		{ 112f, 16f }, { 131f, 26f }, { 150f, 35f }, { 170f, 45f }, { 189f, 54f },
		{ 208f, 64f }, { 189f, 74f }, { 170f, 83f }, { 150f, 93f }, { 131f, 102f },
		{ 112f, 112f }, { 93f, 102f }, { 74f, 93f }, { 54f, 83f }, { 35f, 74f },
		{ 16f, 64f }, { 35f, 54f }, { 54f, 45f }, { 74f, 35f }, { 93f, 26f }
	};

	/**
	 * Sheep start formation 8, a checkerboard of four rows, odd rows shifted half a step: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_8 = {
		{ 16f, 16f }, { 60f, 16f }, { 104f, 16f }, { 148f, 16f }, { 192f, 16f },
		{ 38f, 46f }, { 82f, 46f }, { 126f, 46f }, { 170f, 46f }, { 214f, 46f },
		{ 16f, 76f }, { 60f, 76f }, { 104f, 76f }, { 148f, 76f }, { 192f, 76f },
		{ 38f, 106f }, { 82f, 106f }, { 126f, 106f }, { 170f, 106f }, { 214f, 106f }
	};

	/**
	 * Sheep start formation 9, a loose scatter: one {x, y} row for each of the 20 sheep.
	 */
	public static final float[][] PATH_TABLE_9 = {
		{ 104f, 56f }, { 37f, 110f }, { 9f, 70f }, { 195f, 25f }, { 123f, 83f },
		{ 154f, 65f }, { 159f, 33f }, { 58f, 28f }, { 113f, 116f }, { 131f, 100f },
		{ 88f, 97f }, { 29f, 47f }, { 96f, 25f }, { 66f, 103f }, { 132f, 29f },
		{ 12f, 25f }, { 135f, 119f }, { 64f, 123f }, { 216f, 29f }, { 155f, 119f }
	};

	/**
	 * Formations the sheep of a feeding round start from: numbers of the PATH_TABLE_0 to PATH_TABLE_9 tables.
	 */
	public static final int[] PATH_KEYS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * Horizontal speeds of the flying sheep, in units per millisecond; the sign is picked when they are sent off.
	 */
	public static final float[] SPEEDS_X = { 0.01f, 0.02f, 0.03f, 0.04f };

	/**
	 * Vertical speeds of the flying sheep, in units per millisecond; the sign is picked when they are sent off.
	 */
	public static final float[] SPEEDS_Y = { 0.02f, 0.03f, 0.04f, 0.05f };

	/**
	 * Default speeds of a new sheep, in units per millisecond.
	 */
	public static final float[] VELOCITIES = { 0.02f, 0.03f, 0.04f, 0.05f };

	/**
	 * Entries of VELOCITIES a new sheep's horizontal speed is drawn from; its length must not exceed that of VELOCITIES.
	 */
	public static final int[] VELOCITY_SLOTS = { 0, 1, 2, 3 };

	/**
	 * Player states (1 jump, 2 rotate, 3 turn; 0 is running) picked for the leap after a landing.
	 */
	public static final int[] steps = { 1, 2, 3 };

	/**
	 * Symbols a number tile can show in place of its number; none is a digit.
	 */
	public static final char[] symbols = { 'P', 'A', 'U', 'S', 'E', '?', '*', '!' };

	/**
	 * Text drawn for each of the symbols, at the same index.
	 */
	public static final String[] labels = { "P", "A", "U", "S", "E", "?", "*", "!" };

	/**
	 * Symbol sets of the levels, one symbol for each of the five tiles (type 100 to 104).
	 */
	public static final char[][] levelSymbols = {
		{ '?', '?', '?', '?', '?' },
		{ '*', '*', '*', '*', '*' }
	};

	/**
	 * Symbols the five tiles (type 100 to 104) spell while the game is paused.
	 */
	public static final char[] CHAR_BUFFER = { 'P', 'A', 'U', 'S', 'E' };

	/**
	 * US scenery, middle layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] US_MID_POSITIONS = {
		{ 16f, 200f }, { 104f, 240f }, { 184f, 168f },
		{ 264f, 224f }, { 344f, 184f }, { 408f, 248f }
	};

	/**
	 * US scenery, middle layer: drawable of each sprite.
	 */
	public static final int[] US_MID_FRAMES = {
		R.drawable.us_bg_sprite_mid_0,
		R.drawable.us_bg_sprite_mid_0,
		R.drawable.us_bg_sprite_mid_0,
		R.drawable.us_bg_sprite_mid_0,
		R.drawable.us_bg_sprite_mid_0,
		R.drawable.us_bg_sprite_mid_0
	};

	/**
	 * US scenery, top layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] US_TOP_POSITIONS = {
		{ 24f, 24f }, { 152f, 56f }, { 288f, 16f },
		{ 392f, 72f }
	};

	/**
	 * US scenery, top layer: drawable of each sprite.
	 */
	public static final int[] US_TOP_FRAMES = {
		R.drawable.us_bg_sprite_top_0,
		R.drawable.us_bg_sprite_top_0,
		R.drawable.us_bg_sprite_top_0,
		R.drawable.us_bg_sprite_top_0
	};

	/**
	 * France scenery, middle layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] FRANCE_MID_POSITIONS = {
		{ 32f, 176f }, { 120f, 232f }, { 200f, 192f },
		{ 280f, 248f }, { 352f, 168f }, { 416f, 216f }
	};

	/**
	 * France scenery, middle layer: drawable of each sprite.
	 */
	public static final int[] FRANCE_MID_FRAMES = {
		R.drawable.france_bg_sprite_mid_0,
		R.drawable.france_bg_sprite_mid_0,
		R.drawable.france_bg_sprite_mid_0,
		R.drawable.france_bg_sprite_mid_0,
		R.drawable.france_bg_sprite_mid_0,
		R.drawable.france_bg_sprite_mid_0
	};

	/**
	 * France scenery, top layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] FRANCE_TOP_POSITIONS = {
		{ 56f, 40f }, { 184f, 16f }, { 312f, 64f },
		{ 400f, 24f }
	};

	/**
	 * France scenery, top layer: drawable of each sprite.
	 */
	public static final int[] FRANCE_TOP_FRAMES = {
		R.drawable.france_bg_sprite_top_0,
		R.drawable.france_bg_sprite_top_0,
		R.drawable.france_bg_sprite_top_0,
		R.drawable.france_bg_sprite_top_0
	};

	/**
	 * Mexico scenery, middle layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] MEXICO_MID_POSITIONS = {
		{ 8f, 232f }, { 88f, 184f }, { 168f, 248f },
		{ 248f, 176f }, { 328f, 240f }, { 408f, 192f }
	};

	/**
	 * Mexico scenery, middle layer: drawable of each sprite.
	 */
	public static final int[] MEXICO_MID_FRAMES = {
		R.drawable.mexico_bg_sprite_mid_0,
		R.drawable.mexico_bg_sprite_mid_0,
		R.drawable.mexico_bg_sprite_mid_0,
		R.drawable.mexico_bg_sprite_mid_0,
		R.drawable.mexico_bg_sprite_mid_0,
		R.drawable.mexico_bg_sprite_mid_0
	};

	/**
	 * Mexico scenery, top layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] MEXICO_TOP_POSITIONS = {
		{ 16f, 64f }, { 128f, 24f }, { 248f, 56f },
		{ 376f, 16f }
	};

	/**
	 * Mexico scenery, top layer: drawable of each sprite.
	 */
	public static final int[] MEXICO_TOP_FRAMES = {
		R.drawable.mexico_bg_sprite_top_0,
		R.drawable.mexico_bg_sprite_top_0,
		R.drawable.mexico_bg_sprite_top_0,
		R.drawable.mexico_bg_sprite_top_0
	};

	/**
	 * Japan scenery, middle layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] JAPAN_MID_POSITIONS = {
		{ 24f, 184f }, { 112f, 248f }, { 192f, 200f },
		{ 272f, 168f }, { 344f, 232f }, { 416f, 176f }
	};

	/**
	 * Japan scenery, middle layer: drawable of each sprite.
	 */
	public static final int[] JAPAN_MID_FRAMES = {
		R.drawable.japan_bg_sprite_mid_0,
		R.drawable.japan_bg_sprite_mid_0,
		R.drawable.japan_bg_sprite_mid_0,
		R.drawable.japan_bg_sprite_mid_0,
		R.drawable.japan_bg_sprite_mid_0,
		R.drawable.japan_bg_sprite_mid_0
	};

	/**
	 * Japan scenery, top layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] JAPAN_TOP_POSITIONS = {
		{ 40f, 16f }, { 168f, 48f }, { 296f, 24f },
		{ 408f, 56f }
	};

	/**
	 * Japan scenery, top layer: drawable of each sprite.
	 */
	public static final int[] JAPAN_TOP_FRAMES = {
		R.drawable.japan_bg_sprite_top_0,
		R.drawable.japan_bg_sprite_top_0,
		R.drawable.japan_bg_sprite_top_0,
		R.drawable.japan_bg_sprite_top_0
	};

	/**
	 * Italy scenery, middle layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] ITALY_MID_POSITIONS = {
		{ 40f, 240f }, { 120f, 176f }, { 208f, 224f },
		{ 288f, 192f }, { 360f, 248f }, { 416f, 168f }
	};

	/**
	 * Italy scenery, middle layer: drawable of each sprite.
	 */
	public static final int[] ITALY_MID_FRAMES = {
		R.drawable.italy_bg_sprite_mid_0,
		R.drawable.italy_bg_sprite_mid_0,
		R.drawable.italy_bg_sprite_mid_0,
		R.drawable.italy_bg_sprite_mid_0,
		R.drawable.italy_bg_sprite_mid_0,
		R.drawable.italy_bg_sprite_mid_0
	};

	/**
	 * Italy scenery, top layer: {x, y} of each sprite, at double scale.
	 */
	public static final float[][] ITALY_TOP_POSITIONS = {
		{ 8f, 32f }, { 136f, 72f }, { 264f, 16f },
		{ 384f, 48f }
	};

	/**
	 * Italy scenery, top layer: drawable of each sprite.
	 */
	public static final int[] ITALY_TOP_FRAMES = {
		R.drawable.italy_bg_sprite_top_0,
		R.drawable.italy_bg_sprite_top_0,
		R.drawable.italy_bg_sprite_top_0,
		R.drawable.italy_bg_sprite_top_0
	};
}
