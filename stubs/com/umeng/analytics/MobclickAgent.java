// Stand-in for the analytics SDK's reporting API: nothing is sent; each call is kept as one record.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	private static final List<String> records = new ArrayList<String>();

	public static void setDebugMode(boolean debug) {
		record("debugMode " + debug);
	}

	public static void openActivityDurationTrack(boolean open) {
		record("activityDurationTrack " + open);
	}

	public static void onPageStart(String page) {
		record("pageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("pageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int duration) {
		record("eventValue " + eventId + " " + attributes + " " + duration);
	}

	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}

	private static synchronized void record(String line) {
		records.add(line);
	}
}
