package com.allarix.wp.lib.gl;

import android.graphics.Color;

/**
 * A colour as 0..1 floats. A string with a leading "-" is a colour switched off: it still parses,
 * with enabled false.
 */
public class ColorScale {
	public float r, g, b;
	public float a = 1f;
	public boolean enabled = true;

	public ColorScale(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public ColorScale(int color) {
		set(color);
	}

	public ColorScale(String color) {
		if (color.startsWith("-")) {
			enabled = false;
			color = color.substring(1);
		}
		set(Color.parseColor(color));
	}

	private void set(int color) {
		r = Color.red(color) / 255f;
		g = Color.green(color) / 255f;
		b = Color.blue(color) / 255f;
		a = Color.alpha(color) / 255f;
	}
}
