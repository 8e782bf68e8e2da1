package com.jalderix.mobile.app;

import android.content.Context;

import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.util.PrefersUtil;

/**
 * Settings kept in the preferences file "other" (configuration from the server, refresh stamps,
 * chat alerts, dial-pad background), and state held for the running process.
 */
public class OtherConfApp {
	private static final String PREFS_NAME = "other";

	/** The built-in dial-pad background, as KeyboardBgActivity lists it. */
	private static final String DEFAULT_KEY_BG = "drawable://2130837878";

	/** When the user's statistics were last fetched; 0 asks for a fetch. */
	public static long refreshTime;
	/** When the friend list was last fetched. */
	public static long frdrefreshTime;
	public static boolean switchLogin;
	public static RcmdUserPojo rcmdPojo;
	public static Object moneyPojo;

	private static String get(Context context, String key) {
		return PrefersUtil.getString(context, PREFS_NAME, key, "");
	}

	private static void set(Context context, String key, String value) {
		PrefersUtil.setString(context, PREFS_NAME, key, value);
	}

	public static String getConfEtag(Context context) {
		return get(context, "conf_etag");
	}

	public static void saveConfEtag(Context context, String etag) {
		set(context, "conf_etag", etag);
	}

	public static void saveExplainUrl(Context context, String url) {
		set(context, "explain_url", url);
	}

	public static void saveWapUrl(Context context, String url) {
		set(context, "wap_url", url);
	}

	public static void saveServicePhone(Context context, String phone) {
		set(context, "service_phone", phone);
	}

	public static void saveQQ(Context context, String qq) {
		set(context, "service_qq", qq);
	}

	public static void saveOpenDirect(Context context, boolean open) {
		PrefersUtil.setBoolean(context, PREFS_NAME, "open_direct", open);
	}

	public static void saveTitleMsg(Context context, String msg) {
		set(context, "title_msg", msg);
	}

	public static void saveWifiToggle(Context context, boolean show) {
		PrefersUtil.setBoolean(context, PREFS_NAME, "wifi_toggle", show);
	}

	public static void saveCompanyName(Context context, String name) {
		set(context, "company_name", name);
	}

	public static void saveCopyright(Context context, String copyright) {
		set(context, "copyright", copyright);
	}

	/** The goods as the JSON array the server sent. */
	public static void saveGoods(Context context, String goods) {
		set(context, "goods", goods);
	}

	/** The data top-up goods as the JSON array the server sent. */
	public static String getFlowGoods(Context context) {
		return get(context, "flow_goods");
	}

	public static void saveFlowGoods(Context context, String goods) {
		set(context, "flow_goods", goods);
	}

	public static void setDialTest(Context context, String url, int interval, int timeout) {
		set(context, "dial_test_url", url);
		PrefersUtil.setInt(context, PREFS_NAME, "dial_test_interval", interval);
		PrefersUtil.setInt(context, PREFS_NAME, "dial_test_timeout", timeout);
	}

	public static void saveDialMsg(Context context, String msg) {
		set(context, "dial_msg", msg);
	}

	public static String getFrdLastTime(Context context) {
		return get(context, "frd_last_time");
	}

	public static void saveFrdLastTime(Context context, String time) {
		set(context, "frd_last_time", time);
	}

	public static void savePicUrl(Context context, String url) {
		set(context, "pic_url", url);
	}

	public static void saveRcmdInfo(Context context, String json) {
		set(context, "rcmd_info", json);
	}

	public static String getSMGLastTime(Context context) {
		return get(context, "smg_last_time");
	}

	public static void saveSMGLastTime(Context context, String time) {
		set(context, "smg_last_time", time);
	}

	/** When the service messages were last fetched; 0 before the first fetch. */
	public static long getSMGQueryTime(Context context) {
		return PrefersUtil.getLong(context, PREFS_NAME, "smg_query_time", 0);
	}

	public static void saveSMGQueryTime(Context context, long time) {
		PrefersUtil.setLong(context, PREFS_NAME, "smg_query_time", time);
	}

	public static String getPushToken(Context context) {
		return get(context, "push_token");
	}

	public static void savePushToken(Context context, String token) {
		set(context, "push_token", token);
	}

	public static boolean getNeedQuiet(Context context) {
		return PrefersUtil.getBoolean(context, PREFS_NAME, "need_quiet", false);
	}

	public static void setNeedQuiet(Context context, boolean quiet) {
		PrefersUtil.setBoolean(context, PREFS_NAME, "need_quiet", quiet);
	}

	/** -2 silent, -1 the system sound (the default), else the internal media id of a sound. */
	public static int getSoundId(Context context) {
		return PrefersUtil.getInt(context, PREFS_NAME, "sound_id", -1);
	}

	public static void setSoundId(Context context, int id) {
		PrefersUtil.setInt(context, PREFS_NAME, "sound_id", id);
	}

	public static String getSoundTitle(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME, "sound_title", "系统");
	}

	public static void setSoundTitle(Context context, String title) {
		set(context, "sound_title", title);
	}

	/** "none", "default" (the system pattern, the default) or a comma-separated pattern in ms. */
	public static String getVibrator(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME, "vibrator", "default");
	}

	public static void setVibrator(Context context, String vibrator) {
		set(context, "vibrator", vibrator);
	}

	public static String getVibTitle(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME, "vib_title", "系统");
	}

	public static void setVibTitle(Context context, String title) {
		set(context, "vib_title", title);
	}

	/** The downloadable dial-pad backgrounds as a JSON array of KeyBgPojo. */
	public static String getKeyBg(Context context) {
		return get(context, "key_bgs");
	}

	public static void saveKeyBg(Context context, String json) {
		set(context, "key_bgs", json);
	}

	/** The url of the dial-pad background in use. */
	public static String getKeyBoardBg(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME, "keyboard_bg", DEFAULT_KEY_BG);
	}

	public static void saveKeyBoardBg(Context context, String url) {
		set(context, "keyboard_bg", url);
	}
}
