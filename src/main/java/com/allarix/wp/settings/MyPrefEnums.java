package com.allarix.wp.settings;

import com.allarix.wp.gl.SpriteSheet;
import com.allarix.wp.lib.gl.JokoEnum;

import java.util.Locale;

public class MyPrefEnums {
	static final int INT = 0;
	static final int INT_STRING = 1;
	static final int COLOR = 2;
	static final int BOOL = 3;

	/**
	 * The wallpaper's settings, named as their preference keys. The type says how MyParams reads
	 * the key: 0 getInt, 1 an int stored as a string, 2 a colour string, 3 getBoolean. The colours
	 * and background flags default to the "Default" theme of ThemeManager.DefaultPref; the sliders
	 * default to the middle of 0..100.
	 */
	public enum PrefEnum implements JokoEnum.IJokoPref {
		SHARED_PREFS_COLOR_BACK("Background color", "#ff000d26", true, true),
		SHARED_PREFS_COLOR_1("Color 1", "#ffffffff", true, true),
		SHARED_PREFS_COLOR_2("Color 2", "-#00FF00", true, true),
		SHARED_PREFS_COLOR_3("Color 3", "-#FF0000", true, true),
		SHARED_PREFS_COLOR_4("Color 4", "-#FFFF00", true, true),
		SHARED_PREFS_USE_BACKGROUND("Use background color", true, true, false, true),
		SHARED_PREFS_FORCE_BACKGROUND("Force background", true, true, false, true),
		SHARED_PREFS_FREQ_0("Background frequency", INT, 50, 0, 100, true, false, true),
		SHARED_PREFS_FREQ_1("Color 1 frequency", INT, 50, 0, 100, true, false, true),
		SHARED_PREFS_FREQ_2("Color 2 frequency", INT, 50, 0, 100, true, false, true),
		SHARED_PREFS_FREQ_3("Color 3 frequency", INT, 50, 0, 100, true, false, true),
		SHARED_PREFS_FREQ_4("Color 4 frequency", INT, 50, 0, 100, true, false, true),

		// List preferences: the choices of the shape, ripple, touch and icon grid lists.
		SHARED_PREFS_SHAPE_TYPE("Shape", INT_STRING, 1, 0, 6, true, true, true),
		SHARED_PREFS_RIPPLE_TYPE("Ripple", INT_STRING, 0, 0, 2, true, true, true),
		SHARED_PREFS_TOUCH_TYPE("Touch effect", INT_STRING, 3, 0, 3, true, false, false),
		SHARED_PREFS_ICON_GRID_TYPE("Icon grid", INT_STRING, 0, 0, 1, true, false, true),

