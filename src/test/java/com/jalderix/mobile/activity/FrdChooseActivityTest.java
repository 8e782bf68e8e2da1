/*
 * Covers choosing friends for a group chat. The choose screen opens either from the main screen's
 * group-chat button, which creates a new group, or from an intent with type 10 and an existing
 * group, which adds members to it. Rows are tapped by displayed name and the title's right button
 * confirms. setUp logs in and waits for both the IM login and group 100001, so every test starts
 * from that group. After a join, resyncAfterJoin lets the agent's delayed resync run before any
 * list is read.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.adapter.FrdsChooseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FrdChooseActivityTest {
	private StandInServer server;
	private MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		main = StandIns.mainScreen("13800000002", "123456");
		// Both conditions are needed: the chooser and the group screens read the agent's group
		// data, which arrives after the IM login.
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin() && FriendAgent.getInstance().getGroup("100001") != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void twoFriendsMakeAGroupThatOpensItsChatAndIsListed() throws Exception {
		main.findViewById(R.id.tv_main_group_chat).performClick();
		// Picking two friends from the main screen makes a new group. The screen then finishes and
		// starts the chat, and the test expects the new group's id to be 100002.
		final FrdChooseActivity choose = pickAndConfirm(shadowOf(main).getNextStartedActivity(), "王五", "赵六");
		StandIns.waitFor(() -> choose.isFinishing());
		Intent chat = shadowOf(choose).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(100002L, chat.getLongExtra(ChattingActivity.EXTRA_TRIBE, 0));

		resyncAfterJoin(() -> FriendAgent.getInstance().getGroup("100002") != null);
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.lv_group);
		// The new group is named from its members' nicknames joined with "、" and is listed above
		// the existing group.
		assertEquals(Arrays.asList("张三、王五、赵六", "周末聚餐"), StandIns.rowTexts(list, R.id.tv_group_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(100002L, shadowOf(groups).getNextStartedActivity().getLongExtra(ChattingActivity.EXTRA_TRIBE, 0));
	}

	@Test
	public void addedFriendShowsInTheMemberListAfterTheJoin() throws Exception {
		// The intent carries type 10 together with group 100001, so confirming adds the picked
		// friend to that group instead of creating a new one.
		Intent intent = new Intent().putExtra("type", 10).putExtra("group", FriendAgent.getInstance().getGroup("100001"));
		final FrdChooseActivity choose = pickAndConfirm(intent, "李总");
		StandIns.waitFor(() -> choose.isFinishing());

		// The group starts with three members, so a size of 4 shows the join has reached the
		// agent.
		resyncAfterJoin(() -> FriendAgent.getInstance().getGroupMebs(FriendAgent.getInstance().getGroup("100001")).size() == 4);
		intent = new Intent().putExtra("group", FriendAgent.getInstance().getGroup("100001"));
		GroupMebActivity members = Robolectric.buildActivity(GroupMebActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("张三", "李总", "王五", "赵六"),
				StandIns.rowTexts((ListView) members.findViewById(R.id.lv_group_meb), R.id.tv_frd_name));
	}

	@Test
	public void tapOnARowRecycledFromAChosenFriendChoosesItsOwnFriend() throws Exception {
		main.findViewById(R.id.tv_main_group_chat).performClick();
		// Rows are driven through the adapter directly. Position 1's row is tapped, then the same
		// view is passed back as convertView for position 2 and tapped again. The asserts require
		// the tap to choose position 2's friend, which makes two choices in total.
		FrdChooseActivity choose = Robolectric.buildActivity(FrdChooseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = choose.findViewById(R.id.lv_frd_choose);
		FrdsChooseAdapter adapter = (FrdsChooseAdapter) list.getAdapter();
		View row = adapter.getView(1, null, list);
		row.findViewById(R.id.rlyt_item).performClick();
		row = adapter.getView(2, row, list);
		row.findViewById(R.id.rlyt_item).performClick();
		assertEquals("赵六", adapter.getItem(2).nickname);
		assertTrue(row.findViewById(R.id.iv_frd_choose).isSelected());
		assertEquals(2, adapter.getChoose().size());
	}

	/**
	 * Each name must be among the visible rows. Names are matched to positions with rowTexts and
	 * tapped through getChildAt. The activity is returned so the caller can wait for it to finish
	 * after the confirm.
	 */
	private static FrdChooseActivity pickAndConfirm(Intent intent, String... names) {
		FrdChooseActivity choose = Robolectric.buildActivity(FrdChooseActivity.class, intent).setup().get();
		ListView list = choose.findViewById(R.id.lv_frd_choose);
		List<String> rows = StandIns.rowTexts(list, R.id.tv_frd_name);
		for (String name : names) {
			list.getChildAt(rows.indexOf(name)).findViewById(R.id.rlyt_item).performClick();
		}
		choose.findViewById(R.id.tv_title_right).performClick();
		return choose;
	}

	/** The tribe join starts UMIMAgent's debounced resync: let its delay pass, then wait for the new data. */
	private static void resyncAfterJoin(Callable<Boolean> done) throws Exception {
		// The order matters: idleFor only runs work already posted to the looper, so settle comes
		// first to get the resync scheduled before the clock moves two seconds.
		StandIns.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StandIns.waitFor(done);
	}
}
