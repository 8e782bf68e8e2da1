/*
 * Tests the friends tab of the main screen. It covers the sorted friend list with letter headers,
 * pull-to-refresh, the letter ruler, long-press deletion, row recycling with avatars, and the
 * sorting of digit-only names. setUp uses the add and auth protocols to make 13800000006 a friend
 * of 13800000002, then clears the agent's friend list and logs in. Every test therefore starts
 * once four friend rows show. openTab keeps main, tab and list pointing at the latest activity's
 * fragment, and names and row read rows through the adapter rather than the on-screen children.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.AddFrdProtocol;
import com.jalderix.mobile.protocol.AuthFrdProtocol;
import com.jalderix.mobile.protocol.BasePostEntityProvider;
import com.jalderix.mobile.protocol.RegCodeProtocol;
import com.jalderix.mobile.protocol.RegSubmitProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.adapter.FriendsAdapter;
import com.quabevia.im.data.FriendEvent;
import com.quabevia.im.data.Friends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragment2Test {
	private StandInServer server;
	private MainTabActivity main;
	private View tab;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		// Success and failure both count as an answer, so each wait resumes once the server has
		// replied either way. The single-element array lets the anonymous callback update the
		// count.
		final int[] answers = { 0 };
		IProviderCallback<BasePojo> counter = new IProviderCallback<BasePojo>() {
			public void onSuccess(BasePojo pojo) { answers[0]++; }
			public void onFailed(int code, String msg, Object extra) { answers[0]++; }
			public void onCancel() {}
		};
		new AddFrdProtocol("13800000006", "123456", "13800000002", counter).send();
		StandIns.waitFor(() -> answers[0] == 1);
		// The auth is sent only after the add has been answered, so the request it accepts already
		// exists on the server.
		new AuthFrdProtocol("13800000002", "123456", "13800000006", counter).send();
		StandIns.waitFor(() -> answers[0] == 2);
		FriendAgent.getInstance().getFriends().clear();
		openTab(StandIns.mainScreen("13800000002", "123456"));
		StandIns.waitFor(() -> names().size() == 4);
	}

	/**
	 * Must be called after every login, because mainScreen returns a new activity. The fields
	 * would otherwise still point at the previous fragment's views.
	 */
	private void openTab(MainTabActivity activity) {
		main = activity;
		main.findViewById(R.id.tv_main_frd).performClick();
		tab = main.getSupportFragmentManager().findFragmentByTag("frd").getView();
		list = tab.findViewById(R.id.lv_frds);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// The loop starts after the header views, so the positions row() takes elsewhere are
		// adapter positions that include the headers. For example, row(1) is the first friend in
		// these tests.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(i).findViewById(R.id.tv_frd_name)).getText().toString());
		}
		return names;
	}

	private View row(int position) {
		// Passing null as convertView inflates a new row on every call, so asserts never see state
		// left over from a recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	private static MotionEvent touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at x = 10 with down time and event time both set to now. Only y
		// varies between calls.
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}

	@Test
	public void pullToRefreshStoresServerFriendsSuperiorFirstAndTapOpensChat() throws Exception {
		// The stored friends and the agent list are both emptied, then a new MainTabActivity is
		// built without a login, so only the pull-to-refresh can fill the empty tab.
		main.getContentResolver().delete(FieldFriends.CONTENT_URI, null, null);
		FriendAgent.getInstance().getFriends().clear();
		openTab(Robolectric.buildActivity(MainTabActivity.class).setup().get());
		assertEquals(0, names().size());
		PullToRefreshView pull = tab.findViewById(R.id.pull_to_refresh);
		// The pointer goes down at y 0, moves to 2000 and is released there, a drag long enough to
		// start the refresh.
		pull.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		pull.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2000));
		pull.onTouchEvent(touch(MotionEvent.ACTION_UP, 2000));
		StandIns.waitFor(() -> names().size() == 4 && "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("[李总, 王五, 赵六, 周八]", names().toString());
		// The superior is listed first and marked. Rows 3 and 4 both fall under Z, so only row 3
		// shows the letter and row 4 hides it.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_superior).getVisibility());
		assertEquals("W", ((TextView) row(2).findViewById(R.id.tv_letter)).getText().toString());
		assertEquals("Z", ((TextView) row(3).findViewById(R.id.tv_letter)).getText().toString());
		assertEquals(View.GONE, row(4).findViewById(R.id.tv_letter).getVisibility());

		row(3).findViewById(R.id.rlyt_item).performClick();
		assertEquals(ChattingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rulerSelectsFirstRowOfLetter() throws Exception {
		// settle lets layout run, so the ruler has a real height for the touch position below.
		StandIns.settle();
		View ruler = tab.findViewById(R.id.alpha);
		// The touch lands in the middle of the 26th of 27 equal bands of the ruler's height, the
		// band the test expects to be Z. The first Z friend is at adapter position 3, so that row
		// is selected.
		ruler.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, ruler.getHeight() * 25.5f / 27));
		StandIns.settle();
		assertEquals("Z", ((TextView) tab.findViewById(R.id.tv_alpha)).getText().toString());
		assertEquals(3, list.getSelectedItemPosition());
	}

	@Test
	public void longPressDeletesFriendFromTabAndAgent() throws Exception {
		// performLongClick returns true only when a handler consumed the press. The dialog's
		// second button confirms the delete.
		assertTrue(row(3).findViewById(R.id.rlyt_item).performLongClick());
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.view_dialog_buttons)).getChildAt(1).performClick();
		StandIns.waitFor(() -> names().size() == 3);

		assertEquals("[李总, 王五, 周八]", names().toString());
		// With row 3's friend gone, the next row moves up and becomes the first Z entry, so its
		// letter header must show again.
		TextView letter = row(3).findViewById(R.id.tv_letter);
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals("Z", letter.getText().toString());
		assertEquals(-1, FriendAgent.getInstance().isFriend("13800000004"));
	}

	@Test
	public void deleteConfirmedAfterTheListChangedDeletesTheFriendPressed() throws Exception {
		assertTrue(row(3).findViewById(R.id.rlyt_item).performLongClick());
		// Between the long press and the confirm, the first friend is dropped from the agent and a
		// FriendEvent makes the tab reload. The confirm must still delete the friend originally
		// pressed, which leaves two names instead of deleting whatever now sits at row 3.
		FriendAgent.getInstance().getFriends().remove(0);
		NotificationCenter.defaultCenter().publish(new FriendEvent());
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_buttons)).getChildAt(1).performClick();
		StandIns.waitFor(() -> names().size() == 2);
		assertEquals("[王五, 周八]", names().toString());
	}

	@Test
	public void refreshAnsweredAfterTheTabIsGoneShowsNothing() throws Exception {
		FragmentManager fm = main.getSupportFragmentManager();
		// A second FriendsFragment in the same container gives two refreshes in flight. Both
		// fragments are removed before the server answers. The wait passes once each pull view's
		// first child shows the idle text again.
		FriendsFragment old = new FriendsFragment();
		fm.beginTransaction().add(R.id.fl_main_content, old).commitNow();
		final PullToRefreshView[] pulls = { (PullToRefreshView) tab.findViewById(R.id.pull_to_refresh),
				(PullToRefreshView) old.getView().findViewById(R.id.pull_to_refresh) };
		for (PullToRefreshView pull : pulls) {
			pull.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
			pull.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2000));
			pull.onTouchEvent(touch(MotionEvent.ACTION_UP, 2000));
		}
		fm.beginTransaction().remove(fm.findFragmentByTag("frd")).remove(old).commitNow();
		final String idle = main.getString(R.string.view_pull_to_refresh);
		StandIns.waitFor(() -> idle.equals(((TextView) pulls[0].getChildAt(0)).getText().toString())
				&& idle.equals(((TextView) pulls[1].getChildAt(0)).getText().toString()));
	}

	@Test
	public void aRowReusedForAnEntryWithoutAvatarDropsThePendingLoad() throws Exception {
		// Row 1 starts an avatar load. Reusing its view for position 4, an entry without an
		// avatar, must leave ImageLoader with no pending URI for that ImageView.
		View reused = row(1);
		list.getAdapter().getView(4, reused, list);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) reused.findViewById(R.id.iv_frd_photo)));

		StandIns.waitFor(() -> !FriendAgent.getInstance().getFrdsSub().isEmpty());
		// The entry added has an empty string as its fourth constructor argument. It becomes
		// position 1 of the subscription list, and the same recycling check is repeated there.
		FriendAgent.getInstance().getFrdsSub().add(new Friends("sub90000002", "90000002", "天气预报", "", "T"));
		tab.findViewById(R.id.tv_frd_sub).performClick();
		FriendSubActivity subs = Robolectric.buildActivity(FriendSubActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView subList = subs.findViewById(R.id.lv_frd_sub);
		reused = subList.getAdapter().getView(0, null, subList);
		subList.getAdapter().getView(1, reused, subList);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) reused.findViewById(R.id.iv_frd_photo)));
	}

	/** Long-presses the first friend in the tab and in 我的好友 of FriendsFragment's adapter. */
	private boolean[] longPressFirstFriend() {
		FriendAgent agent = FriendAgent.getInstance();
		FriendsAdapter adapter = new FriendsAdapter();
		// The five lists are passed in the order the fragment's adapter groups them, with the
		// fourth one empty. Group 4 is the agent's friends, so child 0 is the first friend.
		adapter.onDataChanged(Arrays.asList(agent.getFrdsAuth(), agent.getFrdsSub(), agent.getGroup(),
				new ArrayList<Friends>(), agent.getFriends()));
		View child = adapter.getChildView(4, 0, false, null, list);
		return new boolean[] { row(list.getHeaderViewsCount()).findViewById(R.id.rlyt_item).performLongClick(),
				child.findViewById(R.id.rlyt_item).performLongClick() };
	}

	@Test
	public void onlyTheSuperiorIsKeptFromDeletionAndAUserWithNoContactsSeesNone() throws Exception {
		openTab(StandIns.mainScreen("13800000004", "123456"));
		// For 13800000004, the first row can be long-pressed in both the tab and the adapter.
		StandIns.waitFor(() -> names().equals(Arrays.asList("李总", "张三")));
		assertEquals("[true, true]", Arrays.toString(longPressFirstFriend()));

		openTab(StandIns.mainScreen("13800000003", "123456"));
		StandIns.waitFor(() -> names().equals(Arrays.asList("张三")) && !FriendAgent.getInstance().getGroup().isEmpty());
		// For 13800000003, the only friend is the one kept from deletion, so neither long press is
		// handled. The wait also needs the groups, so the adapter is built from loaded data.
		assertEquals("[false, false]", Arrays.toString(longPressFirstFriend()));

		openTab(StandIns.mainScreen("13800000005", "123456"));
		// An account with no contacts gives no list change to wait for, so the wait is on its own
		// IM session instead. settle then lets the loads finish before the lists are checked for
		// emptiness.
		StandIns.waitFor(() -> UMIMAgent.getInstance().isLogin()
				&& "im13800000005".equals(UMIMAgent.getInstance().getIMKit().getUserId()));
		StandIns.settle();
		assertEquals(0, names().size());
		assertTrue(FriendAgent.getInstance().getGroup().isEmpty());
		assertTrue(FriendAgent.getInstance().getFrdsSub().isEmpty());
	}

	/** Sends the protocol made with the callback and waits for its answer. */
	private static void answered(Function<IProviderCallback<BasePojo>, BasePostEntityProvider<BasePojo>> protocol) throws Exception {
		final int[] answers = { 0 };
		// Counts an answer on both success and failure, as in setUp. Each step waits for its
		// reply, because the next step needs the previous one to have reached the server.
		protocol.apply(new IProviderCallback<BasePojo>() {
			public void onSuccess(BasePojo pojo) { answers[0]++; }
			public void onFailed(int code, String msg, Object extra) { answers[0]++; }
			public void onCancel() {}
		}).send();
		StandIns.waitFor(() -> answers[0] == 1);
	}

	@Test
	public void friendsNamedWithDigitsSortAmongThemselvesAtTheEnd() throws Exception {
		for (final String phone : new String[] { "13900000002", "13900000001" }) {
			answered(cb -> new RegCodeProtocol(phone, cb));
			// Registration uses the code the server last issued for that number, so
			// RegCodeProtocol must be answered first.
			answered(cb -> new RegSubmitProtocol(phone, "123456", server.lastCode(phone), cb));
			answered(cb -> new AddFrdProtocol(phone, "123456", "13800000002", cb));
			answered(cb -> new AuthFrdProtocol("13800000002", "123456", phone, cb));
		}
		openTab(StandIns.mainScreen("13800000002", "123456"));
		StandIns.waitFor(() -> names().size() == 6);
		// The digit-only nicknames sort after all the letter names and in numeric order among
		// themselves. 13900000001 comes before 13900000002 even though it was registered second.
		assertEquals("[李总, 王五, 赵六, 周八, 13900000001, 13900000002]", names().toString());
	}
}
