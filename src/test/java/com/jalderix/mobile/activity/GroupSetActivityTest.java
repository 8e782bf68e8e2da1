/*
 * Tests the group settings screen, reached as a user would: groups list, first group's chat, the
 * chat's title button, then GroupSetActivity. setUp builds all of this after logging in as
 * 13800000002 and waiting for group 100001. The chat is kept as an ActivityController so a test
 * can pause and resume it. The tests cover renaming through ProfileUpdateActivity with the result
 * delivered by hand, quitting and the screens it closes, quitting a group the agent does not yet
 * hold, and listing a group with empty heads and a non-numeric id.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.adapter.FriendsAdapter;
import com.quabevia.im.data.Friends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GroupSetActivityTest {
	private StandInServer server;
	private GroupsActivity groups;
	private ActivityController<ChattingActivity> chat;
	private GroupSetActivity settings;

	/** From the groups list into the group's chat, and from its title into the settings. */
	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin() && FriendAgent.getInstance().getGroup("100001") != null);
		groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.lv_group);
		// The result is unused. The call is made only for its effect on the list before the first
		// row is read with getChildAt(0).
		StandIns.rowTexts(list, R.id.tv_group_name);
		list.performItemClick(list.getChildAt(0), 0, 0);
		chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(groups).getNextStartedActivity()).setup();
		chat.get().findViewById(R.id.iv_title_right2).performClick();
		settings = Robolectric.buildActivity(GroupSetActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void renameShowsInSettingsAndList() throws Exception {
		// Group 100001 has three members.
		assertEquals("3", ((TextView) settings.findViewById(R.id.tv_group_count)).getText().toString());
		settings.findViewById(R.id.rlyt_groupname).performClick();
		// Robolectric records startActivityForResult, and the edit screen is built from the
		// recorded intent.
		IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
		final ProfileUpdateActivity update = Robolectric.buildActivity(ProfileUpdateActivity.class, edit.intent).setup().get();
		assertEquals("周末聚餐", ((EditText) update.findViewById(R.id.et_profile)).getText().toString());
		((EditText) update.findViewById(R.id.et_profile)).setText("周日爬山");
		update.findViewById(R.id.bt_profile_save).performClick();
		StandIns.waitFor(() -> update.isFinishing());
		// Robolectric does not deliver the result itself. The update's result code and intent are
		// handed to the settings screen, as the system would do when the edit screen finishes.
		shadowOf(settings).receiveResult(edit.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());

		assertEquals("周日爬山", ((TextView) settings.findViewById(R.id.tv_groupname)).getText().toString());
		StandIns.settle();
		// settle lets the groups list, still open from setUp, pick up the new name.
		assertEquals(Collections.singletonList("周日爬山"),
				StandIns.rowTexts((ListView) groups.findViewById(R.id.lv_group), R.id.tv_group_name));
	}

	@Test
	public void quitTakesTheGroupAwayAndLeavesOnlyTheMainScreen() throws Exception {
		settings.findViewById(R.id.bt_exit_group).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_buttons)).getChildAt(1).performClick();
		StandIns.waitFor(() -> settings.isFinishing());
		StandIns.settle();

		// Quitting also finishes the groups list. The chat is paused and resumed before its check,
		// and the test expects it to be finishing after the resume.
		assertTrue(groups.isFinishing());
		chat.pause().resume();
		assertTrue(chat.get().isFinishing());
		assertNull(FriendAgent.getInstance().getGroup("100001"));
		groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		assertEquals(0, StandIns.rowTexts((ListView) groups.findViewById(R.id.lv_group), R.id.tv_group_name).size());
	}

	@Test
	public void quitWorksBeforeTheGroupIsKnownLocally() throws Exception {
		// Clearing the agent's groups and passing only the "groupId" string extra opens settings
		// with no local group object. The quit must still finish the screen.
		FriendAgent.getInstance().getGroup().clear();
		final GroupSetActivity unknown = Robolectric.buildActivity(GroupSetActivity.class,
				new Intent().putExtra("groupId", "100001")).setup().get();
		unknown.findViewById(R.id.bt_exit_group).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_buttons)).getChildAt(1).performClick();
		StandIns.waitFor(() -> unknown.isFinishing());
	}

	@Test
	public void aGroupWithoutHeadsAndANonNumericIdIsListed() throws Exception {
		// The added group has the non-numeric id "team" and empty groupHeads. It sorts after the
		// existing group in the list.
		Friends team = new Friends("team", "13800000004", "小组", "", "X");
		team.groupHeads = "";
		FriendAgent.getInstance().getGroup().add(team);
		groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.lv_group);
		assertEquals(Arrays.asList("周末聚餐", "小组"), StandIns.rowTexts(list, R.id.tv_group_name));

		FriendsAdapter adapter = new FriendsAdapter();
		List<Friends> none = new ArrayList<Friends>();
		// Only the third list, the groups, is filled. Child 1 of group 2 is therefore the added
		// group, which must render its name.
		adapter.onDataChanged(Arrays.asList(none, none, FriendAgent.getInstance().getGroup(), none, none));
		assertEquals("小组", ((TextView) adapter.getChildView(2, 1, false, null, list).findViewById(R.id.tv_frd_name)).getText().toString());
	}
}
