/*
 * Logs debug and info messages, running String.format only when arguments are given.
 */
package com.quabevia.framework.log;

import android.util.Log;

public class NLog {
	public static void d(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public static void i(String tag, String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (RuntimeException e) {
			// A bad format or mismatched arguments logs the raw format instead of throwing.
			return format;
		}
	}
}
