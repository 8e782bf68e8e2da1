package com.quabevia.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.mobileim.conversation.YWConversation;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.activity.NoticeActivity;
import com.jalderix.mobile.app.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UMIMConversationListUITest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		UMIMAgent.getInstance().setIMKit(null); // as in a new process: no kit of an earlier test
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void tapOnServiceConversationMarksItReadAndOpensNotices() throws Exception {
		MainTabActivity main = StandIns.mainScreen("13800000004", "123456");
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin() && !TextUtils.isEmpty(PushManager.getPushId(main)));
		StandIns.settle();
		server.postServiceMsg("90000001", "流量包降价");
		// The conversation id is the servicer id after the prefix custom; the wait is needed
		// because the message reaches the kit only later.
		StandIns.waitFor(() -> UMIMAgent.getInstance().getIMKit().getConversationService()
				.getConversationByConversationId("custom90000001") != null);
		YWConversation conversation = UMIMAgent.getInstance().getIMKit().getConversationService()
				.getConversationByConversationId("custom90000001");
		Fragment messages = main.getSupportFragmentManager().findFragmentByTag("msg");

		// The click is driven directly on a list UI made from null, with the main screen's
		// fragment tagged msg as host.
		new UMIMConversationListUI(null).onConversationItemClick(messages, conversation);

		// The unread count is read right after the click returns, so marking read must finish
		// within the click.
		assertEquals(0, conversation.getUnreadCount());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("客服小秘书", started.getStringExtra("servicer"));
		assertEquals("90000001", started.getStringExtra("servicer_id"));
	}
}
