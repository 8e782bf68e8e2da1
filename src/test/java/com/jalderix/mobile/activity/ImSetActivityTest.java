/*
 * Drives the IM settings screen, opened from the main screen, against a local server, and checks
 * how its quiet, sound and vibration choices shape the notification for an incoming chat. setUp
 * puts one notification sound (_id 7) into the media provider and registers playback info for it
 * so the player can load it. The test first turns quiet on and expects a chat alert with no sound
 * and no vibration. It then clicks quiet again, picks a sound and a vibration pattern, and expects
 * the next alert to carry both. settings reopens the screen, choose picks a row in a list dialog,
 * and chatFrom4 clears notifications and waits for a fresh one.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IMServerStandIn;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImSetActivityTest {
	private StandInServer server;
	private NotificationManager nm;
	/**
	 * Content Uri of the row with _id 7 inserted in setUp; the second half of the test compares
	 * the alert's sound with it.
	 */
	private static final Uri SOUND = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "7");

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		StandIns.provide("media", "audio", "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, is_notification INTEGER)");
		Context app = RuntimeEnvironment.getApplication();
		ContentValues sound = new ContentValues();
		sound.put("_id", 7);
		sound.put("title", "叮咚");
		sound.put("is_notification", 1);
		app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound);
		// MediaInfo(500, 0) gives the shadow player a 500 ms duration and no preparation delay, so
		// the chosen sound can be loaded when it is picked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(500, 0));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void quietSilencesChatAndChosenSoundAndPatternReachTheNext() throws Exception {
		long start = System.currentTimeMillis();
		MainTabActivity main = StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin()
				&& FriendAgent.getInstance().getFrdByImid("im13800000004") != null);

		ImSetActivity set = settings(main);
		set.findViewById(R.id.rlyt_quiet).performClick();
		// A chat alerts at most once in 10 s: wait out an alert that an earlier test may have made.
		Thread.sleep(Math.max(0, start + 10100 - System.currentTimeMillis()));
		Notification n = chatFrom4();
		assertNull(n.sound);
		assertNull(n.vibrate);
		// Both default bits must be clear, because either bit would bring back the system sound or
		// vibration even with the explicit fields null.
		assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

		// A freshly built screen reads the saved state, and this second click on the quiet row
		// must undo the first, since the next alert is expected to ring and vibrate.
		set = settings(main);
		set.findViewById(R.id.rlyt_quiet).performClick();
		// Positions index the dialog lists: the sound at position 2 must be the seeded one (see
		// the title check), and vibration position 3 must give the six-value pattern asserted
		// below.
		choose(set, R.id.rlyt_sound, 2);
		choose(set, R.id.rlyt_vibrator, 3);
		assertEquals("叮咚", ((TextView) set.findViewById(R.id.tv_sound_cur)).getText().toString());
		n = chatFrom4();
		assertEquals(SOUND, n.sound);
		assertArrayEquals(new long[] { 0, 300, 200, 300, 200, 300 }, n.vibrate);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so every call clicks the entry again
	 * before it builds the screen from the new intent.
	 */
	private static ImSetActivity settings(MainTabActivity main) {
		main.findViewById(R.id.tv_main_im_set).performClick();
		return Robolectric.buildActivity(ImSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void choose(ImSetActivity set, int row, int position) {
		set.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lv = dialog.findViewById(R.id.lv_item_list);
		// The adapter builds a row view for the position, so the item click has a real view to
		// hand to the list's listener before OK confirms the choice.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * cancelAll comes first so the wait below can only succeed on the alert for this message;
	 * 800000004 is the id the assertions expect for chats from im13800000004.
	 */
	private Notification chatFrom4() throws Exception {
		nm.cancelAll();
		IMServerStandIn.sendText("im13800000004", "im13800000002", "在吗");
		StandIns.waitFor(() -> shadowOf(nm).getNotification(800000004) != null);
		return shadowOf(nm).getNotification(800000004);
	}
}
