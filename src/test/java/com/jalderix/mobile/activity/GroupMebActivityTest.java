/*
 * Tests the member list of group 100001. Tapping a member starts a screen whose intent carries
 * that member's Friends object. A long press followed by the dialog's confirm button removes a
 * member. The adapter's letter index follows reloaded data, and the members still list after the
 * owner quits. setUp logs in as 13800000002 and waits for both the IM login and the group, so each
 * test starts with the same three members.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.IMServerStandIn;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.protocol.GroupQuitProtocol;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.adapter.GroupMebAdapter;
import com.quabevia.im.data.Friends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GroupMebActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin() && FriendAgent.getInstance().getGroup("100001") != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void ownerKicksAMemberOffTheList() throws Exception {
		Intent intent = new Intent().putExtra("group", FriendAgent.getInstance().getGroup("100001"));
		GroupMebActivity members = Robolectric.buildActivity(GroupMebActivity.class, intent).setup().get();
		final ListView list = members.findViewById(R.id.lv_group_meb);
		assertEquals(Arrays.asList("张三", "王五", "赵六"), StandIns.rowTexts(list, R.id.tv_frd_name));
		// Position 1 is the second member. The started intent carries that member's Friends object
		// under "friends".
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("王五", ((Friends) shadowOf(members).getNextStartedActivity().getSerializableExtra("friends")).nickname);

		// The long-click listener is called directly for position 2. The dialog's second button
		// confirms the kick.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_buttons)).getChildAt(1).performClick();
		// The wait watches the visible rows. settle then lets the agent's own member list catch up
		// to two members as well.
		StandIns.waitFor(() -> StandIns.rowTexts(list, R.id.tv_frd_name).size() == 2);
		assertEquals(Arrays.asList("张三", "王五"), StandIns.rowTexts(list, R.id.tv_frd_name));
		StandIns.settle();
		assertEquals(2, FriendAgent.getInstance().getGroupMebs(FriendAgent.getInstance().getGroup("100001")).size());
	}

	@Test
	public void letterIndexFollowsAReloadedList() throws Exception {
		List<Friends> members = FriendAgent.getInstance().getGroupMebs(FriendAgent.getInstance().getGroup("100001"));
		GroupMebAdapter adapter = new GroupMebAdapter();
		adapter.onDataChanged(members);
		// In the three-member list the first W entry is at index 1. After reloading with only the
		// first member there is no W entry, and getAlphaIndexed returns -10.
		assertEquals(1, adapter.getAlphaIndexed("W"));
		adapter.onDataChanged(members.subList(0, 1));
		assertEquals(-10, adapter.getAlphaIndexed("W"));
	}

	@Test
	public void membersStillListAfterTheOwnerQuits() throws Exception {
		// The test switches to the member account and waits for its IM session, its one friend and
		// the group, so the owner's quit is observed from a remaining member's side.
		StandIns.mainScreen("13800000003", "123456");
		StandIns.waitFor(() -> "im13800000003".equals(UMIMAgent.getInstance().getIMKit().getUserId())
				&& FriendAgent.getInstance().getFriends().size() == 1 && FriendAgent.getInstance().getGroup("100001") != null);
		// The owner quits by protocol rather than through the UI. The wait on IMServerStandIn
		// confirms the IM side has dropped the owner, and settle lets the app take in the change
		// before the list is built.
		new GroupQuitProtocol("13800000002", "123456", "100001", null).send();
		StandIns.waitFor(() -> !IMServerStandIn.isMember(100001, "im13800000002"));
		StandIns.settle();
		Intent intent = new Intent().putExtra("group", FriendAgent.getInstance().getGroup("100001"));
		GroupMebActivity members = Robolectric.buildActivity(GroupMebActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("王五", "赵六"),
				StandIns.rowTexts((ListView) members.findViewById(R.id.lv_group_meb), R.id.tv_frd_name));
	}
}
