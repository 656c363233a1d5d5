package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Render settings read from preferences. update returns whether the scene must be rebuilt.
 */
public abstract class IParams {
	public float[] mClearColor = new float[] { 0f, 0f, 0f, 1f };
	public boolean mNeedRefreshClearColor = true;

	public abstract boolean update(Context context, SharedPreferences prefs, String key, boolean standard);
}
