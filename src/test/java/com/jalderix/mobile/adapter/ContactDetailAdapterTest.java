/*
 * Checks the contact detail adapter with a two-number contact after login. onDataChanged returns
 * the numbers that belong to no friend. The friend's number shows the chat icon and the other
 * number shows the share icon. Tapping the other number's row starts a call screen, which places
 * the call through the local server and ends it on hangup.
 */
package com.jalderix.mobile.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.activity.CallWaitActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.data.ContactInfo;
import com.quabevia.im.FriendAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailAdapterTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void friendNumberChatsOtherNumberInvitesAndItsRowPlacesTheCall() throws Exception {
		MainTabActivity main = StandIns.mainScreen("13800000002", "123456");
		// The adapter sorts numbers by the friend list, so the wait lasts until 13800000004 is
		// known as a friend.
		StandIns.waitFor(() -> FriendAgent.getInstance().getFriendByUid("13800000004") != null);
		ContactInfo contact = new ContactInfo();
		contact.displayName = "赵老六";
		contact.phones.add("13800000004");
		contact.phones.add("13900000009");
		ContactDetailAdapter adapter = new ContactDetailAdapter();
		// Each non-friend number is added with a leading comma; here only 13900000009 qualifies,
		// which gives ",13900000009".
		assertEquals(",13900000009", adapter.onDataChanged(contact));

		ListView list = new ListView(main);
		View friendRow = adapter.getView(0, null, list), otherRow = adapter.getView(1, null, list);
		assertEquals(R.drawable.ic_msg_item, icon(friendRow));
		assertEquals(R.drawable.ic_share, icon(otherRow));

		// Tapping the non-friend row starts CallWaitActivity from the main screen, which is built
		// from that intent.
		otherRow.findViewById(R.id.rlyt_item).performClick();
		ActivityController<CallWaitActivity> call = Robolectric.buildActivity(CallWaitActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final TextView status = (TextView) call.get().findViewById(R.id.tv_call_status);
		StandIns.waitFor(() -> status.getText().toString().contains("正在呼叫"));
		assertEquals("赵老六", ((TextView) call.get().findViewById(R.id.tv_call_name)).getText().toString());
		// The server records each call; the first must be to the tapped number.
		assertEquals("13900000009", server.getCalls().get(0).phone);

		call.get().findViewById(R.id.bt_call_hangup).performClick();
		call.pause().stop().destroy();
		// After hangup and teardown, the recorded call must get a positive end value.
		StandIns.waitFor(() -> server.getCalls().get(0).end > 0);
	}

	/**
	 * Reads the resource id the row's drawable was created from, so icons compare by resource and
	 * not by bitmap.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_msg)).getDrawable()).getCreatedFromResId();
	}
}
