package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Util {
	private static final String TAG = "Util";

	/** The title of the theme applied last. */
	public static String sRecentThemeTitle = null;

	public static boolean getBool(SharedPreferences prefs, PrefEnum pref) {
		return getBool(prefs, pref.name(), pref.defBool);
	}

	public static boolean getBool(SharedPreferences prefs, String name, boolean def) {
		return prefs.getBoolean(name, def);
	}

	public static int getInt(SharedPreferences prefs, PrefEnum pref) {
		return getInt(prefs, pref.name(), pref.defInt);
	}

	public static int getInt(SharedPreferences prefs, String name, int def) {
		return prefs.getInt(name, def);
	}

	/**
	 * Reads an int stored as a string, as list preferences store it. A value that does not parse
	 * gives the default.
	 */
	public static int getIntFromString(SharedPreferences prefs, String name, String defString) {
		try {
			return Integer.parseInt(prefs.getString(name, defString).trim());
		} catch (NumberFormatException e) {
			Logger.w(TAG, "Not a number in " + name, e);
			return Integer.parseInt(defString);
		}
	}

	public static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	public static float clamp(float val, float min, float max) {
		return Math.max(min, Math.min(max, val));
	}

	public static String readTextFileFromRawResource(Context context, int resId) {
		StringBuilder body = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
		} catch (IOException e) {
			Logger.e(TAG, "Cannot read raw resource " + resId, e);
			return null;
		}
		return body.toString();
	}

	/**
	 * PRO is the package named by R.string.ProPackageName being installed.
	 */
	public static boolean isPro(Context context) {
		try {
			context.getPackageManager().getPackageInfo(context.getString(R.string.ProPackageName), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tells a free user about PRO; the button asks the app store for the PRO package.
	 */
	public static void showPro(final Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.titlePro)
			.setMessage(R.string.ShowProMessage)
			.setPositiveButton("Get PRO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent market = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getString(R.string.ProPackageName)));
					try {
						activity.startActivity(market);
					} catch (Exception e) {
						Logger.w(TAG, "No app store", e);
					}
				}
			})
			.setNegativeButton("Not now", null)
			.show();
	}

	/**
	 * Shows the activity as a floating window where R.bool.FloatActivity says so.
	 */
	public static void floatWindow(Activity activity) {
		if (activity.getResources().getBoolean(R.bool.FloatActivity)) {
			activity.setTheme(android.R.style.Theme_DeviceDefault_Dialog);
		}
	}

	/** The folder below external storage that pictures are saved in. */
	public static String getStorageDir(Context context) {
		return context.getString(R.string.PicDir);
	}

	public static void setRecentThemeTitle(String title) {
		sRecentThemeTitle = title;
		Logger.i(TAG, "Recent theme: " + title);
	}
}
