package com.jalderix.mobile.app;

import android.content.Context;

import com.jalderix.mobile.util.PrefersUtil;

/**
 * The SIP server settings from the configuration, in the preferences file "sip".
 */
public class SipConfApp {
	private static final String PREFS_NAME = "sip";

	private static String get(Context context, String key) {
		return PrefersUtil.getString(context, PREFS_NAME, key, "");
	}

	private static void set(Context context, String key, String value) {
		PrefersUtil.setString(context, PREFS_NAME, key, value);
	}

	public static String getServer(Context context) {
		return get(context, "server");
	}

	public static void saveServer(Context context, String server) {
		set(context, "server", server);
	}

	/** The comma-separated spare servers. */
	public static void saveServerBk(Context context, String servers) {
		set(context, "server_bk", servers);
	}

	public static String getRealm(Context context) {
		return get(context, "realm");
	}

	public static void saveRealm(Context context, String realm) {
		set(context, "realm", realm);
	}

	public static String getPort(Context context) {
		return get(context, "port");
	}

	public static void savePort(Context context, String port) {
		set(context, "port", port);
	}

	/** The registration expiry in seconds. */
	public static String getExpire(Context context) {
		return get(context, "expire");
	}

	public static void saveExpire(Context context, String expire) {
		set(context, "expire", expire);
	}

	/** 1 for TCP, 0 for UDP. */
	public static int getTranstype(Context context) {
		return PrefersUtil.getInt(context, PREFS_NAME, "transtype", 0);
	}

	public static void saveTranstype(Context context, int type) {
		PrefersUtil.setInt(context, PREFS_NAME, "transtype", type);
	}

	/** The prefix the dial pad shows. */
	public static void savePrefixDisplay(Context context, String prefix) {
		set(context, "prefix_display", prefix);
	}

	/** The prefix dialled without showing it. */
	public static void savePrefixHide(Context context, String prefix) {
		set(context, "prefix_hide", prefix);
	}

	/** The prefix of calls between users. */
	public static void savePrefixP2P(Context context, String prefix) {
		set(context, "prefix_p2p", prefix);
	}
}
