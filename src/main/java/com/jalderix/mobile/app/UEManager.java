/*
 * Sends usage events to Umeng's MobclickAgent, always through the application context from
 * AppConfigure. onClickEvent reports an event at once, with an optional type label. onHttpEvent
 * and onEventEnd form a pair: the first records a start time under an action id in a static map,
 * the second reports that action with its elapsed time and removes the entry. init sets the app
 * key, channel, encryption and tracking options. The constants are event ids and label values that
 * callers pass to these methods.
 */
package com.jalderix.mobile.app;

import com.quabevia.framework.app.AppConfigure;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UEManager {
	/**
	 * Each value is sent verbatim as the Umeng event id, so editing a string changes the id that
	 * reports are grouped under.
	 */
	public static final String EVENT_HOST = "host831";
	public static final String EVENT_REGIST = "regist8";
	public static final String EVENT_BIND = "bind8";
	public static final String EVENT_LOGIN = "login8";
	public static final String EVENT_WALL = "wall";
	public static final String EVENT_NICKNAME = "nickname";
	public static final String EVENT_PHOTO = "photo";
	public static final String EVENT_PHOTO_GROUP = "photog";
	public static final String EVENT_CALLLINE = "calline";
	public static final String EVENT_AUTOANSWER = "autoasw";
	public static final String EVENT_WAITRING = "waitring";
	public static final String EVENT_CONFERENCE = "conference8";
	public static final String EVENT_RECALL = "recall";
	public static final String EVENT_RECALL_HANGUP = "recallhu";
	public static final String EVENT_REGISTCODE = "registcode";
	public static final String EVENT_BINDCODE = "bindcode";
	public static final String EVENT_PWDFINDCODE = "pwdcode";
	public static final String EVENT_BLACKSCREEN = "blscreen";
	public static final String EVENT_WECHAT = "wechat";
	public static final String EVENT_RECHARGE = "recharge";
	public static final String EVENT_RECHARGE1 = "recharge1";
	public static final String EVENT_RECHARGE2 = "recharge2";
	public static final String EVENT_RECHARGE3 = "recharge3";
	public static final String EVENT_RECALLRING = "ring";
	public static final String EVENT_DISPLAY = "display";
	public static final String EVENT_PWDFIND = "pwdfind";
	public static final String EVENT_PWDSET = "pwdset";
	public static final String EVENT_UPDATE = "update8";
	public static final String EVENT_BALANCE = "money";
	public static final String EVENT_KEYRING = "keyring";
	public static final String EVENT_CONVERTCODE = "convertcode";
	public static final String EVENT_CONVERTSUB = "convertsub";
	public static final String EVENT_WIFI_TOGGLE = "wifi_toggle";
	public static final String EVENT_34G_TOGGLE = "3g_4g";
	public static final String EVENT_SETACCOUNT = "set_account";
    public static final String EVENT_ADSELF = "ad";
    public static final String EVENT_ADACLOADING = "acl";
    public static final String EVENT_ADQQLOADING = "qql";
    public static final String EVENT_ADBDLOADING = "bdl";
    public static final String EVENT_ADMGLOADING = "mgl";
    public static final String EVENT_FLOW = "flow";
    public static final String EVENT_FLOW1 = "flow1";
    public static final String EVENT_FLOW2 = "flow2";
    public static final String EVENT_FLOW3 = "flow3";

	public static final String EVENT_EXPLAINCZ = "explaincz";
	public static final String EVENT_LOCALAREA = "localarea";
	public static final String EVENT_DECALLT = "decallt";
	public static final String EVENT_DECALLC = "decallc";
	public static final String EVENT_DECALL1 = "decall1";
	public static final String EVENT_DECALL2 = "decall2";
	public static final String EVENT_DECALL3 = "decall3";
	public static final String EVENT_DECALL4 = "decall4";
	public static final String EVENT_DECALL5 = "decall5";

    public static final String EVENT_MOGO = "mogo";
    public static final String EVENT_DISCOVERY = "discovery";

	/**
	 * Label values for the result and type arguments of the methods below.
	 */
	public static final String RESULT_NULL = "null";
	public static final String RESULT_FAIL = "fail";
	public static final String RESULT_CANCEL = "cancel";
	public static final String TYPE_NORMAL = "normal";

    public static void onClickEvent(String event) {
        MobclickAgent.onEvent(AppConfigure.getAppContext(), event);
    }

    public static void onClickEvent(String event, Object type) {
        // String.valueOf turns a null type into the text "null".
        MobclickAgent.onEvent(AppConfigure.getAppContext(), event, String.valueOf(type));
    }

	public static void onHttpEvent(String actid) {
		// With no type, the reported attribute map has no "type" key.
		onHttpEvent(actid, null);
	}

	/**
	 * Calling again with the same actid before onEventEnd replaces the earlier entry, restarting
	 * its clock.
	 */
	public static void onHttpEvent(String actid, String type) {
		UmengEvent um = new UmengEvent();
		um.type = type;
		um.beginTime = System.currentTimeMillis();
		eventMap.put(actid, um);
	}

	/**
	 * The int result is reported as its decimal string, for example 0 becomes "0".
	 */
	public static void onEventEnd(String actid, int result) {
		onEventEnd(actid, String.valueOf(result));
	}
	public static void onEventEnd(String actid, String result) {
		// Nothing is reported when no start was recorded or the action already ended, since ending
		// removes the entry.
		UmengEvent um = eventMap.get(actid);
		if (um != null) {
			um.result = result;
			long duration = System.currentTimeMillis() - um.beginTime;
			// Elapsed time is capped at 20000 ms; a 25-second action is reported as 20 seconds.
			if (duration>20*1000) {//时长上限20秒
				duration = 20*1000;
			}
			// Rounds up to whole seconds: 3200 ms gives "4s", and exactly 20000 ms gives "20s".
			um.duration = (int) Math.ceil(duration/1000.0) +"s";
			// The numeric value is the capped milliseconds, with type, duration text and result as
			// attributes.
			MobclickAgent.onEventValue(AppConfigure.getAppContext(), actid, um.toMap(), (int)duration);
			eventMap.remove(actid);
		}
	}

	/**
	 * Static and shared by all callers, so only one timing per actid can be pending.
	 */
	private static Map<String, UmengEvent> eventMap = new HashMap<String, UmengEvent>();
	private static class UmengEvent {
		public String type;
		public long beginTime;
		public String duration;
		public String result;
		public String other;

		/**
		 * Only fields that are not null become keys; beginTime is never sent.
		 */
		public HashMap<String, String> toMap() {
			HashMap<String, String> map = new HashMap<String, String>();
			if (type != null) {
				map.put("type", type);
			}
            if (duration != null) {
                map.put("duration", duration);
            }
            if (result != null) {
                map.put("result", result);
            }
            if (other != null) {
                map.put("other", other);
            }
			return map;
		}
	}

	/**
	 * Sets the channel, turns off debug logging, enables encrypted sending and disables automatic
	 * per-activity duration tracking.
	 */
	public static void init() {
        AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
        AnalyticsConfig.setChannel("yzdh");
        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
	}
}
