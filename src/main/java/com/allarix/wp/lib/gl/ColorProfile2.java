package com.allarix.wp.lib.gl;

import android.content.SharedPreferences;

import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import java.util.Comparator;

/**
 * A theme as the theme list stores it: "name|back|c1|c2|c3|c4|useBackground|forceBackground".
 * prefName is the theme's own preferences file, which holds its full settings.
 */
public class ColorProfile2 {
	private static final String SEPARATOR = "|";

	public String name = "";
	public String prefName = null;

	String mBack;
	String[] mColors = new String[4];
	boolean mUseBackground;
	boolean mForceBackground;

	/**
	 * Themes are listed by name, ignoring case.
	 */
	public static Comparator<ColorProfile2> sColorProfileComparator = new Comparator<ColorProfile2>() {
		@Override
		public int compare(ColorProfile2 a, ColorProfile2 b) {
			return a.name.compareToIgnoreCase(b.name);
		}
	};

	/**
	 * Parses a stored string; a string with fewer than eight fields throws.
	 */
	public ColorProfile2(String prefName, String storedString) {
		this.prefName = prefName;
		String[] parts = storedString.split("\\|", -1);
		name = parts[0];
		mBack = parts[1];
		for (int i = 0; i < mColors.length; i++) {
			mColors[i] = parts[2 + i];
		}
		mUseBackground = Boolean.parseBoolean(parts[6]);
		mForceBackground = Boolean.parseBoolean(parts[7]);
	}

	/**
	 * The colours and background flags of the given settings, unnamed.
	 */
	public ColorProfile2(SharedPreferences prefs) {
		mBack = prefs.getString(PrefEnum.SHARED_PREFS_COLOR_BACK.name(), PrefEnum.SHARED_PREFS_COLOR_BACK.defString);
		PrefEnum[] colors = { PrefEnum.SHARED_PREFS_COLOR_1, PrefEnum.SHARED_PREFS_COLOR_2, PrefEnum.SHARED_PREFS_COLOR_3, PrefEnum.SHARED_PREFS_COLOR_4 };
		for (int i = 0; i < mColors.length; i++) {
			mColors[i] = prefs.getString(colors[i].name(), colors[i].defString);
		}
		mUseBackground = Util.getBool(prefs, PrefEnum.SHARED_PREFS_USE_BACKGROUND);
		mForceBackground = Util.getBool(prefs, PrefEnum.SHARED_PREFS_FORCE_BACKGROUND);
	}

	public String getPrefString() {
		StringBuilder sb = new StringBuilder(name);
		sb.append(SEPARATOR).append(mBack);
		for (String c : mColors) {
			sb.append(SEPARATOR).append(c);
		}
		sb.append(SEPARATOR).append(mUseBackground);
		sb.append(SEPARATOR).append(mForceBackground);
		return sb.toString();
	}
}
