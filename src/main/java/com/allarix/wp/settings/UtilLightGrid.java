package com.allarix.wp.settings;

import android.content.Context;

import com.allarix.wp.lib.gl.Util;

public class UtilLightGrid {
	/**
	 * The icons come with PRO: they are there only when the package named by
	 * R.string.ProPackageName is installed.
	 */
	public static boolean isIconPackageInstalled(Context context) {
		return Util.isPro(context);
	}
}
