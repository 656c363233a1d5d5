/*
 * Holds the wallpaper's rendering settings and rebuilds them from SharedPreferences each time
 * update runs. The constructor seeds fields from PrefEnum defaults. update reads each preference
 * and turns slider percentages into sizes, frame counts and probabilities. It also settles how
 * settings depend on each other: icons fix the shape, and ripples, sliding or the battery force
 * the background on. It then builds the colour array, a cumulative frequency table and the
 * touch-scale tables. update also caches the boolean and colour preferences in maps that
 * getBoolean and getColorScale read, and fills the icon list that getRandomIcon draws from.
 */
package com.allarix.wp.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.allarix.wp.gl.Scene;
import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.settings.MyPrefEnums.LGIcon;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class MyParams extends IParams {
	// Standard battery colors
	public static ArrayList<ColorScale> mColorListStandard = new ArrayList<ColorScale>();

	static {
		mColorListStandard.add(new ColorScale(0.0f, 1.0f, 0.0f));
		mColorListStandard.add(new ColorScale(1.0f, 1.0f, 0.0f));
		mColorListStandard.add(new ColorScale(1.0f, 0.5f, 0.0f));
		mColorListStandard.add(new ColorScale(1.0f, 0.0f, 0.0f));
	}

	public boolean mUseBackground;
	public boolean mForceBackground;
	/**
	 * Packed ARGB value from Color.parseColor, or Color.BLACK when the stored string does not
	 * parse.
	 */
	public int mBackColorInt;
	/**
	 * Rebuilt on every update in this order: the background colour (only when mUseBackground is
	 * set), colour 1, then each of colours 2 to 4 that is set and enabled.
	 */
	public ArrayList<ColorScale> mColorList;
	public int mRainLimit;
	public float mOutlineFreq;

	public boolean mSlideShapes;
	public int mSlideFreq;
	public int mSlideTime;
	public int mShapeType;
	public int mRippleType;
	public int mRippleSize;
	public int mSizePerc;
	/**
	 * The palette taken from mColorList: only its first two entries in battery mode, otherwise all
	 * of them.
	 */
	public ColorScale[] colors;
	/**
	 * Cumulative thresholds that rise to exactly 1.0, one per colour, or null when the colours are
	 * to be weighted equally.
	 */
	public double[] mFreqs;

	public float mSquareWidth;
	public float mSquareSpace;
	
	// ICONS
	public boolean mUseIcons;
	public boolean mIconBackgrounds;

	public static final String SHARED_PREFS_COLOR_NONE = "None";
	public boolean mUseTouch;
	public int mTouchTime;
	public int mTouchChangeType;
	public boolean mTouchBrighten;
	public boolean mTouchWaves;
	public int mTouchWaveSpeed;
	public int mTouchWaveDist;
	public int mRaindropFreq;

	public boolean mShiftScreen;
	public float mShiftOffsetX;
	public int mShiftColumns;
	
	public int mFramesPerCycleBase;
	public int mFramesPerCycleRange;

	public boolean mUseBattery;
	public boolean mStandardBattColors;
	/**
	 * Starts at 1.0; nothing in this class changes it.
	 */
	public float mBatteryLevel;

	/**
	 * The longer of the touch effect time and the wave speed once update has run; -1 until then.
	 */
	public int mTouchWaveMaxTime;

	public long lastTime;
	public long startTime;
	
	public boolean hexGrid;
	public float mScreenShiftAmountByShape;

	/**
	 * Per-frame touch scale factors of length mTouchTime; mTouchScaleX and mTouchScaleY point at
	 * either this table or the all-ones table, and are not copies.
	 */
	public float[] mTouchScales;
	public float[] mTouchScalesZero;
	public float[] mTouchScaleX;
	public float[] mTouchScaleY;
	
	/**
	 * Filled by update and read by getColorScale and getBoolean, so both are empty before the
	 * first update.
	 */
	HashMap<PrefEnum, ColorScale> colorMap;
	HashMap<PrefEnum, Boolean> boolMap;
	public ArrayList<LGIcon> mIconList;
	Random rand;
	
	/**
	 * Fields here take the raw PrefEnum defaults without the conversions update applies, so values
	 * such as mSizePerc and mSlideTime hold slider values rather than derived ones until update
	 * runs.
	 */
	public MyParams()
	{
		super();
		// Preferences that need to be loaded for rendering
		mUseBackground = PrefEnum.SHARED_PREFS_USE_BACKGROUND.defBool;
		mForceBackground = PrefEnum.SHARED_PREFS_FORCE_BACKGROUND.defBool;
		mSlideShapes = PrefEnum.SHARED_PREFS_SLIDE_SHAPES.defBool;
		
		// slide frequency
		mSlideFreq = PrefEnum.SHARED_PREFS_SLIDE_FREQUENCY.defInt;
		// Slide time
		mSlideTime = PrefEnum.SHARED_PREFS_SLIDE_SPEED.defInt;

		// Shape type
		mShapeType = PrefEnum.SHARED_PREFS_SHAPE_TYPE.defInt;
		mRippleType = PrefEnum.SHARED_PREFS_RIPPLE_TYPE.defInt;
		
		// ripple size
		mRippleSize = PrefEnum.SHARED_PREFS_RIPPLE_SIZE.defInt;
		mOutlineFreq = PrefEnum.SHARED_PREFS_OUTLINE_FREQUENCY.defInt;

		mSizePerc = PrefEnum.SHARED_PREFS_SIZE_PERC.defInt;
		
		mUseIcons = PrefEnum.SHARED_PREFS_USE_ICONS.defBool;
		mIconBackgrounds = PrefEnum.SHARED_PREFS_ICON_BACKGROUNDS.defBool;

		mUseTouch = PrefEnum.SHARED_PREFS_TOUCH_ENABLED.defBool;
		mTouchTime = PrefEnum.SHARED_PREFS_TOUCH_EFFECT_TIME.defInt;
		mTouchChangeType = PrefEnum.SHARED_PREFS_TOUCH_TYPE.defInt;
		mTouchBrighten = PrefEnum.SHARED_PREFS_TOUCH_LIGHT_UP.defBool;
		mTouchWaves = PrefEnum.SHARED_PREFS_TOUCH_WAVES_ENABLED.defBool;
		mTouchWaveSpeed = PrefEnum.SHARED_PREFS_TOUCH_WAVE_SPEED.defInt;
		mTouchWaveDist = PrefEnum.SHARED_PREFS_TOUCH_WAVE_DISTANCE.defInt;
		mRaindropFreq = PrefEnum.SHARED_PREFS_TOUCH_RAIN_FREQ.defInt;
		
		mShiftScreen = false;
		mShiftOffsetX = 0.0f;
		mShiftColumns = PrefEnum.SHARED_PREFS_SHIFT_AMOUNT.defInt;
		mFramesPerCycleBase = PrefEnum.SHARED_PREFS_FADE_SPEED.defInt;
		mFramesPerCycleRange = PrefEnum.SHARED_PREFS_FADE_RANGE.defInt;

		mUseBattery = PrefEnum.SHARED_PREFS_USE_BATTERY.defBool;
		mStandardBattColors = PrefEnum.SHARED_PREFS_BATTERY_COLORS_STANDARD.defBool;
		mBatteryLevel = 1.0f;
		
		mTouchWaveMaxTime = -1;
		lastTime = 0;
		startTime = 0;
		
		hexGrid = false;
		mScreenShiftAmountByShape = 0;

		mTouchScales = null;
		mTouchScalesZero = null;
		mTouchScaleX = null;
		mTouchScaleY = null;
		
		colorMap = new HashMap<PrefEnum, ColorScale>();
		boolMap = new HashMap<PrefEnum, Boolean>();
		mIconList = new ArrayList<LGIcon>();
		rand = new Random();
	}
	
	@Override
	public boolean update(Context context, SharedPreferences prefs, String key, boolean standard) {
		// Starts true and is only ever ORed with other flags, so update returns true on every
		// call.
		boolean needRefresh = true;
		
		mUseTouch = Util.getBool(prefs, PrefEnum.SHARED_PREFS_TOUCH_ENABLED);

		mRippleType = Util.getIntFromString(prefs, PrefEnum.SHARED_PREFS_RIPPLE_TYPE.name(), PrefEnum.SHARED_PREFS_RIPPLE_TYPE.defString);
		mShapeType = Util.getIntFromString(prefs, PrefEnum.SHARED_PREFS_SHAPE_TYPE.name(), PrefEnum.SHARED_PREFS_SHAPE_TYPE.defString);

		// Square width
		mSquareWidth = Util.getInt(prefs, PrefEnum.SHARED_PREFS_SHAPE_SIZE);
		// Maps the 0 to 100 slider onto 2 to 20: a slider of 50 gives 2 + 0.18 × 50 = 11, and bar
		// shapes then quarter that to 2.75.
		mSquareWidth = 2.0f + 0.01f * mSquareWidth * 18.0f;
		if (mShapeType == Scene.SHAPE_TYPE_5_VBARS || mShapeType == Scene.SHAPE_TYPE_6_HBARS)
			mSquareWidth *= 0.25f;
		
		mRippleSize = Util.getInt(prefs, PrefEnum.SHARED_PREFS_RIPPLE_SIZE.name(), PrefEnum.SHARED_PREFS_RIPPLE_SIZE.defInt);
		
		mSizePerc = Util.getInt(prefs, PrefEnum.SHARED_PREFS_SIZE_PERC.name(), PrefEnum.SHARED_PREFS_SIZE_PERC.defInt);
		// Convert
		mSizePerc = (int)Math.round(10 + ((100 - mSizePerc) * 0.9)); // min is 10%
		mSquareSpace = 0.01f * Util.getInt(prefs, PrefEnum.SHARED_PREFS_GAP_SIZE);
		// Squaring the fraction gives finer steps at small gaps: a slider of 50 gives 20 × 0.25 =
		// 5.0, and 100 gives 20.
		mSquareSpace = (float)(20.0 * Math.pow(mSquareSpace, 2.0));
		
		boolean hasIcons = true;
		// The standard version needs the icon package installed
		if (standard) {
			// Only the standard build checks for the icon package; otherwise icons stay available
			// and the preference alone decides.
			if (!UtilLightGrid.isIconPackageInstalled(context))
				hasIcons = false;
		}
		
		mUseIcons = hasIcons && Util.getBool(prefs, PrefEnum.SHARED_PREFS_USE_ICONS.name(), PrefEnum.SHARED_PREFS_USE_ICONS.defBool);
		mIconBackgrounds = Util.getBool(prefs, PrefEnum.SHARED_PREFS_ICON_BACKGROUNDS.name(), PrefEnum.SHARED_PREFS_ICON_BACKGROUNDS.defBool);
		
		mUseTouch = Util.getBool(prefs, PrefEnum.SHARED_PREFS_TOUCH_ENABLED.name(), PrefEnum.SHARED_PREFS_TOUCH_ENABLED.defBool);
		mTouchTime = Util.getInt(prefs, PrefEnum.SHARED_PREFS_TOUCH_EFFECT_TIME.name(), PrefEnum.SHARED_PREFS_TOUCH_EFFECT_TIME.defInt);
		mTouchChangeType = Util.getIntFromString(prefs, PrefEnum.SHARED_PREFS_TOUCH_TYPE.name(), PrefEnum.SHARED_PREFS_TOUCH_TYPE.defString);
		mTouchBrighten = Util.getBool(prefs, PrefEnum.SHARED_PREFS_TOUCH_LIGHT_UP.name(), PrefEnum.SHARED_PREFS_TOUCH_LIGHT_UP.defBool);
		mTouchWaves = Util.getBool(prefs, PrefEnum.SHARED_PREFS_TOUCH_WAVES_ENABLED.name(), PrefEnum.SHARED_PREFS_TOUCH_WAVES_ENABLED.defBool);
		// Setting the wave speed to -1 when waves are off lets the Math.max below fall back to the
		// touch time alone.
		if (mTouchWaves)
			mTouchWaveSpeed = Util.getInt(prefs, PrefEnum.SHARED_PREFS_TOUCH_WAVE_SPEED.name(), PrefEnum.SHARED_PREFS_TOUCH_WAVE_SPEED.defInt);
		else
			mTouchWaveSpeed = -1;
		mTouchWaveDist = Util.getInt(prefs, PrefEnum.SHARED_PREFS_TOUCH_WAVE_DISTANCE.name(), PrefEnum.SHARED_PREFS_TOUCH_WAVE_DISTANCE.defInt);
		mTouchWaveMaxTime = Math.max(mTouchTime, mTouchWaveSpeed);

		mRaindropFreq = Util.getInt(prefs, PrefEnum.SHARED_PREFS_TOUCH_RAIN_FREQ.name(), PrefEnum.SHARED_PREFS_TOUCH_RAIN_FREQ.defInt);
		if (mRaindropFreq > 0) {
			// Reduce the range to 5% to 100%
			double perc = 0.95 * (1.0 - 0.01 * mRaindropFreq) + 0.05;
			mRainLimit = (int)(60.0 * perc);
			if (mRainLimit == 0) mRainLimit = 1;
		} else {
			mRainLimit = 0;
		}
		
		
		mUseBattery = Util.getBool(prefs, PrefEnum.SHARED_PREFS_USE_BATTERY.name(), PrefEnum.SHARED_PREFS_USE_BATTERY.defBool);
		mStandardBattColors = Util.getBool(prefs, PrefEnum.SHARED_PREFS_BATTERY_COLORS_STANDARD.name(), PrefEnum.SHARED_PREFS_BATTERY_COLORS_STANDARD.defBool);

		
		
		// override shape type
		if (mUseIcons) {
			// Grid type 0 selects squares and any other value selects hexagons; this runs before
			// the slide check, so that check sees the overridden shape.
			int iconGridType = Util.getIntFromString(prefs, PrefEnum.SHARED_PREFS_ICON_GRID_TYPE.name(), PrefEnum.SHARED_PREFS_ICON_GRID_TYPE.defString);
			if (iconGridType == 0) {
				mShapeType = Scene.SHAPE_TYPE_1_SQUARE;
			} else {
				mShapeType = Scene.SHAPE_TYPE_2_HEXAGON;
			}
		}

		// Triangles and any non-zero ripple type turn sliding off whatever the stored preference
		// says.
		if (mShapeType == Scene.SHAPE_TYPE_0_TRIANGLE || mRippleType != 0) {
			mSlideShapes = false;
		} else {
			mSlideShapes = Util.getBool(prefs, PrefEnum.SHARED_PREFS_SLIDE_SHAPES.name(), PrefEnum.SHARED_PREFS_SLIDE_SHAPES.defBool);
		}
		
		Logger.w("TEST", "mUseIcons " + mUseIcons);
		// Icon list refresh
		if (mUseIcons) {
			mIconList.clear();
			// Each LGIcon name doubles as a boolean preference key that defaults to false, so only
			// icons switched on explicitly are listed.
			for (LGIcon lgi : LGIcon.values()) {
				String prefName = lgi.name();
				boolean result = Util.getBool(prefs, prefName, false);
				Logger.i("TEST", " " + prefName + " " + result);
				if (result) mIconList.add(lgi);
			}
			
			// Disable using icons!
			if (mIconList.size() == 0) mUseIcons = false;
		}

		// Ripples, sliding and battery mode all need the background, so it is forced on;
		// mSlideShapes has already been settled above.
		if (mRippleType != 0 || mSlideShapes || mUseBattery) {
			mUseBackground = true;
		} else {
			mUseBackground = Util.getBool(prefs, PrefEnum.SHARED_PREFS_USE_BACKGROUND.name(), PrefEnum.SHARED_PREFS_USE_BACKGROUND.defBool);
		}
		mForceBackground = Util.getBool(prefs, PrefEnum.SHARED_PREFS_FORCE_BACKGROUND.name(), PrefEnum.SHARED_PREFS_FORCE_BACKGROUND.defBool);

		// If parsing fails, the clear colour and the background ColorScale below fall back to black.
		try {
			String backColorString = prefs.getString(PrefEnum.SHARED_PREFS_COLOR_BACK.name(), PrefEnum.SHARED_PREFS_COLOR_BACK.defString);
			mBackColorInt = Color.parseColor(backColorString);
		} catch (Exception e) {
			mBackColorInt = Color.BLACK;
			e.printStackTrace();
		}
		// The base clear colour is refreshed from the background on every update, and
		// mNeedRefreshClearColor tells the base to apply it again.
		ColorScale backcolor = new ColorScale(mBackColorInt);
		mClearColor[0] = backcolor.r;
		mClearColor[1] = backcolor.g;
		mClearColor[2] = backcolor.b;
		mClearColor[3] = backcolor.a;
		mNeedRefreshClearColor = true;
		
		
		mColorList = new ArrayList<ColorScale>();
		// Kept parallel to mColorList, one weight per colour added, so that index i of each refers
		// to the same colour.
		ArrayList<Integer> freqList = new ArrayList<Integer>();
		if (mUseBackground) {
			mColorList.add(new ColorScale(mBackColorInt));
			if (!mForceBackground) {
				int freq = prefs.getInt(PrefEnum.SHARED_PREFS_FREQ_0.name(), PrefEnum.SHARED_PREFS_FREQ_0.defInt);
				freqList.add(freq);
			} else {
				// A forced background gets weight 0, so it adds nothing to the frequency sum.
				freqList.add(0);
			}
		}
		
		try {
			String color1 = prefs.getString(PrefEnum.SHARED_PREFS_COLOR_1.name(), PrefEnum.SHARED_PREFS_COLOR_1.defString);
			mColorList.add(new ColorScale(color1));
			int freq1 = prefs.getInt(PrefEnum.SHARED_PREFS_FREQ_1.name(), PrefEnum.SHARED_PREFS_FREQ_1.defInt);
			freqList.add(freq1);
		} catch (Exception e1) {
			// Colour 1 is never left out, as battery, ripple and colour picks need it: one that
			// does not parse is its default, white.
			mColorList.add(new ColorScale(PrefEnum.SHARED_PREFS_COLOR_1.defString));
			freqList.add(PrefEnum.SHARED_PREFS_FREQ_1.defInt);
			e1.printStackTrace();
		}

		try {
			String color2 = prefs.getString(PrefEnum.SHARED_PREFS_COLOR_2.name(), PrefEnum.SHARED_PREFS_COLOR_2.defString);
			// Entries that are "None" (in any case) or not enabled are left out together with
			// their frequency, which keeps both lists parallel.
			if (!color2.equalsIgnoreCase(SHARED_PREFS_COLOR_NONE)) {
				ColorScale c = new ColorScale(color2);
				if (c.enabled) {
					mColorList.add(c);
					int freq2 = prefs.getInt(PrefEnum.SHARED_PREFS_FREQ_2.name(), PrefEnum.SHARED_PREFS_FREQ_2.defInt);
					freqList.add(freq2);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		try {
			String color3 = prefs.getString(PrefEnum.SHARED_PREFS_COLOR_3.name(), PrefEnum.SHARED_PREFS_COLOR_3.defString);
			if (!color3.equalsIgnoreCase(SHARED_PREFS_COLOR_NONE)) {
				ColorScale c = new ColorScale(color3);
				if (c.enabled) {
					mColorList.add(c);
					int freq3 = prefs.getInt(PrefEnum.SHARED_PREFS_FREQ_3.name(), PrefEnum.SHARED_PREFS_FREQ_3.defInt);
					freqList.add(freq3);
				}
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}

		try {
			String color4 = prefs.getString(PrefEnum.SHARED_PREFS_COLOR_4.name(), PrefEnum.SHARED_PREFS_COLOR_4.defString);
			if (!color4.equalsIgnoreCase(SHARED_PREFS_COLOR_NONE)) {
				ColorScale c = new ColorScale(color4);
				if (c.enabled) {
					mColorList.add(c);
					int freq4 = prefs.getInt(PrefEnum.SHARED_PREFS_FREQ_4.name(), PrefEnum.SHARED_PREFS_FREQ_4.defInt);
					freqList.add(freq4);
				}
			}
		} catch (Exception e4) {
			e4.printStackTrace();
		}

		int numColors;
		if (mUseBattery) {
			// Battery mode always forces the background on, so mColorList holds at least the
			// background and colour 1, and these two become the palette.
			numColors = 2;
			colors = new ColorScale[numColors];
			for (int i = 0; i < numColors; i++) {
				colors[i] = mColorList.get(i);
			}
		} else {
			numColors = mColorList.size();
			colors = new ColorScale[numColors];
			for (int i = 0; i < numColors; i++) {
				colors[i] = mColorList.get(i);
			}
		}
		// With two colours or fewer, no frequency table is built; in battery mode numColors is 2,
		// so this branch is always skipped.
		if (numColors > 2) {
			int sum = 0;
			boolean allDefault = true;
			int numFreqs = freqList.size();
			for (int i = 0; i < numFreqs; i++) {
				int d = freqList.get(i);
				if (d != 50) allDefault = false;
				sum += d;
			}
			// All weights at 50 mean equal shares, and a zero sum would divide by zero, so both
			// cases use null instead of a table.
			if (allDefault || sum == 0) {
				mFreqs = null;
			} else {
				mFreqs = new double[numFreqs];
				double curTotal = 0;
				// Builds running totals: weights 50, 25 and 25 (sum 100) give 0.5, 0.75 and 1.0;
				// the last value is set to 1.0 directly so rounding cannot leave a gap.
				for (int i = 0; i < numFreqs - 1; i++) {
					double p = ((double)freqList.get(i)) / sum;
					mFreqs[i] = curTotal + p;
					curTotal += p;
				}
				mFreqs[numFreqs-1] = 1.0;
			}
		} else {
			mFreqs = null;
		}
		
		mFramesPerCycleBase = Util.getInt(prefs, PrefEnum.SHARED_PREFS_FADE_SPEED);
		// The fade slider maps 0 to 210 frames, 50 to 110 and 100 to 10; the range slider maps 50
		// to 100 extra frames.
		mFramesPerCycleBase = (int)(200.0f * (1.0f - 0.01f * mFramesPerCycleBase)) + 10;
		mFramesPerCycleRange = Util.getInt(prefs, PrefEnum.SHARED_PREFS_FADE_RANGE);
		mFramesPerCycleRange = (int)(200.0f * (0.01f * mFramesPerCycleRange));

		// SharedPreferences.getInt throws ClassCastException when the key holds a value of another
		// type, which falls back to the default here.
		try {
			mSlideFreq = prefs.getInt(PrefEnum.SHARED_PREFS_SLIDE_FREQUENCY.name(), PrefEnum.SHARED_PREFS_SLIDE_FREQUENCY.defInt);
		} catch (Exception e) {
			mSlideFreq = PrefEnum.SHARED_PREFS_SLIDE_FREQUENCY.defInt;
		}

		mSlideTime = Util.getInt(prefs, PrefEnum.SHARED_PREFS_SLIDE_SPEED);
		// A slider of 0 gives 100, 50 gives 51 and 100 gives 2.
		mSlideTime = (int)(98.0f * (1.0f - 0.01f * mSlideTime)) + 2;

		try {
			mOutlineFreq = 0.01f * prefs.getInt(PrefEnum.SHARED_PREFS_OUTLINE_FREQUENCY.name(), PrefEnum.SHARED_PREFS_OUTLINE_FREQUENCY.defInt);
		} catch (Exception e) {
			mOutlineFreq = 0.01f * PrefEnum.SHARED_PREFS_OUTLINE_FREQUENCY.defInt;
		}

		try {
			mShiftColumns = prefs.getInt(PrefEnum.SHARED_PREFS_SHIFT_AMOUNT.name(), PrefEnum.SHARED_PREFS_SHIFT_AMOUNT.defInt);
		} catch (Exception e) {
			mShiftColumns = PrefEnum.SHARED_PREFS_SHIFT_AMOUNT.defInt;
		}
		
		
		// Each table has one entry per touch frame, and |cos(iπ/T)| dips from 1 to about 0 halfway
		// through and back toward 1; for T = 4 it gives 1, 0.707, about 0 and 0.707. A touch time
		// of 0 gives empty tables.
		mTouchScales = new float[mTouchTime];
		mTouchScalesZero = new float[mTouchTime];
		double touchScaleConst = Math.PI / mTouchTime;
		for (int i = 0; i < mTouchTime; i++) {
			mTouchScalesZero[i] = 1.0f;
			mTouchScales[i] = Math.abs((float)Math.cos(i * touchScaleConst));
		}
		// Type 1 scales only X, type 2 only Y, type 3 both, and any other value scales neither
		// axis.
		switch (mTouchChangeType) {
		case 1:
			mTouchScaleX = mTouchScales;
			mTouchScaleY = mTouchScalesZero;
			break;
		case 2:
			mTouchScaleX = mTouchScalesZero;
			mTouchScaleY = mTouchScales;
			break;
		case 3:
			mTouchScaleX = mTouchScales;
			mTouchScaleY = mTouchScales;
			break;
		default:
			// no touch scaling
			mTouchScaleX = mTouchScalesZero;
			mTouchScaleY = mTouchScalesZero;
			break;
		}

		// Clearing first stops entries from an earlier update from lingering. Matching against the
		// changed key lets that preference's trigger flag take part in needRefresh.
		colorMap.clear();
		boolMap.clear();
		for (PrefEnum prefEnum : PrefEnum.values()) {
			String name = prefEnum.name();
			if (name.equals(key)) {
				needRefresh |= prefEnum.getTriggerRefresh();
			}
			// type 3 holds boolean preferences
			if (prefEnum.type == MyPrefEnums.BOOL) {
				boolMap.put(prefEnum, Util.getBool(prefs, prefEnum));
			}
			// type 2 holds colour strings; "None" or one that does not parse gets no entry
			if (prefEnum.type == MyPrefEnums.COLOR) {
				try {
					colorMap.put(prefEnum, new ColorScale(prefs.getString(name, prefEnum.defString)));
				} catch (Exception e) {
				}
			}
		}
		
		return needRefresh;
	}
	
	/**
	 * Returns null when update stored no entry for this preference, which includes every
	 * preference before the first update.
	 */
	public ColorScale getColorScale(PrefEnum colorPrefEnum) {
		return colorMap.get(colorPrefEnum);
	}
	public boolean getBoolean(PrefEnum prefEnum) {
		// Unboxes the cached value, so a preference with no entry, such as a non-boolean PrefEnum
		// or any preference before the first update, throws NullPointerException.
		return boolMap.get(prefEnum);
	}
	
	public LGIcon getRandomIcon() {
		// Picks uniformly from the selected icons; Random.nextInt throws IllegalArgumentException
		// when the list is empty.
		return mIconList.get(rand.nextInt(mIconList.size()));
	}
	
}
