/*
 * Tests the conversation list on the main screen as chats and service messages arrive and are
 * deleted, pinned or read. setUp clears the IM kit, sets the notice query time to now, logs in the
 * user ending 0002, waits for IM login and the friend im13800000004, and keeps the conversation
 * list in list. rowText and longPressFirstRow read or long-press that list's first row. The tests
 * cover chats sent from a chat page and deleting them, a service-account conversation with its
 * notifications and pinning, a group whose id is beyond int range and whose members have no
 * avatars, and alerts that stay silent while a chat is open.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IMServerStandIn;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.PushManager;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragment2Test {
	/**
	 * Notification ids the assertions expect for chats from im13800000004 and for service account
	 * 90000001.
	 */
	private static final int ZHAO_ID = 800000004, SERVICE_ID = 90000001;
	private StandInServer server;
	private NotificationManager nm;
	private MainTabActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		UMIMAgent.getInstance().setIMKit(null); // as in a new process: no kit of an earlier test
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		OtherConfApp.saveSMGQueryTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis()); // no notices fetched at the start
		main = StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin()
				&& FriendAgent.getInstance().getFrdByImid("im13800000004") != null);
		list = main.findViewById(R.id.lv_chat_record);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a fresh view for position 0 from the adapter's current data instead of relying on
	 * laid-out children.
	 */
	private String rowText(int id) {
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void send(ChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.ywstub_input)).setText(text);
		chat.findViewById(R.id.ywstub_send).performClick();
	}

	@Test
	public void sentFromChatPageIsListedAndDeleteDropsIt() throws Exception {
		ActivityController<ChattingActivity> page = Robolectric.buildActivity(ChattingActivity.class,
				UMIMAgent.getInstance().getIMKit().getChattingActivityIntent("im13800000004")).setup();
		ChattingActivity chat = page.get();
		assertEquals("赵六", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		send(chat, "明天见");
		send(chat, "好的");
		// Two sends to one contact must give one conversation whose description is the latest
		// text.
		StandIns.waitFor(() -> list.getAdapter().getCount() == 1 && "好的".equals(rowText(R.id.tv_msg_des)));

		ViewGroup messages = chat.findViewById(R.id.ywstub_messages);
		((ViewGroup) messages.getChildAt(1)).getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		StandIns.waitFor(() -> "明天见".equals(rowText(R.id.tv_msg_des)));
		assertEquals(1, messages.getChildCount());
		// The chat page is destroyed first so the row is checked after the page lifecycle ends,
		// and the name must still resolve to the contact's display name.
		page.pause().stop().destroy();
		assertEquals("赵六", rowText(R.id.tv_frd_name));

		longPressFirstRow().findViewById(R.id.btn_del).performClick();
		StandIns.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void serviceAccountConversationIsPinnedAndDeleted() throws Exception {
		// Service messages come by push, so the push id must exist and registration must settle
		// before the server posts one.
		StandIns.waitFor(() -> !TextUtils.isEmpty(PushManager.getPushId(main)));
		StandIns.settle();
		server.postServiceMsg("90000001", "流量包降价");
		StandIns.waitFor(() -> list.getAdapter().getCount() == 1 && shadowOf(nm).getNotification(SERVICE_ID) != null);
		assertEquals("客服小秘书", rowText(R.id.tv_frd_name));
		// Tapping the conversation must clear its notification, and the next post must raise a new
		// one.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(nm).getNotification(SERVICE_ID));
		server.postServiceMsg("90000001", "流量包恢复");
		StandIns.waitFor(() -> shadowOf(nm).getNotification(SERVICE_ID) != null);

		// After pinning, the menu's top button must show the cancel-pin label, which proves the
		// pin was saved.
		longPressFirstRow().findViewById(R.id.btn_top).performClick();
		StandIns.settle();
		Dialog menu = longPressFirstRow();
		assertEquals(main.getString(R.string.msg_top_cancel), ((TextView) menu.findViewById(R.id.btn_top)).getText().toString());
		menu.findViewById(R.id.btn_del).performClick();
		StandIns.waitFor(() -> list.getAdapter().getCount() == 0);
		// Deleting the conversation must also remove its pending notification.
		assertNull(shadowOf(nm).getNotification(SERVICE_ID));
	}

	@Test
	public void groupWithoutMemberHeadsAndAnIdPastIntRangeIsListed() throws Exception {
		// Restarts the server on a temporary copy of the data where group id 100001 becomes
		// 3000000001, above Integer.MAX_VALUE (2147483647), and avatar URLs matching
		// {base}img/uN.png are blanked.
		server.stop();
		Path data = Files.createTempFile("data", ".json");
		Files.write(data, new String(Files.readAllBytes(Paths.get(StandInServer.DATA)), StandardCharsets.UTF_8)
				.replace("100001", "3000000001").replaceAll("\\{base\\}img/u\\d\\.png", "").getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(data.toString());
		// start(0) takes a free port, and pointAt sends the app's requests to this new server.
		server.start(0);
		StandIns.pointAt("http://127.0.0.1:" + server.getPort() + "/");
		main = StandIns.mainScreen("13800000003", "123456");
		list = main.findViewById(R.id.lv_chat_record);
		// The user id check makes sure the kit belongs to im13800000003 and not to the login made
		// in setUp.
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin()
				&& "im13800000003".equals(UMIMAgent.getInstance().getIMKit().getUserId())
				&& FriendAgent.getInstance().getGroup("3000000001") != null);
		// Sent as a long, because the group id does not fit in an int.
		IMServerStandIn.sendTribeText("im13800000004", 3000000001L, "周六见");
		StandIns.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("周末聚餐", rowText(R.id.tv_frd_name));
		// The groups screen must list exactly this one group by name.
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		assertEquals(Collections.singletonList("周末聚餐"),
				StandIns.rowTexts((ListView) groups.findViewById(R.id.lv_group), R.id.tv_group_name));
	}

	private Dialog longPressFirstRow() {
		// Calls the long-click listener directly with a fresh row view, then returns the dialog
		// that the listener showed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void openChatHidesItsNotificationAndSilencesNewOnes() throws Exception {
		IMServerStandIn.sendText("im13800000004", "im13800000002", "在吗");
		StandIns.waitFor(() -> shadowOf(nm).getNotification(ZHAO_ID) != null && list.getAdapter().getCount() == 1);
		assertEquals("1", rowText(R.id.tv_unread));

		// Tapping the row must clear the chat's notification and start the chat page, which is
		// built from that intent.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(nm).getNotification(ZHAO_ID));
		ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		IMServerStandIn.sendText("im13800000004", "im13800000002", "晚上吃饭");
		// While the chat page is open, a new message from the same sender must post no
		// notification at all.
		StandIns.settle();
		assertEquals(0, shadowOf(nm).size());

		// Once the page is destroyed, alerts for that sender must resume.
		chat.pause().stop().destroy();
		IMServerStandIn.sendText("im13800000004", "im13800000002", "人呢");
		StandIns.waitFor(() -> shadowOf(nm).getNotification(ZHAO_ID) != null);
	}
}
