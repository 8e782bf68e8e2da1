package com.quabevia.im.data;

import android.net.Uri;
import android.provider.CallLog;

/**
 * One call of the platform's call log, with the columns ChatAgent reads.
 */
public class SipMessage extends BaseData {
	public static final Uri MESSAGE_URI = CallLog.Calls.CONTENT_URI;

	/** _id */
	public int id;
	/** The cached contact name, if any. */
	public String name;
	public String number;
	/** When the call started, in ms. */
	public long date;
	/** CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE … */
	public int type;
	/** In seconds. */
	public long duration;

	public SipMessage(int id, String name, String number, long date, int type, long duration) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = date;
		this.type = type;
		this.duration = duration;
	}
}
