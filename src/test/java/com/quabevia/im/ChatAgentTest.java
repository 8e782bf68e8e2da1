/*
 * Fills a call-log table registered by StandIns.provide, then fires a change notification on the
 * call-log URI. It waits for ChatAgent to publish its update-finished event before reading the
 * list it built. Four calls become two entries: the dashed and plain forms of one number merge
 * into the newest call, "110" does not appear, and the list runs newest first.
 */
package com.quabevia.im;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.data.base.BaseEvent;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.data.SipMessage;
import com.quabevia.im.data.SipMsgEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatAgentTest {

	@Test
	public void callLogListsOneEntryPerNumberNewestFirst() throws Exception {
		// The schema holds the columns that call() fills, plus name and the row key.
		StandIns.provide(CallLog.AUTHORITY, "calls", "CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT,"
				+ " number TEXT, date INTEGER, type INTEGER, duration INTEGER)");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		call(resolver, "138-0000-0004", 1000, Calls.OUTGOING_TYPE);
		call(resolver, "13800000001", 2000, Calls.INCOMING_TYPE);
		call(resolver, "13800000004", 3000, Calls.MISSED_TYPE);
		call(resolver, "110", 4000, Calls.OUTGOING_TYPE);

		final List<Integer> codes = new ArrayList<Integer>();
		Subscriber<BaseEvent> subscriber = new Subscriber<BaseEvent>() {
			@Override
			public void onEvent(BaseEvent event) {
				codes.add(((SipMsgEvent) event).eventCode);
			}
		};
		// Subscribing before notifyChange makes sure the finished event cannot be missed.
		ChatAgent.getInstance().subscribe(subscriber);
		resolver.notifyChange(Calls.CONTENT_URI, null);
		StandIns.waitFor(() -> codes.contains(SipMsgEvent.EVENT_CODE_UPDATE_SIPMSG_FINISHED));
		ChatAgent.getInstance().unsubscribe(subscriber);

		List<SipMessage> log = ChatAgent.getInstance().getMessage();
		// "138-0000-0004" at 1000 and "13800000004" at 3000 merge into one entry with the later
		// date and the missed type.
		assertEquals(2, log.size());
		assertEquals("13800000004", log.get(0).number);
		assertEquals(3000, log.get(0).date);
		assertEquals(Calls.MISSED_TYPE, log.get(0).type);
		assertEquals("13800000001", log.get(1).number);
	}

	/**
	 * Inserts one call row with a fixed 30-second duration.
	 */
	private static void call(ContentResolver resolver, String number, long date, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.DATE, date);
		v.put(Calls.TYPE, type);
		v.put(Calls.DURATION, 30);
		resolver.insert(Calls.CONTENT_URI, v);
	}
}
