/*
 * Robolectric tests of RandomizeActivity. Its list has one checkable row per randomizable
 * PrefEnum, in enum order, and keeps its checks across closing and reopening. The randomize button
 * writes random values for the checked settings into the default preferences while the lockdown
 * flag is set, then clears it. A MyRenderer listening to those preferences applies the new values
 * only once lockdown clears; the HeldSleep shadow holds the activity inside that window so the
 * test can look.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.R;
import com.allarix.wp.service.MyRenderer;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RandomizeActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

	/**
	 * Enum order, filtered; list row i is the i-th entry here, which check() relies on.
	 */
	private static List<PrefEnum> randomizable() {
		List<PrefEnum> r = new ArrayList<PrefEnum>();
		for (PrefEnum p : PrefEnum.values()) {
			if (p.getRandomizable()) r.add(p);
		}
		return r;
	}

	private static ActivityController<RandomizeActivity> open() {
		return Robolectric.buildActivity(RandomizeActivity.class).setup();
	}

	private static boolean[] checks(ListView list) {
		boolean[] b = new boolean[list.getCount()];
		for (int i = 0; i < b.length; i++) b[i] = list.isItemChecked(i);
		return b;
	}

	/**
	 * Row i is checked exactly when the i-th randomizable setting is in the set.
	 */
	private static void check(ListView list, EnumSet<PrefEnum> which) {
		List<PrefEnum> r = randomizable();
		for (int i = 0; i < r.size(); i++) list.setItemChecked(i, which.contains(r.get(i)));
	}

	/** Waits at most 10 s, in real time: Robolectric's clock stands still. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// 10 s in nanoseconds.
		long end = System.nanoTime() + 10000000000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(10);
		}
	}

	private void awaitUnlocked() throws InterruptedException {
		// The key must be present and false, so untouched preferences don't count: randomize has
		// to have written the flag and cleared it.
		await(() -> prefs.contains("lockdown") && !prefs.getBoolean("lockdown", true));
	}

	/** Holds randomize's one-second sleep (inside the lockdown) until the test lets it go. */
	@Implements(SystemClock.class)
	public static class HeldSleep extends ShadowPausedSystemClock {
		/**
		 * Released when the activity enters its sleep; the test waits on it to know the values are
		 * written.
		 */
		static final Semaphore reached = new Semaphore(0);
		/**
		 * The sleep blocks on this until the test releases it.
		 */
		static final Semaphore release = new Semaphore(0);

		@Implementation
		protected static void sleep(long millis) {
			reached.release();
			release.acquireUninterruptibly();
		}
	}

	@Test
	public void listsRandomizablePrefsWithDefaultChecks() {
		ListView list = open().get().getListView();
		List<PrefEnum> r = randomizable();
		// Some settings are not randomizable.
		assertTrue(r.size() < PrefEnum.values().length);
		assertEquals(r.size(), list.getCount());
		for (int i = 0; i < r.size(); i++) {
			assertEquals(r.get(i).getDisplayName(), list.getItemAtPosition(i).toString());
			assertEquals(r.get(i).name(), r.get(i).isCheckedByDefault(), list.isItemChecked(i));
		}
	}

	@Test
	public void checksSurviveLeavingAndReopening() {
		ActivityController<RandomizeActivity> c = open();
		ListView list = c.get().getListView();
		int last = list.getCount() - 1;
		list.setItemChecked(0, !list.isItemChecked(0));
		// The first and last rows are flipped, so the saved state differs from the defaults at
		// both ends.
		list.setItemChecked(last, !list.isItemChecked(last));
		boolean[] want = checks(list);
		// The activity is fully destroyed; the reopened one has to restore the checks.
		c.pause().stop().destroy();

		assertArrayEquals(want, checks(open().get().getListView()));
	}

	/** The highest value MyParams and Scene take for each int setting; the lowest is 0. */
	private static int highest(PrefEnum p) {
		switch (p) {
		case SHARED_PREFS_SHAPE_TYPE: return 6;
		case SHARED_PREFS_RIPPLE_TYPE: return 2;
		case SHARED_PREFS_TOUCH_TYPE: return 3;
		case SHARED_PREFS_ICON_GRID_TYPE: return 1;
		case SHARED_PREFS_SHIFT_AMOUNT: return 4;
		// Other int settings run 0..100; strings and booleans leave n at 0 and pass.
		default: return 100;
		}
	}

	@Test
	public void randomizeWritesOnlyCheckedSettingsInTypeAndRange() throws InterruptedException {
		ActivityController<RandomizeActivity> c = open();
		// One of each type is left unchecked.
		EnumSet<PrefEnum> unchecked = EnumSet.of(PrefEnum.SHARED_PREFS_COLOR_1, PrefEnum.SHARED_PREFS_SHAPE_SIZE,
				PrefEnum.SHARED_PREFS_SHAPE_TYPE, PrefEnum.SHARED_PREFS_SLIDE_SHAPES);
		// Every setting except the four above is checked.
		check(c.get().getListView(), EnumSet.complementOf(unchecked));
		c.get().findViewById(R.id.randomize_button).performClick();
		awaitUnlocked();

		Map<String, ?> all = prefs.getAll();
		for (PrefEnum p : PrefEnum.values()) {
			Object v = all.get(p.name());
			if (!p.getRandomizable() || unchecked.contains(p)) {
				// The preferences start empty, so a setting randomize skipped has no value at all.
				assertNull(p.name(), v);
				continue;
			}
			int n = 0;
			switch (p.type) {
			// Type 0 is stored as an Integer, type 1 as a String holding an int.
			case 0: n = (Integer) v; break;
			case 1: n = Integer.parseInt((String) v); break;
			// Colours are six lowercase hex digits after #, with a leading - allowed only for
			// settings that can be disabled.
			case 2: assertTrue(p.name() + " " + v, ((String) v).matches(p.getDisableable() ? "-?#[0-9a-f]{6}" : "#[0-9a-f]{6}")); break;
			default: assertTrue(p.name(), v instanceof Boolean);
			}
			assertTrue(p.name() + " " + n, n >= 0 && n <= highest(p));
		}
	}

	@Test
	@Config(shadows = HeldSleep.class)
	public void rendererTakesNewValuesWhenLockdownClears() throws InterruptedException {
		final MyParams[] made = new MyParams[1];
		MyRenderer renderer = new MyRenderer(ctx, true) {
			@Override
			public IParams generateParamsObject() {
				// Keeps the params object the renderer builds, so the test can watch it change.
				return made[0] = (MyParams) super.generateParamsObject();
			}
		};
		renderer.setSharedPreferences(prefs);
		prefs.registerOnSharedPreferenceChangeListener(renderer);
		MyParams params = made[0];
		int defBack = Color.parseColor(PrefEnum.SHARED_PREFS_COLOR_BACK.defString);
		assertEquals(defBack, params.mBackColorInt);

		ActivityController<RandomizeActivity> c = open();
		check(c.get().getListView(), EnumSet.of(PrefEnum.SHARED_PREFS_COLOR_BACK, PrefEnum.SHARED_PREFS_SHAPE_SIZE));
		c.get().findViewById(R.id.randomize_button).performClick();

		// Values written, lockdown still on: the renderer waits.
		assertTrue(HeldSleep.reached.tryAcquire(10, TimeUnit.SECONDS));
		assertTrue(prefs.getBoolean("lockdown", false));
		assertTrue(prefs.contains(PrefEnum.SHARED_PREFS_COLOR_BACK.name()));
		// Runs any queued listener calls; the params keep their defaults because lockdown is on.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(defBack, params.mBackColorInt);
		// Default width 11, unchanged.
		assertEquals(11f, params.mSquareWidth, 0.001f);

		HeldSleep.release.release();
		awaitUnlocked();
		// The listeners are told just after the commit, through the main looper.
		await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		int back = Color.parseColor(prefs.getString(PrefEnum.SHARED_PREFS_COLOR_BACK.name(), null));
		assertNotEquals(defBack, back);
		assertEquals(back, params.mBackColorInt);
		// The clear colour follows the new background, red byte scaled to 0..1.
		assertEquals(Color.red(back) / 255f, params.mClearColor[0], 0.001f);
		// Width is 2 + 0.18 times the randomized size.
		assertEquals(2f + 0.18f * prefs.getInt(PrefEnum.SHARED_PREFS_SHAPE_SIZE.name(), -1), params.mSquareWidth, 0.001f);
	}
}
