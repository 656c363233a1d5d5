/*
 * Static pass-throughs to android.util.Log give every file the same tag-and-message logging; the
 * two-argument e with a Throwable uses the throwable's string form as the message.
 */
package com.allarix.wp.lib.gl;

import android.util.Log;

/**
 * Thin front for android.util.Log, so every file logs the same way.
 */
public class Logger {
	public static void d(String tag, String msg) { Log.d(tag, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void w(String tag, String msg) { Log.w(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
	public static void w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
	public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
	public static void e(String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }
}
