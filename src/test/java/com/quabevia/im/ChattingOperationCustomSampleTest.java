/*
 * Runs the chat screen end to end against a local StandInServer. It sends a red packet through the
 * amount and pay dialogs and opens it as the friend, and sends a group packet whose total is the
 * per-share amount times the count. It also checks the refusal on a short balance, and sending and
 * reopening a location card. Server balances count hundredths: entering 0.29 moves 29. setUp logs
 * in and waits until both the recommendation config and the friend record are loaded.
 */
package com.quabevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.activity.LocationMap;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.app.OtherConfApp;
import com.quabevia.im.ui.ChatingOpenMoneyDialog;
import com.quabevia.im.ui.ChatingPayMoneyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingOperationCustomSampleTest {
	private static final String ME = "13800000002", FRIEND = "13800000004";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		// Cleared first so the wait below sees a value loaded by this login, not one left from an
		// earlier test.
		OtherConfApp.rcmdPojo = null;
		StandIns.mainScreen(ME, "123456");
		StandIns.waitFor(() -> OtherConfApp.rcmdPojo != null && FriendAgent.getInstance().getFrdByImid("im" + FRIEND) != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Both ids get the "im" prefix. setup() takes the activity through create, start and resume.
	 */
	private static ChattingActivity chat(String user, String peer) {
		Intent intent = YWAPI.getIMKitInstance("im" + user, UMIMAgent.APP_KEY).getChattingActivityIntent("im" + peer);
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	private static ViewGroup messages(ChattingActivity chat) {
		return (ViewGroup) chat.findViewById(R.id.ywstub_messages);
	}

	/**
	 * Clicks every reply-bar child whose text equals the label; the children are cast to TextView.
	 */
	private static void tapReplyItem(ChattingActivity chat, String label) {
		ViewGroup items = (ViewGroup) chat.findViewById(R.id.ywstub_reply_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
			}
		}
	}

	/** Reply bar 红包 → amount → password → put_red_packet; returns the pay dialog. */
	private static Dialog sendPacket(ChattingActivity chat, String amount) throws Exception {
		tapReplyItem(chat, "红包");
		// Right after the tap the amount dialog is the latest dialog; after submit the pay dialog
		// takes its place.
		Dialog amountDialog = ShadowDialog.getLatestDialog();
		((EditText) amountDialog.findViewById(R.id.et_amount)).setText(amount);
		amountDialog.findViewById(R.id.btn_submit).performClick();
		final Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay instanceof ChatingPayMoneyDialog);
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		// Returns without waiting, because the payment finishes asynchronously; callers wait for
		// the dialog to close or for a toast.
		pay.findViewById(R.id.btn_confirm).performClick();
		return pay;
	}

	@Test
	public void packetWithBalanceReachesChatAndFriendOpensItForTheAmount() throws Exception {
		server.setBalance(ME, 1000);
		final ChattingActivity chat = chat(ME, FRIEND);
		final Dialog pay = sendPacket(chat, "0.29");
		StandIns.waitFor(() -> !pay.isShowing());
		// 1000 - 29: the 0.29 packet is debited as 29.
		assertEquals(1000 - 29, server.getBalance(ME));
		assertEquals(1, messages(chat).getChildCount());
		assertEquals("恭喜发财，大吉大利！", ((TextView) messages(chat).findViewById(R.id.tv_title)).getText().toString());

		// Logs in as the friend and waits for the login screen to finish before opening the
		// reverse chat.
		final LoginActivity login = StandIns.login(FRIEND, "123456");
		StandIns.waitFor(() -> login.isFinishing());
		ChattingActivity friendChat = chat(FRIEND, ME);
		((ViewGroup) messages(friendChat).getChildAt(0)).getChildAt(0).performClick();
		// Tapping the first child of the card opens the packet. The open dialog shows the amount
		// and the sender's nickname, and the friend's balance rises by the same 29.
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatingOpenMoneyDialog);
		Dialog open = ShadowDialog.getLatestDialog();
		assertEquals("0.29元", ((TextView) open.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals("张三", ((TextView) open.findViewById(R.id.tv_nick)).getText().toString());
		assertEquals(29, server.getBalance(FRIEND));
	}

	@Test
	public void normalGroupPacketShowsAndCarriesItsTotalToTwoDecimals() throws Exception {
		server.setBalance(ME, 1000);
		Intent intent = YWAPI.getIMKitInstance("im" + ME, UMIMAgent.APP_KEY).getTribeChattingActivityIntent(100001);
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
		tapReplyItem(chat, "红包");
		Dialog amountDialog = ShadowDialog.getLatestDialog();
		// btn_change switches to per-share mode: 0.10 times 3 shares gives 0.30 on the pay dialog
		// and 30 debited.
		amountDialog.findViewById(R.id.btn_change).performClick();
		((EditText) amountDialog.findViewById(R.id.et_amount)).setText("0.10");
		((EditText) amountDialog.findViewById(R.id.et_num)).setText("3");
		amountDialog.findViewById(R.id.btn_submit).performClick();
		final Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("0.30元", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		pay.findViewById(R.id.btn_confirm).performClick();
		StandIns.waitFor(() -> !pay.isShowing());

		assertEquals(1000 - 30, server.getBalance(ME));
		String card = UMIMAgent.getInstance().getIMKit().getConversationService().getTribeConversation(100001)
				.getLastestMessage().getContent();
		// The last group message content is JSON holding the total formatted to two decimals.
		assertTrue(card, card.contains("\"amount\":\"0.30\""));
	}

	@Test
	public void packetWithoutBalanceShowsRefusalAndSendsNothing() throws Exception {
		final ChattingActivity chat = chat(ME, FRIEND);
		// No balance is set, so it stays 0 and the 5.00 packet is refused. The pay dialog stays
		// open, nothing reaches the chat, and the balance remains 0.
		final Dialog pay = sendPacket(chat, "5");
		StandIns.waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.isShowing());
		assertEquals(0, messages(chat).getChildCount());
		assertEquals(0, server.getBalance(ME));
	}

	@Test
	public void locationPickedOnTheMapIsSentAsLocationCard() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location is enabled and a GPS position is simulated before the map opens, so the picker
		// has a position to offer.
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.230416);
		fix.setLongitude(121.473701);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		ChattingActivity chat = chat(ME, FRIEND);
		tapReplyItem(chat, "位置");
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is used to build the LocationMap by hand.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		final LocationMap map = Robolectric.buildActivity(LocationMap.class, pick).setup().get();
		final View send = map.findViewById(R.id.tv_sure);
		// The send button becomes enabled once the map has a position.
		StandIns.waitFor(() -> send.isEnabled());
		send.performClick();
		StandIns.settle();

		assertTrue(map.isFinishing());
		TextView name = (TextView) messages(chat).findViewById(R.id.tv_name);
		assertNotNull(name);
		// The card text is the latitude, a comma and space, then the longitude from the simulated
		// position.
		assertEquals("31.230416, 121.473701", name.getText().toString());

		((ViewGroup) messages(chat).getChildAt(0)).getChildAt(0).performClick();
		// Clicking the card opens LocationMap again. location_geo carries the longitude at index
		// 1, and in this viewing mode the send button is not visible.
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(LocationMap.class.getName(), view.getComponent().getClassName());
		assertEquals(121.473701, view.getDoubleArrayExtra("location_geo")[1], 1e-6);
		LocationMap viewer = Robolectric.buildActivity(LocationMap.class, view).setup().get();
		assertFalse(viewer.findViewById(R.id.tv_sure).getVisibility() == View.VISIBLE);
	}
}
