/*
 * Robolectric tests open SettingsActivity and use it as a user would, tapping rows of its list and
 * pressing dialog buttons, then read back the default SharedPreferences the screen writes. They
 * check that opening stores each default with its type and converts a legacy slide time, and that
 * pro rows prompt a free user but open once the pro package is installed. Other tests check that
 * rows start ThemeManager, ScreenShotActivity and RandomizeActivity, and that the colour frequency
 * dialog writes its values while a lockdown flag is on. The main looper is drained after every
 * action so dialogs and writes exist before asserting.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allarix.lightgrid.R;
import com.allarix.wp.settings.MyPrefEnums.LGIcon;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the activity through setup and drains the looper, so the defaults written on opening
	 * are stored before the test reads them.
	 */
	private static SettingsActivity open() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		return a;
	}

	/** Taps the entry in the screen's list, as a finger does. */
	private static void tap(SettingsActivity a, String key) {
		// Only rows that the activity's own list shows are searched, so a key not among them fails
		// the test.
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no entry " + key);
	}

	/**
	 * Registers a package under the ProPackageName string with the shadow package manager; the
	 * tests treat its presence as what unlocks pro rows.
	 */
	private void installPro() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = context.getString(R.string.ProPackageName);
		shadowOf(context.getPackageManager()).installPackage(pi);
	}

	@Test
	public void opensWithEveryKeyMyParamsReadsAtItsDefault() {
		SettingsActivity a = open();
		for (PrefEnum p : PrefEnum.values()) {
			if (p.name().startsWith("SHARED_PREFS_FREQ_")) {
				continue; // set by the frequency dialog
			}
			Preference pref = a.findPreference(p.name());
			assertNotNull(p.name(), pref);
			// Opening stores each default, typed as MyParams reads it.
			switch (p.type) {
			// Type 0 is stored as an int, 1 as a list value in a string, 2 as a string, and any
			// other type as a checkbox boolean; the boolean fallback is the opposite of the
			// default, so a missing key fails.
			case 0:
				assertEquals(p.name(), p.defInt, prefs.getInt(p.name(), -1));
				break;
			case 1:
				assertEquals(p.name(), p.defString, prefs.getString(p.name(), null));
				// Every list entry value must parse as an int from getMin up to but not including
				// getMax; a value equal to getMax fails.
				for (CharSequence v : ((ListPreference) pref).getEntryValues()) {
					int i = Integer.parseInt(v.toString());
					assertTrue(p.name() + " " + i, i >= p.getMin() && i < p.getMax());
				}
				break;
			case 2:
				assertEquals(p.name(), p.defString, prefs.getString(p.name(), null));
				break;
			default:
				assertTrue(p.name(), pref instanceof CheckBoxPreference);
				assertEquals(p.name(), p.defBool, prefs.getBoolean(p.name(), !p.defBool));
			}
		}
		// Icon checkboxes must be stored as false; the true fallback makes a missing key fail.
		for (LGIcon icon : LGIcon.values()) {
			assertTrue(icon.name(), a.findPreference(icon.name()) instanceof CheckBoxPreference);
			assertFalse(icon.name(), prefs.getBoolean(icon.name(), true));
		}
		// Without the icon package the icons switch is off limits.
		assertFalse(a.findPreference("SHARED_PREFS_USE_ICONS").isEnabled());
	}

	@Test
	public void legacyConvertsBeforeTheSliderShowsAndTheSliderStoresAnInt() {
		// Only the legacy key is stored, with 100; opening converts it, and a slide time of 100
		// becomes a slide speed of 0.
		prefs.edit().putInt("SHARED_PREFS_SLIDE_TIME", 100).commit();
		SettingsActivity a = open();
		assertEquals(0, prefs.getInt("SHARED_PREFS_SLIDE_SPEED", -1));

		tap(a, "SHARED_PREFS_SLIDE_SPEED");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) d.findViewById(R.id.slider_bar);
		// The slider starts at the converted 0 and labels its top as 100.
		assertEquals(0, bar.getProgress());
		assertEquals("0", ((TextView) d.findViewById(R.id.slider_cur)).getText().toString());
		assertEquals("100", ((TextView) d.findViewById(R.id.slider_max)).getText().toString());
		bar.setProgress(30);
		// The current-value label follows the bar before OK is pressed.
		assertEquals("30", ((TextView) d.findViewById(R.id.slider_cur)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK stores the bar's progress with putInt; a value stored as a string would make getInt
		// throw ClassCastException.
		assertEquals(30, prefs.getInt("SHARED_PREFS_SLIDE_SPEED", -1));
	}

	@Test
	public void proEntriesPromptFreeUsersAndOpenForPro() {
		SettingsActivity a = open();
		String message = context.getString(R.string.ShowProMessage);
		// Each pro key must open a new prompt: comparing by reference with the dialog shown before
		// proves this tap, not an earlier one, raised it.
		for (String key : a.getProPrefKeys()) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			tap(a, key);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(key, before, prompt);
			assertTrue(key, prompt.isShowing());
			assertEquals(key, message, shadowOf(prompt).getMessage().toString());
			prompt.dismiss();
			Preference pref = a.findPreference(key);
			// For a nested screen the prompt takes its place: the screen's dialog is null if it
			// never opened, and otherwise must not be showing.
			if (pref instanceof PreferenceScreen) {
				Dialog nested = ((PreferenceScreen) pref).getDialog();
				assertTrue(key, nested == null || !nested.isShowing());
			}
		}
		// No pro row started an activity for the free user.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Installed on the same open activity, so the pro check is made at tap time, not only at
		// opening.
		installPro();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(a, "PRO_SHARED_PREFS_SHAPE_TYPE");
		assertTrue(((PreferenceScreen) a.findPreference("PRO_SHARED_PREFS_SHAPE_TYPE")).getDialog().isShowing());
		tap(a, "PRO_SHARED_PREFS_RANDOMIZE");
		assertEquals(RandomizeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Neither tap raised a new alert dialog, so no prompt came up.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void themeManagerAndScreenshotEntriesStartTheirActivities() {
		// The controller is kept so the test can take the screen through stop and back.
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		SettingsActivity a = screen.get();
		tap(a, "SHARED_PREFS_THEME_MANAGER");
		assertEquals(ThemeManager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A theme rewrites the prefs while this screen is stopped; back here, the entries show it.
		screen.pause().stop();
		// Written while the screen is stopped, as applying a theme would; on return the screen
		// must reload it so the slider shows 30.
		prefs.edit().putInt("SHARED_PREFS_SLIDE_SPEED", 30).commit();
		screen.restart().start().resume();
		idle();
		a = screen.get();
		tap(a, "SHARED_PREFS_SLIDE_SPEED");
		assertEquals(30, ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.slider_bar)).getProgress());
		tap(a, "SHARED_PREFS_SCREENSHOT");
		assertEquals(ScreenShotActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private AlertDialog openFreqDialog(SettingsActivity a) {
		tap(a, "SHARED_PREFS_SCREEN_COLOR_FREQ");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Slot i maps to color_freq view i for i from 0 to 4; any other i throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static View slot(Dialog d, int i) {
		int[] ids = { R.id.color_freq_0, R.id.color_freq_1, R.id.color_freq_2, R.id.color_freq_3, R.id.color_freq_4 };
		return d.findViewById(ids[i]);
	}

	@Test
	public void freqDialogAppliesInsideLockdownCancelsAndHidesUnusedSlots() {
		// Background used and not forced; colour 2 on, colours 3 and 4 off (their defaults).
		prefs.edit().putBoolean("SHARED_PREFS_FORCE_BACKGROUND", false)
				.putString("SHARED_PREFS_COLOR_2", "#ff00ff00").putInt("SHARED_PREFS_FREQ_3", 45).commit();
		SettingsActivity a = open();
		// Records each change as the key, an equals sign and lockdown's value at that moment, e.g.
		// SHARED_PREFS_FREQ_0=true; the lockdown key itself is recorded as lockdown=.
		final List<String> writes = new ArrayList<String>();
		// Held here: the prefs keep their listeners weakly.
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				writes.add(key + "=" + (key.equals("lockdown") ? "" : sp.getBoolean("lockdown", false)));
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(listener);

		AlertDialog d = openFreqDialog(a);
		for (int i = 0; i < 5; i++) {
			// Slots 0 to 2 (background, colour 1, colour 2) show, and slots 3 and 4, whose colours
			// are off, are hidden.
			assertEquals("slot " + i, i < 3 ? View.VISIBLE : View.GONE, slot(d, i).getVisibility());
		}
		View swatch = slot(d, 2).findViewById(R.id.color_preference_widget);
		// Slot 2's swatch shows the stored colour 2, read back as a ColorDrawable.
		assertEquals(0xff00ff00, ((ColorDrawable) swatch.getBackground()).getColor());
		((SeekBar) slot(d, 1).findViewById(R.id.freq_seekbar)).setProgress(80);
		((SeekBar) slot(d, 0).findViewById(R.id.freq_seekbar)).setProgress(20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(20, prefs.getInt("SHARED_PREFS_FREQ_0", -1));
		assertEquals(80, prefs.getInt("SHARED_PREFS_FREQ_1", -1));
		// Slot 2 was left alone and slot 3 was hidden with 45 stored, yet both end at 50.
		assertEquals(50, prefs.getInt("SHARED_PREFS_FREQ_2", -1));
		assertEquals(50, prefs.getInt("SHARED_PREFS_FREQ_3", -1)); // a hidden slot stores 50
		// Every frequency was written while lockdown was on, and lockdown ends off.
		assertEquals("lockdown=", writes.get(0));
		assertEquals("lockdown=", writes.get(writes.size() - 1));
		for (String w : writes.subList(1, writes.size() - 1)) {
			assertTrue(w, w.startsWith("SHARED_PREFS_FREQ_") && w.endsWith("=true"));
		}
		assertFalse(prefs.getBoolean("lockdown", true));

		writes.clear();
		// Reopening shows the stored 80; moving the bar and cancelling must then write nothing at
		// all, not even lockdown.
		d = openFreqDialog(a);
		assertEquals(80, ((SeekBar) slot(d, 1).findViewById(R.id.freq_seekbar)).getProgress());
		((SeekBar) slot(d, 1).findViewById(R.id.freq_seekbar)).setProgress(10);
		d.cancel();
		idle();
		assertTrue(writes.toString(), writes.isEmpty());
		// Unregistered before the later edits so they are not recorded.
		prefs.unregisterOnSharedPreferenceChangeListener(listener);

		// A forced background takes no share, so its slot is hidden.
		prefs.edit().putBoolean("SHARED_PREFS_FORCE_BACKGROUND", true).commit();
		d = openFreqDialog(a);
		assertEquals(View.GONE, slot(d, 0).getVisibility());
		// Slot 1 stays visible, so only the background slot reacts to the forced setting.
		assertEquals(View.VISIBLE, slot(d, 1).getVisibility());

		// A theme stores only values off their defaults: missing colours read as the defaults.
		prefs.edit().clear().commit();
		// The dialog reads the prefs each time it opens: after clearing, colour 1 shows its
		// default white 0xffffffff, and colour 2, off by default, has its slot hidden.
		d = openFreqDialog(a);
		assertEquals(0xffffffff, ((ColorDrawable) slot(d, 1).findViewById(R.id.color_preference_widget).getBackground()).getColor());
		assertEquals(View.GONE, slot(d, 2).getVisibility());
	}
}
