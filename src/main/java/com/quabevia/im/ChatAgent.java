/*
 * Keeps a process-wide list of SIP message rows, one per phone number, and tells subscribers when
 * it changes. init() loads the list on a background thread and registers mSipMsgObserver on
 * SipMessage.MESSAGE_URI, so each later change to that content calls update() and reloads the list
 * the same way. setSipMsg() builds a fresh list, swaps it into mSipMsgs and then publishes a
 * SipMsgEvent through NotificationCenter to whoever called subscribe(). destroy() unregisters the
 * observer that init() registered.
 */
package com.quabevia.im;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.data.SipMessage;
import com.quabevia.im.data.SipMsgEvent;
import com.jalderix.mobile.app.LocatHelper;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAgent {

	private static final String TAG = "ChatAgent";
	public static String BREATH = "com.deyxby.breath";

	public static String[] FACEKEYS = { "/qx", "/wk", "/eb", "/rx", "/tx",
			"/yx", "/ux", "/ix", "/ox", "/px", "/ax", "/sx", "/dx", "/fx",
			"/gx", "/hx", "/jx", "/kx", "/lx", "/zx", "/xx", "/cx", "/vx",
			"/bx", "/nx", "/mx", "/mq", "/mw", "/me", "/mr", "/mt", "/my",
			"/mu", "/mi", "/mo", "/mp", "/ma", "/ms", "/md", "/mf", "/mg",
			"/mh", "/mh", "/mj", "/mk" };

	/**
	 * This class replaces the list wholesale and never edits it; volatile so a reader on another
	 * thread sees the newest reference.
	 */
	private volatile List<SipMessage> mSipMsgs = new ArrayList<SipMessage>();

	private ContentObserver mSipMsgObserver = new ContentObserver(null) {
		public void onChange(boolean selfChange) {
			NLog.d(TAG, "-----onChange SipMsg");
			update();
			super.onChange(selfChange);
		}
	};

	private ChatAgent() {
	}

	public void subscribe(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().subscribe(SipMsgEvent.class,
				subscriber);
	}

	public void unsubscribe(Subscriber<BaseEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(SipMsgEvent.class,
				subscriber);
	}

	public void destroy() {
		AppConfigure
				.getAppContext()
				.getContentResolver()
				.unregisterContentObserver(mSipMsgObserver);
	}

	public List<SipMessage> getMessage() {
		return mSipMsgs;
	}
	
	public void updateNewCount(Context context,String uid){
		
	}
	
	public List<SipMessage> getMessage(Context context,String uid,int start,int off){
		return null;
	}

	public List<SipMessage> getMessage(Context context, String uid) {
		return null;
	}

	public void init() {
		// Token 0 marks the first load: its finished event carries the init code and, when rows
		// exist, the call log cache is also filled.
		querySipMsg(0);
		AppConfigure
				.getAppContext()
				.getContentResolver()
				.registerContentObserver(SipMessage.MESSAGE_URI, true,
						mSipMsgObserver);

	}

	public void update() {
		querySipMsg(1);
	}

	private void querySipMsg(final int token) {

		// Each call starts its own thread; if loads overlap, each assigns mSipMsgs when done, so
		// the last to finish decides the list.
		Thread thread = new Thread() {
			public void run() {
				setSipMsg(token);
			};
		};
		thread.start();
	}

	private void setSipMsg(int token) {
		Cursor cursor = null;
		// The column indexes read below follow this order, e.g. 2 is the number and 3 the date.
		String[] projection = new String[] { "_id", "name", "number",
				"date", "type", "duration" };
		try {
			cursor = AppConfigure
					.getAppContext()
					.getContentResolver()
					.query(SipMessage.MESSAGE_URI, projection, null,
							null, "date DESC");

			if (cursor == null)
				return;

			// A new list is filled and then assigned rather than the old one being cleared, so a
			// list handed out earlier by getMessage() keeps its contents and none is seen half full.
			List<SipMessage> sipMsgs = new ArrayList<SipMessage>();
			if (cursor.getCount() > 0) {

				HashMap<String, SipMessage> sipMsgMap = new HashMap<String, SipMessage>();
				ArrayList<String> phones = new ArrayList<String>();

				cursor.moveToFirst();
				// Rows arrive newest first, so the first row kept for a number is its latest and
				// later rows with that number are found in the map and skipped. For numbers A, B,
				// A in that order the result is [A's newest row, B].
				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					String phone = cursor.getString(2);

					phone = PhoneUtil.filterNumber(phone);

					if (phone == null) {
						continue;
					}
					// Numbers that filter to null or to fewer than four characters are left out
					// entirely.
					if (phone.length() < 4) {
						continue;
					}

					SipMessage sipMsg = sipMsgMap.get(phone);
					if (sipMsg == null) {
						sipMsg = new SipMessage(cursor.getInt(0), cursor.getString(1), phone,
								cursor.getLong(3), cursor.getInt(4), cursor.getLong(5));
						sipMsgMap.put(phone, sipMsg);
						phones.add(phone);
					}

					sipMsgMap.put(phone, sipMsg);
				}

				// 顺序重排
				for (String phone : phones) {
					// phones keeps first-seen order, which HashMap does not, so the list stays
					// sorted newest first.
					sipMsgs.add(sipMsgMap.get(phone));
				}
				mSipMsgs = sipMsgs;

				// 发消息
				SipMsgEvent event = new SipMsgEvent();
				event.eventCode = token == 0 ? SipMsgEvent.EVENT_CODE_INIT_SIPMSG_FINISHED : SipMsgEvent.EVENT_CODE_UPDATE_SIPMSG_FINISHED;
				NotificationCenter.defaultCenter().publish(event);

				if (token == 0)
					LocatHelper.getInstance().cacheCallLog();
			} else {
				// An empty result still replaces the list and publishes an event, so subscribers
				// see the cleared state.
				mSipMsgs = sipMsgs;
				// 发消息
				SipMsgEvent event = new SipMsgEvent();
				event.eventCode = token == 0 ? SipMsgEvent.EVENT_CODE_INIT_SIPMSG_FINISHED : SipMsgEvent.EVENT_CODE_UPDATE_SIPMSG_FINISHED;
				NotificationCenter.defaultCenter().publish(event);
			}

		} catch (Exception e) {
			// On an exception, no event is published and mSipMsgs keeps the previous list unless
			// the new one was already assigned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The holder class loads on the first getInstance() call, creating the single instance then.
	 */
	private static class InstanceHolder {
		public static volatile ChatAgent INSTANCE = new ChatAgent();
	}

	public static ChatAgent getInstance() {
		return InstanceHolder.INSTANCE;
	}

}
