package com.allarix.wp.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyParams.update's rules: the colour list and its weights, the overrides, the conversions. */
@RunWith(RobolectricTestRunner.class)
public class MyParamsTest {
	private Context context;
	private SharedPreferences prefs;
	private MyParams params;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("params", Context.MODE_PRIVATE);
		params = new MyParams();
	}

	private MyParams update(boolean standard) {
		assertTrue(params.update(context, prefs, null, standard));
		return params;
	}

	@Test
	public void colourListAndCumulativeWeights() {
		prefs.edit().putBoolean("SHARED_PREFS_SLIDE_SHAPES", false).putBoolean("SHARED_PREFS_FORCE_BACKGROUND", false)
				.putString("SHARED_PREFS_COLOR_2", "#ff00ff00").putString("SHARED_PREFS_COLOR_3", "None")
				.putString("SHARED_PREFS_COLOR_4", "-#ffff00")
				.putInt("SHARED_PREFS_FREQ_0", 20).putInt("SHARED_PREFS_FREQ_1", 30).putInt("SHARED_PREFS_FREQ_2", 50).commit();
		update(true);
		// Background first, then colour 1 and 2; "None" and "-" colours are left out with their weights.
		assertEquals(3, params.colors.length);
		assertEquals(0x26 / 255f, params.colors[0].b, 1e-4);
		assertEquals(1f, params.colors[1].r, 1e-4);
		assertEquals(1f, params.colors[2].g, 1e-4);
		assertArrayEquals(new double[] { 0.2, 0.5, 1.0 }, params.mFreqs, 1e-9);
		assertArrayEquals(new float[] { 0f, 0x0d / 255f, 0x26 / 255f, 1f }, params.mClearColor, 1e-4f);
		// Each colour setting is also kept by name; "None" has none.
		assertEquals(1f, params.getColorScale(MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_2).g, 1e-4);
		assertNull(params.getColorScale(MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_3));

		// A forced background keeps its place with weight 0.
		prefs.edit().putBoolean("SHARED_PREFS_FORCE_BACKGROUND", true).commit();
		assertArrayEquals(new double[] { 0.0, 0.375, 1.0 }, update(true).mFreqs, 1e-9);

		// All weights 50, or all 0: uniform choice (null).
		prefs.edit().putBoolean("SHARED_PREFS_FORCE_BACKGROUND", false).putInt("SHARED_PREFS_FREQ_0", 50)
				.putInt("SHARED_PREFS_FREQ_1", 50).putInt("SHARED_PREFS_FREQ_2", 50).commit();
		assertNull(update(true).mFreqs);
		prefs.edit().putInt("SHARED_PREFS_FREQ_0", 0).putInt("SHARED_PREFS_FREQ_1", 0).putInt("SHARED_PREFS_FREQ_2", 0).commit();
		assertNull(update(true).mFreqs);

		// Without background two colours remain: no weights.
		prefs.edit().putBoolean("SHARED_PREFS_USE_BACKGROUND", false).putInt("SHARED_PREFS_FREQ_1", 10).commit();
		update(true);
		assertFalse(params.mUseBackground);
		assertEquals(2, params.colors.length);
		assertEquals(1f, params.colors[0].b, 1e-4);
		assertNull(params.mFreqs);

		// A background that does not parse is black, in the colour list as in the clear colour.
		prefs.edit().putBoolean("SHARED_PREFS_USE_BACKGROUND", true).putString("SHARED_PREFS_COLOR_BACK", "#ff00zz").commit();
		update(true);
		assertEquals(3, params.colors.length);
		assertArrayEquals(new float[] { 0f, 0f, 0f, 1f },
				new float[] { params.colors[0].r, params.colors[0].g, params.colors[0].b, params.colors[0].a }, 1e-4f);
		assertArrayEquals(new float[] { 0f, 0f, 0f, 1f }, params.mClearColor, 1e-4f);
		// A colour 1 that does not parse is white, still second, and battery mode finds its two colours.
		prefs.edit().putString("SHARED_PREFS_COLOR_1", "#fff").putBoolean("SHARED_PREFS_USE_BATTERY", true).commit();
		update(true);
		assertEquals(1f, params.colors[1].r * params.colors[1].g * params.colors[1].b, 1e-4);
	}

	@Test
	public void overrides() {
		// Icons need PRO for the live wallpaper; screenshots and thumbnails (standard = false) show them.
		prefs.edit().putBoolean("SHARED_PREFS_USE_ICONS", true).putBoolean("SHARED_PREFS_ICON_SNOWFLAKE_1", true).commit();
		assertFalse(update(true).mUseIcons);
		assertTrue(update(false).mUseIcons);
		assertEquals(1, params.mShapeType);
		assertEquals(1, params.mIconList.size());
		PackageInfo pro = new PackageInfo();
		pro.packageName = context.getString(com.allarix.lightgrid.R.string.ProPackageName);
		shadowOf(context.getPackageManager()).installPackage(pro);
		prefs.edit().putString("SHARED_PREFS_ICON_GRID_TYPE", "1").commit();
		assertTrue(update(true).mUseIcons);
		assertEquals(2, params.mShapeType);
		// No icon chosen: no icons.
		prefs.edit().putBoolean("SHARED_PREFS_ICON_SNOWFLAKE_1", false).commit();
		assertFalse(update(true).mUseIcons);

		// Sliding needs a shape other than triangles and no ripple; ripple, sliding and battery force the background.
		prefs.edit().putBoolean("SHARED_PREFS_USE_ICONS", false).putBoolean("SHARED_PREFS_USE_BACKGROUND", false).commit();
		assertTrue(update(true).mSlideShapes);
		assertTrue(params.mUseBackground);
		prefs.edit().putString("SHARED_PREFS_SHAPE_TYPE", "0").commit();
		assertFalse(update(true).mSlideShapes);
		assertFalse(params.mUseBackground);
		prefs.edit().putString("SHARED_PREFS_SHAPE_TYPE", "1").putString("SHARED_PREFS_RIPPLE_TYPE", "1").commit();
		assertFalse(update(true).mSlideShapes);
		assertTrue(params.mUseBackground);
		// Battery mode keeps two colours.
		prefs.edit().putString("SHARED_PREFS_RIPPLE_TYPE", "0").putBoolean("SHARED_PREFS_SLIDE_SHAPES", false)
				.putBoolean("SHARED_PREFS_USE_BATTERY", true).putString("SHARED_PREFS_COLOR_2", "#ff00ff00").commit();
		assertTrue(update(true).mUseBackground);
		assertEquals(2, params.colors.length);
		assertEquals(3, params.mColorList.size());
	}

	@Test
	public void conversions() {
		update(true);
		// Defaults (50): width 11, gap 5, size 55..100 %, 110 frames +0..100, rain every 31 frames.
		assertEquals(11f, params.mSquareWidth, 1e-4);
		assertEquals(5f, params.mSquareSpace, 1e-4);
		assertEquals(55, params.mSizePerc);
		assertEquals(110, params.mFramesPerCycleBase);
		assertEquals(100, params.mFramesPerCycleRange);
		assertEquals(31, params.mRainLimit);
		assertEquals(51, params.mSlideTime);

		prefs.edit().putString("SHARED_PREFS_SHAPE_TYPE", "5").putInt("SHARED_PREFS_SHAPE_SIZE", 100)
				.putInt("SHARED_PREFS_GAP_SIZE", 100).putInt("SHARED_PREFS_SIZE_PERC", 0)
				.putInt("SHARED_PREFS_FADE_SPEED", 0).putInt("SHARED_PREFS_TOUCH_RAIN_FREQ", 100)
				.putInt("SHARED_PREFS_SLIDE_SPEED", 100).putInt("SHARED_PREFS_TOUCH_EFFECT_TIME", 4)
				.putString("SHARED_PREFS_TOUCH_TYPE", "1").putBoolean("SHARED_PREFS_TOUCH_WAVES_ENABLED", false).commit();
		update(true);
		assertEquals(5f, params.mSquareWidth, 1e-4);
		assertEquals(20f, params.mSquareSpace, 1e-4);
		assertEquals(100, params.mSizePerc);
		assertEquals(210, params.mFramesPerCycleBase);
		assertEquals(3, params.mRainLimit);
		assertEquals(2, params.mSlideTime);
		// Touch type 1 scales x only; without waves the touch lasts the effect time.
		assertArrayEquals(new float[] { 1f, 0.70710677f, 0f, 0.70710677f }, params.mTouchScaleX, 1e-5f);
		assertSame(params.mTouchScalesZero, params.mTouchScaleY);
		assertEquals(-1, params.mTouchWaveSpeed);
		assertEquals(4, params.mTouchWaveMaxTime);

		prefs.edit().putInt("SHARED_PREFS_TOUCH_RAIN_FREQ", 0).commit();
		assertEquals(0, update(true).mRainLimit);
	}
}
