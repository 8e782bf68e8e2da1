package com.quabevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.IMServerStandIn;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.activity.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UMIMAgentTest {
	/**
	 * Notification id under which messages from im13800000004 are expected to be posted, first and
	 * second alike.
	 */
	private static final int ZHAO_ID = 800000004;
	private StandInServer server;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		UMIMAgent.getInstance().setIMKit(null); // as in a new process: no kit of an earlier test
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Logs in as 13800000002 through the main screen and blocks until the agent reports login and
	 * im13800000004 is in the friend list, so later steps do not race the login.
	 */
	private MainTabActivity loggedIn() throws Exception {
		MainTabActivity main = StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin()
				&& FriendAgent.getInstance().getFrdByImid("im13800000004") != null);
		return main;
	}

	/**
	 * Waits until the notification under ZHAO_ID shows exactly this text; matching on the text
	 * makes a second call wait for the replacement instead of returning the first notification,
	 * which is still posted.
	 */
	private Notification fromZhao(String text) throws Exception {
		IMServerStandIn.sendText("im13800000004", "im13800000002", text);
		StandIns.waitFor(() -> shadowOf(nm).getNotification(ZHAO_ID) != null
				&& text.equals(shadowOf(shadowOf(nm).getNotification(ZHAO_ID)).getContentText().toString()));
		return shadowOf(nm).getNotification(ZHAO_ID);
	}

	@Test
	public void friendsMessageIsNotifiedOnceAndASecondWithin10sIsSilent() throws Exception {
		loggedIn();
		ShadowSystemClock.advanceBy(Duration.ofDays(1)); // past any alert an earlier test left
		Notification first = fromZhao("在吗");
		assertEquals(1, shadowOf(nm).size());
		assertEquals("赵六", shadowOf(first).getContentTitle().toString());
		// Masking with alert checks that both flags are set and ignores any other default bits.
		int alert = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		assertEquals(alert, first.defaults & alert);
		Intent open = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(ChattingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("im13800000004", open.getStringExtra(ChattingActivity.EXTRA_PEER));

		// 5 s falls inside the 10 s window the test name states, so the second message must come
		// without sound or vibration.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		Notification second = fromZhao("晚上吃饭");
		// Still one notification: the second message replaces the first under the same id.
		assertEquals(1, shadowOf(nm).size());
		assertEquals(0, second.defaults & alert);
		assertNull(second.sound);
		assertNull(second.vibrate);
	}

	@Test
	public void kickoffOpensLoginWithBanner() throws Exception {
		MainTabActivity main = loggedIn();
		IMServerStandIn.disconnect("im13800000002", -3, "kicked");
		StandIns.settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("kickoff", false));
		assertTrue(main.isFinishing());
	}
}
