package com.jalderix.mobile.app;

import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.jalderix.mobile.data.LocatEvent;
import com.jalderix.mobile.util.PhoneUtil;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The area of phone numbers, as the platform's call log records it for each call (its
 * geocoded location), kept in a cache by number.
 */
public class LocatHelper {
	private static final String TAG = "LocatHelper";
	private static final String UNKNOWN = " ";

	private static final LocatHelper INSTANCE = new LocatHelper();

	private final Map<String, String> mAreas = new ConcurrentHashMap<String, String>();

	public static LocatHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * The area of the number, or " " while it is unknown. The first time a number is unknown the
	 * call log is read again on a worker thread, and a LocatEvent tells its area if it was found.
	 */
	public String getArea(String phone) {
		final String number = PhoneUtil.filterNumber(phone);
		if (TextUtils.isEmpty(number)) {
			return UNKNOWN;
		}
		String area = mAreas.get(number);
		if (area != null) {
			return area;
		}
		mAreas.put(number, UNKNOWN);
		new Thread() {
			@Override
			public void run() {
				try {
					cacheCallLog();
				} catch (RuntimeException e) {
					Log.e(TAG, "call log not readable", e);
					return;
				}
				String found = mAreas.get(number);
				if (!UNKNOWN.equals(found)) {
					LocatEvent event = new LocatEvent();
					event.locatArea = found;
					NotificationCenter.defaultCenter().publish(event);
				}
			}
		}.start();
		return UNKNOWN;
	}

	/** Caches the area of every number in the call log that has one. */
	public void cacheCallLog() {
		Cursor c = AppConfigure.getAppContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.GEOCODED_LOCATION }, null, null, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				String number = PhoneUtil.filterNumber(c.getString(0));
				String area = c.getString(1);
				if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(area)) {
					mAreas.put(number, area);
				}
			}
		} finally {
			c.close();
		}
	}

	public void subscribe(Subscriber<LocatEvent> subscriber) {
		NotificationCenter.defaultCenter().subscribe(LocatEvent.class, subscriber);
	}

	public void unsubscribe(Subscriber<LocatEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(LocatEvent.class, subscriber);
	}
}
