package com.allarix.wp.lib.gl;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * The wallpaper's settings screen on R.xml.settings. Legacy prefs are converted before the
 * preferences are added. The PRO entries named by getProPrefKeys() open only for PRO users; a free
 * user's click shows the PRO prompt instead.
 */
public abstract class ISettingsActivity extends PreferenceActivity {
	private static final String TAG = "ISettingsActivity";

	/** The entries that open the randomizer, the theme manager and the screenshot screen. */
	public static final String KEY_RANDOMIZE = "PRO_SHARED_PREFS_RANDOMIZE";
	public static final String KEY_THEME_MANAGER = "SHARED_PREFS_THEME_MANAGER";
	public static final String KEY_SCREENSHOT = "SHARED_PREFS_SCREENSHOT";

	/** The default prefs, which the wallpaper reads. */
	protected SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		handleLegacy(mPrefs);
		addPreferencesFromResource(R.xml.settings);

		setEntryIntent(KEY_RANDOMIZE, getRandomizeActivityClass());
		setEntryIntent(KEY_THEME_MANAGER, getThemeManagerClass());
		setEntryIntent(KEY_SCREENSHOT, getScreenShotActivity());

		Preference.OnPreferenceClickListener proListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (Util.isPro(ISettingsActivity.this)) {
					// Not consumed: a nested screen stays open and an entry starts its intent.
					return false;
				}
				// A nested screen shows its dialog before this listener runs, so it is closed again.
				if (preference instanceof PreferenceScreen) {
					Dialog dialog = ((PreferenceScreen) preference).getDialog();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				Logger.i(TAG, "PRO entry " + preference.getKey());
				Util.showPro(ISettingsActivity.this);
				return true;
			}
		};
		for (String key : getProPrefKeys()) {
			Preference pref = findPreference(key);
			if (pref != null) {
				pref.setOnPreferenceClickListener(proListener);
			}
		}
	}

	/**
	 * The theme manager and the randomizer rewrite the prefs while this screen is stopped, and its
	 * entries keep the values they were built with, so a return rebuilds the screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		recreate();
	}

	private void setEntryIntent(String key, Class<?> cls) {
		Preference pref = findPreference(key);
		if (pref != null) {
			pref.setIntent(new Intent(this, cls));
		}
	}

	/**
	 * Runs before the preferences are added, so they show the converted values. Subclasses convert
	 * their own legacy keys here.
	 */
	protected void handleLegacy(SharedPreferences prefs) {
	}

	protected abstract String[] getProPrefKeys();

	protected abstract Class<?> getRandomizeActivityClass();

	protected abstract Class<?> getThemeManagerClass();

	protected abstract Class<?> getScreenShotActivity();
}
