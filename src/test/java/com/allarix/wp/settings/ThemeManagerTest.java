/*
 * Robolectric tests drive ThemeManager, whose themes each live in their own SharedPreferences
 * file, and compare them with the default preferences. Opening seeds 27 presets, converts a legacy
 * slide time and lists them sorted ignoring case, marking pro names and the Keep button for a free
 * user. Thumbnails come from a thread named ImageLoader that ends with the screen. Tapping a free
 * preset copies it into the default preferences after a delay, and a free user is refused pro
 * presets and Keep. Other tests cover Keep's name checks and the delete, delete all and restore
 * factory menus. Every test must call open, because the After method destroys the controller it
 * sets.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.allarix.lightgridlib.R;
import com.allarix.wp.lib.gl.ColorProfile2;
import com.allarix.wp.lib.gl.ImageLoaderTest;
import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.service.MyRenderer;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
	// ThemeManager's menu ids
	private static final int DELETE_ID = 3, DELETE_ALL_ID = 4, RESTORE_FACTORY_ID = 5;
	/**
	 * Key of one seeded preset, also the name of the preferences file that holds it.
	 */
	private static final String CANDY_HEARTS = "CPX0000000000115";
	private static final String BACK = PrefEnum.SHARED_PREFS_COLOR_BACK.name();
	private static final String ICON_SUN = MyPrefEnums.LGIcon.SHARED_PREFS_ICON_SUN.name();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences main = PreferenceManager.getDefaultSharedPreferences(ctx);

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Set by open, and destroyed in close unless the test already destroyed it.
	 */
	private ActivityController<ThemeManager> screen;

	private ThemeManager open() {
		screen = Robolectric.buildActivity(ThemeManager.class).setup();
		idle();
		return screen.get();
	}

	@After
	public void close() {
		if (!screen.get().isDestroyed()) screen.destroy();
	}

	/**
	 * True while any live thread is named ImageLoader, the thumbnail worker.
	 */
	private static boolean workerAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("ImageLoader") && t.isAlive()) return true;
		}
		return false;
	}

	/**
	 * Theme names in list order, taken from the items behind the adapter.
	 */
	private static List<String> names(ThemeManager tm) {
		List<String> n = new ArrayList<String>();
		for (ColorProfile2 p : tm.items) n.add(p.name);
		return n;
	}

	private SharedPreferences file(String name) {
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void tap(ThemeManager tm, String name) {
		int i = names(tm).indexOf(name);
		tm.getListView().performItemClick(null, i, i);
		// Half a second of looper time lets the delayed apply run, as the free-preset test shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String proTitle(ThemeManager tm) {
		return tm.getString(R.string.titlePro);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Keep with the given name; returns the toast shown, if any. */
	private static String keep(ThemeManager tm, String name) {
		// Reset first, so a null result means this keep raised no toast.
		ShadowToast.reset();
		tm.findViewById(R.id.profiles_save_button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		confirm();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void presetsSeededConvertedAndListedInOrderWithThumbnails() throws Exception {
		ThemeManager tm = open();

		List<String> n = names(tm);
		assertEquals(27, n.size());
		// Strictly ascending ignoring case, which also rules out two names that differ only in
		// case.
		for (int i = 1; i < n.size(); i++) assertTrue(n.get(i - 1).compareToIgnoreCase(n.get(i)) < 0);
		assertEquals("Andy Canes (PRO)", n.get(0));
		assertTrue(n.contains("Default") && n.contains("Pastel") && n.contains("Gobble (PRO)"));
		assertFalse(n.contains("* Gobble *"));
		assertEquals("Keep (PRO)", ((Button) tm.findViewById(R.id.profiles_save_button)).getText().toString());
		// each preset in its own file, legacy slide time converted, the lock left open
		SharedPreferences candy = file(CANDY_HEARTS);
		assertEquals("#ffc32638", candy.getString(BACK, null));
		assertFalse(candy.contains("SHARED_PREFS_SLIDE_TIME"));
		// The preset's legacy slide time is gone and a slide speed of 79 is stored in its place.
		assertEquals(79, candy.getInt(PrefEnum.SHARED_PREFS_SLIDE_SPEED.name(), -1));
		assertFalse(candy.getBoolean("lockdown", true));

		// the current settings and the rows get thumbnails of their view's size
		ImageView current = (ImageView) tm.findViewById(R.id.manager_image_current);
		// The image loaded for the current settings is as wide as its view, and the first row's
		// image must load too.
		assertEquals(current.getWidth(), ImageLoaderTest.await(current).getWidth());
		ImageLoaderTest.await((ImageView) tm.getListView().getChildAt(0).findViewById(R.id.image));
		// the worker thread ends with the screen
		screen.destroy();
		// Polls up to 500 times at 10 ms, about five seconds, for the worker to stop after
		// destroy.
		for (int i = 0; i < 500 && workerAlive(); i++) Thread.sleep(10);
		assertFalse(workerAlive());
	}

	@Test
	public void freePresetReachesPrefsAndRunningWallpaperAfterDelay() {
		// A one-slot array lets the anonymous renderer hand out each params object it builds; the
		// last one stays.
		final IParams[] made = new IParams[1];
		MyRenderer wallpaper = new MyRenderer(ctx, true) {
			@Override
			public IParams generateParamsObject() {
				return made[0] = super.generateParamsObject();
			}
		};
		main.edit().putString(PrefEnum.SHARED_PREFS_COLOR_2.name(), "#ff123456").commit();
		// The renderer reads the default preferences and listens to them, as the running wallpaper
		// does.
		wallpaper.setSharedPreferences(main);
		main.registerOnSharedPreferenceChangeListener(wallpaper);
		ThemeManager tm = open();

		tm.getListView().performItemClick(null, names(tm).indexOf("Pastel"), 0);
		idle();
		// Right after the tap, the old colour 2 is still stored, because the preset is applied
		// only after a delay.
		assertEquals("#ff123456", main.getString(PrefEnum.SHARED_PREFS_COLOR_2.name(), null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertEquals("#fffa6371", main.getString(BACK, null));
		assertEquals("#ff9fe6e2", main.getString(PrefEnum.SHARED_PREFS_COLOR_2.name(), null));
		assertFalse(main.getBoolean(PrefEnum.SHARED_PREFS_FORCE_BACKGROUND.name(), true));
		assertFalse(main.contains("SHARED_PREFS_SLIDE_TIME"));
		assertFalse(main.getBoolean("lockdown", true));
		assertEquals("Pastel", Util.sRecentThemeTitle);
		assertTrue(tm.isFinishing());
		// The rebuilt params hold Pastel's background colour parsed to an int, with the background
		// not forced.
		assertEquals(Color.parseColor("#fffa6371"), ((MyParams) made[0]).mBackColorInt);
		assertFalse(((MyParams) made[0]).mForceBackground);
	}

	@Test
	public void proPresetAndKeepRefusedToFreeUser() {
		ThemeManager tm = open();

		tap(tm, "Gobble (PRO)");
		assertEquals(proTitle(tm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Nothing was copied and the screen stays open.
		assertFalse(main.contains(BACK));
		assertFalse(tm.isFinishing());

		// Cleared so the next title check sees only the dialog raised by Keep.
		ShadowAlertDialog.reset();
		tm.findViewById(R.id.profiles_save_button).performClick();
		assertEquals(proTitle(tm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Still the 27 presets; nothing was kept.
		assertEquals(27, tm.items.size());
	}

	@Test
	public void keepChecksNameAndSavesThemeThatAppliesAgain() {
		PackageInfo pro = new PackageInfo();
		pro.packageName = ctx.getString(R.string.ProPackageName);
		// With the pro package installed, Gobble is listed without its mark.
		shadowOf(ctx.getPackageManager()).installPackage(pro);
		main.edit().putString(BACK, "#ff010203").putBoolean(ICON_SUN, false).commit();
		ThemeManager tm = open();
		assertTrue(names(tm).contains("Gobble"));

		// Each rejected name gives its reason as a toast and adds no theme; a valid name shows no
		// toast and adds one, taking the count from 27 to 28.
		assertEquals("Name must not be blank.", keep(tm, ""));
		assertEquals("Names may not contain |.", keep(tm, "a|b"));
		assertEquals("That name is already used.", keep(tm, "Pastel"));
		assertEquals(27, tm.items.size());
		assertNull(keep(tm, "Mine"));
		assertEquals(28, tm.items.size());

		// The prefs change after keeping, so applying Mine must restore the kept #ff010203 and the
		// sun icon switched off.
		main.edit().putString(BACK, "#ffffffff").putBoolean(ICON_SUN, true).commit();
		tap(tm, "Mine");
		assertEquals("#ff010203", main.getString(BACK, null));
		assertFalse(main.getBoolean(ICON_SUN, true));
		assertEquals("Mine", Util.sRecentThemeTitle);
	}

	/** Long-press menu "Delete theme" on the named row, answered with the given button. */
	private static void delete(ThemeManager tm, String name, int button) {
		// A menu item whose menu info points at row i acts as a long press; the confirm dialog is
		// then answered with the given button.
		final int i = names(tm).indexOf(name);
		tm.onContextItemSelected(new RoboMenuItem(DELETE_ID) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, i, i);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void deleteDeleteAllAndRestoreDefaults() {
		ThemeManager tm = open();
		// The negative button keeps the row and its key in the theme list.
		delete(tm, "Pastel", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(names(tm).contains("Pastel"));
		assertTrue(ThemeManager.getThemeListPrefs(tm).contains("CPX0000000000127"));
		delete(tm, "Pastel", DialogInterface.BUTTON_POSITIVE);
		assertFalse(names(tm).contains("Pastel"));
		assertEquals(26, tm.adapter.getCount());
		assertFalse(ThemeManager.getThemeListPrefs(tm).contains("CPX0000000000127"));
		// Deleting also empties the theme's own preferences file.
		assertTrue(file("CPX0000000000127").getAll().isEmpty());
		// A free user's theme shown with the (PRO) mark is deleted by its key, and stays gone.
		delete(tm, "Gobble (PRO)", DialogInterface.BUTTON_POSITIVE);
		assertFalse(names(tm).contains("Gobble (PRO)"));
		assertFalse(ThemeManager.getThemeListPrefs(tm).contains("CPX0000000000116"));
		assertTrue(file("CPX0000000000116").getAll().isEmpty());
		// Reopening shows 25 rows, so deletions last and opening does not seed the presets again.
		screen.destroy();
		tm = open();
		assertEquals(25, tm.adapter.getCount());
		assertFalse(names(tm).contains("Gobble (PRO)") || names(tm).contains("Pastel"));

		tm.onOptionsItemSelected(new RoboMenuItem(DELETE_ALL_ID));
		confirm();
		// Delete all, once confirmed, empties the list, the profile lookup and each theme's file.
		assertEquals(0, tm.adapter.getCount());
		assertNull(ThemeManager.getThemeProfile(tm, CANDY_HEARTS));
		assertTrue(file(CANDY_HEARTS).getAll().isEmpty());

		// Restore factory brings back all 27 presets with their converted slide speed, with no
		// confirmation pressed.
		tm.onOptionsItemSelected(new RoboMenuItem(RESTORE_FACTORY_ID));
		assertEquals(27, tm.adapter.getCount());
		assertEquals(79, file(CANDY_HEARTS).getInt(PrefEnum.SHARED_PREFS_SLIDE_SPEED.name(), -1));
	}
}
