// Stand-in for the push SDK's click/dismiss reporting: it logs what it would report.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static final String TAG = "UTrack";
	private static final UTrack INSTANCE = new UTrack();

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d(TAG, "click " + msg.custom);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.d(TAG, "dismissed " + msg.custom);
	}
}
