// Stand-in for the analytics SDK's configuration: it keeps the values it is given.
package com.umeng.analytics;

public class AnalyticsConfig {
	private static String appkey;
	private static String channel;
	private static boolean encrypt;

	public static void setAppkey(String key) {
		appkey = key;
	}

	public static void setChannel(String ch) {
		channel = ch;
	}

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}

	public static String getAppkey() {
		return appkey;
	}

	public static String getChannel() {
		return channel;
	}

	public static boolean isEncrypt() {
		return encrypt;
	}
}