		SHARED_PREFS_SHAPE_SIZE("Shape size", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_GAP_SIZE("Gap size", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_SIZE_PERC("Size variation", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_OUTLINE_FREQUENCY("Outlines", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_RIPPLE_SIZE("Ripple size", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_FADE_SPEED("Fade speed", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_FADE_RANGE("Fade variation", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_SLIDE_SHAPES("Slide shapes", true, true, true, true),
		SHARED_PREFS_SLIDE_FREQUENCY("Slide frequency", INT, 50, 0, 100, true, true, true),
		SHARED_PREFS_SLIDE_SPEED("Slide speed", INT, 50, 0, 100, true, true, true),
		// Extra columns on each side, revealed by panning; Scene adds twice this many columns.
		SHARED_PREFS_SHIFT_AMOUNT("Pan columns", INT, 2, 0, 4, true, false, true),

		SHARED_PREFS_USE_ICONS("Use icons", false, false, false, true),
		SHARED_PREFS_ICON_BACKGROUNDS("Icon backgrounds", true, true, false, true),

		// Scene reads the touch settings from the params every frame, so they need no new scene.
		SHARED_PREFS_TOUCH_ENABLED("Touch", true, false, false, false),
		SHARED_PREFS_TOUCH_LIGHT_UP("Touch lights up", true, true, false, false),
		SHARED_PREFS_TOUCH_EFFECT_TIME("Touch effect time", INT, 50, 0, 100, true, false, false),
		SHARED_PREFS_TOUCH_WAVES_ENABLED("Touch waves", true, true, false, false),
		// A wave passes on when a shape's touch count equals this, so 0 would never pass it on.
		SHARED_PREFS_TOUCH_WAVE_SPEED("Wave speed", INT, 50, 1, 100, true, false, false),
		SHARED_PREFS_TOUCH_WAVE_DISTANCE("Wave distance", INT, 50, 0, 100, true, false, false),
		SHARED_PREFS_TOUCH_RAIN_FREQ("Rain", INT, 50, 0, 100, true, false, false),

		SHARED_PREFS_USE_BATTERY("Battery mode", false, false, false, true),
		SHARED_PREFS_BATTERY_COLORS_STANDARD("Standard battery colors", true, false, false, true),
		;

		public boolean defBool;
		public int defInt;
		public String defString;
		public int type;
		private final String mDisplayName;
		private final int mMin;
		private final int mMax;
		private final boolean mRandomizable;
		private final boolean mCheckedByDefault;
		private final boolean mTriggerRefresh;

		/** An int setting, read by getInt (type 0) or stored as a string (type 1). */
		PrefEnum(String displayName, int type, int def, int min, int max, boolean randomizable, boolean checked, boolean triggerRefresh) {
			this(displayName, type, false, def, String.valueOf(def), min, max, randomizable, checked, triggerRefresh);
		}

		/** A boolean setting. */
		PrefEnum(String displayName, boolean def, boolean randomizable, boolean checked, boolean triggerRefresh) {
			this(displayName, BOOL, def, 0, String.valueOf(def), 0, 1, randomizable, checked, triggerRefresh);
		}

		/** A colour string, "#aarrggbb"; a leading "-" marks it disabled. */
		PrefEnum(String displayName, String def, boolean randomizable, boolean checked) {
			this(displayName, COLOR, false, 0, def, 0, 0, randomizable, checked, true);
		}

		PrefEnum(String displayName, int type, boolean defBool, int defInt, String defString, int min, int max, boolean randomizable, boolean checked, boolean triggerRefresh) {
			mDisplayName = displayName;
			this.type = type;
			this.defBool = defBool;
			this.defInt = defInt;
			this.defString = defString;
			mMin = min;
			mMax = max;
			mRandomizable = randomizable;
			mCheckedByDefault = checked;
			mTriggerRefresh = triggerRefresh;
		}

		/** Whether a change of this setting needs the scene rebuilt. */
		public boolean getTriggerRefresh() {
			return mTriggerRefresh;
		}

		@Override
		public String getDisplayName() {
			return mDisplayName;
		}

		@Override
		public boolean getRandomizable() {
			return mRandomizable;
		}

		@Override
		public boolean isCheckedByDefault() {
			return mCheckedByDefault;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public String getName() {
			return name();
		}

		/** The lowest legal value. */
		@Override
		public int getMin() {
			return mMin;
		}

		/**
		 * One past the highest legal value: the randomizer draws nextInt(max - min) + min, so every
		 * value from min to the highest can come out.
		 */
		@Override
		public int getMax() {
			return mMax + 1;
		}

		/** Colours 2 to 4 can be switched off. */
		@Override
		public boolean getDisableable() {
			return this == SHARED_PREFS_COLOR_2 || this == SHARED_PREFS_COLOR_3 || this == SHARED_PREFS_COLOR_4;
		}
	}

	/**
	 * The icons, named as their boolean preference keys. Symmetric shapes that have no top
	 * (snowflakes, stars, flowers, leaves, sun, ball, clover) are drawn at random angles; the
	 * others stay upright. SHARED_PREFS_ICON_STAR_1 has no sprite in SpriteSheet, so it is not an
	 * icon here.
	 */
	public enum LGIcon {
		SHARED_PREFS_ICON_RAINBOW(false),
		SHARED_PREFS_ICON_CANDY_CANE(false),
		SHARED_PREFS_ICON_ANDY_RANDOM(false),
		SHARED_PREFS_ICON_SNOWFLAKE_1(true),
		SHARED_PREFS_ICON_SNOWFLAKE_2(true),
		SHARED_PREFS_ICON_SNOWFLAKE_3(true),
		SHARED_PREFS_ICON_SNOWFLAKE_4(true),
		SHARED_PREFS_ICON_SNOWFLAKE_5(true),
		SHARED_PREFS_ICON_SNOWMAN_1(false),
		SHARED_PREFS_ICON_STAR_2(true),
		SHARED_PREFS_ICON_STAR_3(true),
		SHARED_PREFS_ICON_TREE_1(false),
		SHARED_PREFS_ICON_REINDEER(false),
		SHARED_PREFS_ICON_PRESENT_1(false),
		SHARED_PREFS_ICON_EGG(false),
		SHARED_PREFS_ICON_EGG_SWOOP(false),
		SHARED_PREFS_ICON_EGG_ZIG_ZAG(false),
		SHARED_PREFS_ICON_EGG_STRIPES(false),
		SHARED_PREFS_ICON_BASKET(false),
		SHARED_PREFS_ICON_RABBIT_EARS(false),
		SHARED_PREFS_ICON_FLOPPY_EARS(false),
		SHARED_PREFS_ICON_BABY_BUNNY(false),
		SHARED_PREFS_ICON_FLOWER_1(true),
		SHARED_PREFS_ICON_FLOWER_2(true),
		SHARED_PREFS_ICON_GRASS(false),
		SHARED_PREFS_ICON_SPRING_TREE(false),
		SHARED_PREFS_ICON_SUNGLASSES(false),
		SHARED_PREFS_ICON_SUN(true),
		SHARED_PREFS_ICON_PALM_TREE(false),
		SHARED_PREFS_ICON_BEACH_BALL(true),
		SHARED_PREFS_ICON_FLIP_FLOP(false),
		SHARED_PREFS_ICON_SEVEN(false),
		SHARED_PREFS_ICON_HORSESHOE(false),
		SHARED_PREFS_ICON_POT_OF_GOLD(false),
		SHARED_PREFS_ICON_LADYBUG(false),
		SHARED_PREFS_ICON_FOUR_LEAF_CLOVER(true),
		SHARED_PREFS_ICON_BAT(false),
		SHARED_PREFS_ICON_SKULL_BONES(false),
		SHARED_PREFS_ICON_MOON(false),
		SHARED_PREFS_ICON_TOMBSTONE(false),
		SHARED_PREFS_ICON_CAT(false),
		SHARED_PREFS_ICON_GHOST(false),
		SHARED_PREFS_ICON_SPIDER(false),
		SHARED_PREFS_ICON_APPLE_1(false),
		SHARED_PREFS_ICON_PUMPKIN_1(false),
		SHARED_PREFS_ICON_TURKEY_1(false),
		SHARED_PREFS_ICON_TURKEY_2(false),
		SHARED_PREFS_ICON_ACORN(false),
		SHARED_PREFS_ICON_PILGRIM_1(false),
		SHARED_PREFS_ICON_LEAF_1(true),
		SHARED_PREFS_ICON_LEAF_2(true),
		SHARED_PREFS_ICON_LEAF_3(true),
		SHARED_PREFS_ICON_LEAF_4(true),
		SHARED_PREFS_ICON_FLASH(false),
		SHARED_PREFS_ICON_ENDZONE(false),
		SHARED_PREFS_ICON_FOOTBALL(false),
		SHARED_PREFS_ICON_FOOTBALL_HELMET(false),
		SHARED_PREFS_ICON_MARTINI(false),
		SHARED_PREFS_ICON_CHAMPAIGN(false),
		SHARED_PREFS_ICON_TOP_HAT(false),
		SHARED_PREFS_ICON_2011(false),
		SHARED_PREFS_ICON_BABY(false),
		SHARED_PREFS_ICON_RING(false),
		SHARED_PREFS_ICON_CHOC_BOX(false),
		SHARED_PREFS_ICON_HEART_1(false),
		SHARED_PREFS_ICON_HEART_2(false),
		SHARED_PREFS_ICON_ROSE(false),
		SHARED_PREFS_ICON_LOVE(false),
		SHARED_PREFS_ICON_TEDDY_BEAR(false),
		SHARED_PREFS_ICON_CHOC_KISS(false),
		SHARED_PREFS_ICON_LIPS(false),
		SHARED_PREFS_ICON_JELLY_BEAN(false),
		;

		private final boolean mRotate;
		private final SpriteSheet.Sprite mSprite;

		LGIcon(boolean rotate) {
			mRotate = rotate;
			// SHARED_PREFS_ICON_SNOWFLAKE_1 -> sharedprefsiconsnowflake1
			mSprite = SpriteSheet.Sprite.valueOf(name().toLowerCase(Locale.US).replace("_", ""));
		}

		public SpriteSheet.Sprite getSprite() {
			return mSprite;
		}

		public boolean getRotate() {
			return mRotate;
		}
	}
}
