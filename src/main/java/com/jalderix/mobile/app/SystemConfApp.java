package com.jalderix.mobile.app;

import android.content.Context;

import com.jalderix.mobile.util.PrefersUtil;

/**
 * System settings, in the preferences file "system".
 */
public class SystemConfApp {
	private static final String PREFS_NAME = "system";

	/** The key the server RC4-encrypts recovered accounts with, unless the setting names another. */
	public static final String DEFAULT_PWD_KEY = "find_pwd";

	public static String getPwdKey(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME, "pwd_key", DEFAULT_PWD_KEY);
	}
}
