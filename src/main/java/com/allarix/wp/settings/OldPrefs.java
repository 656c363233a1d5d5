package com.allarix.wp.settings;

/**
 * Legacy int preferences and how ThemeManager.handleLegacyPrefs moves them to their new key on a
 * 0..100 scale: (val - min) / (max - min), square-rooted if sqr, times 100, mirrored if invert.
 */
public enum OldPrefs {
	// A slide's length in frames, 2..100. SHARED_PREFS_SLIDE_SPEED is its mirror: MyParams turns
	// speed s back into 98 * (1 - 0.01 * s) + 2 frames.
	SHARED_PREFS_SLIDE_TIME("SHARED_PREFS_SLIDE_SPEED", 2, 100, false, true),
	;

	public final String newName;
	// Floats, so the conversion divides in floating point.
	public final float min;
	public final float max;
	public final boolean sqr;
	public final boolean invert;

	OldPrefs(String newName, float min, float max, boolean sqr, boolean invert) {
		this.newName = newName;
		this.min = min;
		this.max = max;
		this.sqr = sqr;
		this.invert = invert;
	}
}
