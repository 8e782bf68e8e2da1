/*
 * Static wrappers that open a named private SharedPreferences file on each call and read or write
 * one typed value. Writes use apply(), so memory is updated at once and the disk write happens in
 * the background. setStrings puts several keys through one editor so they are applied together.
 */
package com.jalderix.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values kept in the app's private SharedPreferences, by file name and key.
 */
public class PrefersUtil {

	/**
	 * Android caches SharedPreferences per name within the process, so opening the file on every
	 * call does not reread it from disk.
	 */
	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String name, String key, String defValue) {
		return prefs(context, name).getString(key, defValue);
	}

	public static void setString(Context context, String name, String key, String value) {
		prefs(context, name).edit().putString(key, value).apply();
	}

	public static void setStrings(Context context, String name, Map<String, String> values) {
		SharedPreferences.Editor editor = prefs(context, name).edit();
		// A null map throws NullPointerException. A null value works like remove for that key,
		// because putString treats null that way.
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.apply();
	}

	/**
	 * The typed getters throw ClassCastException when the key holds another type, for example a
	 * value stored with setString.
	 */
	public static int getInt(Context context, String name, String key, int defValue) {
		return prefs(context, name).getInt(key, defValue);
	}

	public static void setInt(Context context, String name, String key, int value) {
		prefs(context, name).edit().putInt(key, value).apply();
	}

	public static long getLong(Context context, String name, String key, long defValue) {
		return prefs(context, name).getLong(key, defValue);
	}

	public static void setLong(Context context, String name, String key, long value) {
		prefs(context, name).edit().putLong(key, value).apply();
	}

	public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
		return prefs(context, name).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String name, String key, boolean value) {
		prefs(context, name).edit().putBoolean(key, value).apply();
	}
}
