/*
 * Tests what pushes do after login. A friend request from another user becomes a notification, a
 * pending friend row and a badge. A later request must leave the earlier notification openable. A
 * deletion by a friend must raise a notification. A session kicked by the server must get no
 * notifications. A service-account message must be stored, listed as a conversation and notified.
 * loginToMain logs in and waits for the friend list, IM login and push alias. Requests are sent
 * with the protocol classes as another user would send them, and waitForNotification waits for a
 * notification and then requires exactly one.
 */
package com.jalderix.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IMServerStandIn;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.NoticeActivity;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.db.FieldMessage;
import com.jalderix.mobile.protocol.AddFrdProtocol;
import com.jalderix.mobile.protocol.DelFrdProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
	private StandInServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		// Clears the IM kit so that each test's login builds its own.
		UMIMAgent.getInstance().setIMKit(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in, opens the main screen and waits for the friend list, the IM login and the push alias. */
	private MainTabActivity loginToMain(final String phone, final String friendUid) throws Exception {
		MainTabActivity main = StandIns.mainScreen(phone, "123456");
		StandIns.waitFor(() -> FriendAgent.getInstance().getFriendByUid(friendUid) != null && UMIMAgent.getInstance().isLogin()
				&& !TextUtils.isEmpty(PushManager.getPushId(app)));
		StandIns.settle();
		return main;
	}

	private Notification waitForNotification() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Requiring exactly one catches duplicate notifications for a single push.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void requestPushedWhenAnotherUserAddsIsPendingCountedAndNotified() throws Exception {
		MainTabActivity main = loginToMain("13800000004", "13800000002");

		// User 0005 asks to add the logged-in user 0004, so the push is meant for this app.
		new AddFrdProtocol("13800000005", "123456", "13800000004", null).send();
		Notification n = waitForNotification();
		StandIns.settle();

		assertEquals("孙七", shadowOf(n).getContentTitle());
		assertEquals("请求加你为好友", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());
		// The tap must open the main screen with frdAuth set to true.
		assertTrue(open.getBooleanExtra("frdAuth", false));

		// Joins friends to friendinfo; rows with friends.type -2 must hold just the requester's
		// uid.
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(FieldFriends.CONTENT_URI, "friendinfo"),
				new String[] { "friendinfo.uid" }, "friends.type=? and friends.uid=friendinfo._id",
				new String[] { "-2" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("13800000005", c.getString(0));
		assertEquals(1, c.getCount());
		c.close();

		TextView badge = (TextView) main.findViewById(R.id.tv_frd_new);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	/** A later request's notification leaves the earlier one's tap working. */
	@Test
	public void earlierRequestStaysOpenableAfterALaterOne() throws Exception {
		loginToMain("13800000004", "13800000002");

		new AddFrdProtocol("13800000005", "123456", "13800000004", null).send();
		Notification first = waitForNotification();
		new AddFrdProtocol("13800000003", "123456", "13800000004", null).send();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
		StandIns.settle();

		// The first PendingIntent must survive the second request and still carry the first
		// requester's id, so both notifications open their own request.
		assertFalse(shadowOf(first.contentIntent).isCanceled());
		assertEquals("13800000005", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("servicer_id"));
	}

	@Test
	public void deletionByTheFriendIsNotifiedWhileTheMainScreenRuns() throws Exception {
		loginToMain("13800000004", "13800000002");

		new DelFrdProtocol("13800000002", "123456", "13800000004", null).send();
		// The wait ends once the local friend list no longer has 13800000002, which shows the
		// deletion push was handled.
		StandIns.waitFor(() -> FriendAgent.getInstance().getFriendByUid("13800000002") == null);
		StandIns.settle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("已删除你为好友", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void kickedOffAppGetsNoMorePushes() throws Exception {
		loginToMain("13800000004", "13800000002");
		// After the server drops the session, the request below must still succeed with code 0 and
		// yet raise no notification.
		IMServerStandIn.disconnect("im13800000004", -3, "kicked");
		StandIns.settle();

		final BasePojo[] answer = new BasePojo[1];
		new AddFrdProtocol("13800000005", "123456", "13800000004", new IProviderCallback<BasePojo>() {
			public void onSuccess(BasePojo pojo) { answer[0] = pojo; }
			public void onFailed(int code, String msg, Object extra) {}
			public void onCancel() {}
		}).send();
		StandIns.waitFor(() -> answer[0] != null);
		StandIns.settle();

		assertEquals(0, answer[0].code);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void serviceMessageBecomesRowsConversationAndNotification() throws Exception {
		MainTabActivity main = loginToMain("13800000002", "90000001");
		final Intent account = new Intent(app, NoticeActivity.class).putExtra("servicer", "客服小秘书").putExtra("servicer_id", "90000001");
		// Builds a fresh notice screen on each check until it lists the two notices from the
		// server data, so the new message must make three.
		StandIns.waitFor(() -> Robolectric.buildActivity(NoticeActivity.class, account).setup().get()
				.<ListView>findViewById(R.id.lv_notice).getAdapter().getCount() == 2);

		server.postServiceMsg("90000001", "今晚十点系统维护");
		Notification n = waitForNotification();
		StandIns.settle();

		assertEquals("客服小秘书", shadowOf(n).getContentTitle());
		assertEquals("今晚十点系统维护", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NoticeActivity.class.getName(), open.getComponent().getClassName());
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
		assertEquals(3, ((ListView) notice.findViewById(R.id.lv_notice)).getAdapter().getCount());

		Cursor c = app.getContentResolver().query(FieldMessage.CONTENT_URI,
				new String[] { FieldMessage.FIELD_TITLE, FieldMessage.FIELD_DESCRIBE },
				FieldMessage.FIELD_DATA + "=?", new String[] { "90000001" }, null);
		// The table must hold three rows for the account, with the oldest title first and the new
		// text in the last row.
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("五一流量包上线", c.getString(0));
		c.moveToLast();
		assertEquals("今晚十点系统维护", c.getString(1));
		c.close();

		ListView messages = (ListView) main.findViewById(R.id.lv_chat_record);
		assertEquals(1, messages.getAdapter().getCount());
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("客服小秘书", ((TextView) row.findViewById(R.id.tv_frd_name)).getText().toString());

		server.postServiceMsg("90000001", "维护结束");
		// waitForNotification also requires a single notification, so the new message must update
		// the account's notification rather than add a second one.
		StandIns.waitFor(() -> "维护结束".equals(String.valueOf(shadowOf(waitForNotification()).getContentText())));
		StandIns.settle();
		Cursor again = app.getContentResolver().query(FieldMessage.CONTENT_URI, null,
				FieldMessage.FIELD_DATA + "=?", new String[] { "90000001" }, null);
		// The fourth stored row shows each service message adds a row even though the notification
		// is reused.
		assertEquals(4, again.getCount());
		again.close();
	}
}
