/*
 * Exercises the friend-request path between two accounts in one process. One user searches a phone
 * number and sends a request. A second user logs in, sees one new request, and accepts it from the
 * auth screen. The tests then check that both sides hold the friendship. Results are read from
 * FriendAgent's singleton lists, from toasts caught by ShadowToast, and from rows built through
 * the list adapters. The helpers open, search and request are shared by both tests, and each test
 * runs against a server that setUp starts and tearDown stops.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.protocol.AddFrdProtocol;
import com.jalderix.mobile.protocol.AuthFrdProtocol;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.Friends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FrdAddActivityTest {
	/**
	 * Phone numbers that the tests use both as login accounts and as friend uids.
	 */
	private static final String LI = "13800000001", ZHANG = "13800000002", WANG = "13800000003", SUN = "13800000005";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The button must start an activity when clicked. Otherwise getNextStartedActivity returns
	 * null and there is no intent to build the next screen from. The screen is fully set up before
	 * being returned, so its views can be queried at once.
	 */
	private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Waits for the "ok" toast and then resets ShadowToast, so a later wait cannot match this same
	 * toast. The first result row is built fresh through the adapter, and its action button is
	 * returned.
	 */
	private static TextView search(FrdAddActivity add, String phone) throws Exception {
		((EditText) add.findViewById(R.id.et_search_frd)).setText(phone);
		add.findViewById(R.id.tv_frd_search).performClick();
		StandIns.waitFor(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		ListView rows = add.findViewById(R.id.lv_frd_add);
		return (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_frd_add);
	}

	/**
	 * Linear search of the agent's pending-request list by uid. Returns null while no request for
	 * that uid has been loaded, which is why callers check for null before reading type.
	 */
	private static Friends request(String uid) {
		for (Friends f : FriendAgent.getInstance().getFrdsAuth()) {
			if (uid.equals(f.uid)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void searchAddThenOtherUserAcceptsAndBothAreFriends() throws Exception {
		// With the shared list emptied first, the wait below can only pass once the login has
		// reloaded the friends.
		FriendAgent.getInstance().getFriends().clear();
		final MainTabActivity zhang = StandIns.mainScreen(ZHANG, "123456");
		StandIns.waitFor(() -> FriendAgent.getInstance().getFriendByUid("13800000003") != null);
		FrdAddActivity add = open(zhang, R.id.tv_main_add_frd, FrdAddActivity.class);
		TextView child = search(add, "13800000003");
		assertEquals("我的下级", child.getText().toString());
		assertFalse(child.isEnabled());

		TextView offer = search(add, SUN);
		assertEquals("添加", offer.getText().toString());
		offer.performClick();
		StandIns.waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// This is the sender's copy of the request. The receiver's copy is awaited below with type
		// -2.
		assertEquals(-12, request(SUN).type);

		// Logging in as the receiver in the same process replaces the state that FriendAgent holds
		// with that account's data.
		final MainTabActivity sun = StandIns.mainScreen(SUN, "123456");
		StandIns.waitFor(() -> request(ZHANG) != null && request(ZHANG).type == -2);
		StandIns.settle();
		assertEquals("1", ((TextView) sun.findViewById(R.id.tv_frd_new)).getText().toString());
		NotificationManager nm = (NotificationManager) sun.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the sender's number minus its first two digits, which is 800000002 for ZHANG.
		// This lets the last assert show that accepting the request removed the notification.
		nm.notify(Integer.parseInt(ZHANG.substring(2)), new Notification());
		FrdAuthActivity auth = open(sun, R.id.tv_frd_auth, FrdAuthActivity.class);
		ListView rows = auth.findViewById(R.id.lv_friends_auth);
		TextView accept = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_frd_auth);
		assertEquals("通过", accept.getText().toString());
		accept.performClick();
		StandIns.waitFor(() -> "已添加为好友".equals(ShadowToast.getTextOfLatestToast()));
		StandIns.settle();

		// isFriend returns 2 for the sender once the acceptance is done.
		assertEquals(2, FriendAgent.getInstance().isFriend(ZHANG));
		assertEquals("已添加", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.tv_frd_auth)).getText().toString());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Logging back in as the sender checks that the acceptance also reached the other side,
		// not only the accepting account.
		StandIns.mainScreen(ZHANG, "123456");
		StandIns.waitFor(() -> FriendAgent.getInstance().isFriend(SUN) == 2);
	}

	private static String friendNames() {
		List<String> names = new ArrayList<String>();
		for (Friends f : FriendAgent.getInstance().getFriends()) {
			names.add(f.nickname);
		}
		return names.toString();
	}

	@Test
	public void acceptedFriendJoinsTheSortedListWhenNoSuperiorIsPinnedOrTheListIsEmpty() throws Exception {
		// The request is sent straight through the protocol with no callback, so it is already
		// pending when LI logs in and the auth list has it as row 0.
		new AddFrdProtocol(WANG, "123456", LI, null).send();
		MainTabActivity li = StandIns.mainScreen(LI, "123456");
		StandIns.waitFor(() -> request(WANG) != null && request(WANG).type == -2);
		FrdAuthActivity auth = open(li, R.id.tv_frd_auth, FrdAuthActivity.class);
		ListView rows = auth.findViewById(R.id.lv_friends_auth);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_frd_auth).performClick();
		StandIns.waitFor(() -> "已添加为好友".equals(ShadowToast.getTextOfLatestToast()));
		// The accepted friend is merged into the alphabetical friend list rather than appended at
		// the end.
		assertEquals("[王五, 张三, 赵六]", friendNames());

		MainTabActivity sun = StandIns.mainScreen(SUN, "123456");
		// The wait checks the IM user id ("im" plus the phone number) because the previous
		// account's session could still report isLogin.
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin() && ("im" + SUN).equals(UMIMAgent.getInstance().getIMKit().getUserId()));
		StandIns.settle();
		search(open(sun, R.id.tv_main_add_frd, FrdAddActivity.class), LI).performClick();
		StandIns.waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Acceptance is sent by protocol as LI, so SUN's friend list starts empty and ends with
		// exactly one entry.
		new AuthFrdProtocol(LI, "123456", SUN, null).send();
		StandIns.waitFor(() -> FriendAgent.getInstance().isFriend(LI) == 2);
		assertEquals("[李总]", friendNames());
	}
}
