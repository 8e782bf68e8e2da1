/*
 * Shows the user's contacts as five groups in an ExpandableListView, built by loadFrdsList from
 * FriendAgent's lists. The fragment subscribes to FriendAgent for its whole life. A FriendEvent
 * rebuilds the groups, while an IMStatusEvent only redraws the ones it already has.
 * Pull-to-refresh sends a FriendsProtocol request and only reports the outcome as a toast; its
 * callbacks do not touch the list themselves.
 */
package com.jalderix.mobile.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.adapter.FriendsAdapter;
import com.quabevia.im.data.FriendEvent;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.IMStatusEvent;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.FriendsProtocol;
import com.jalderix.mobile.protocol.pojo.FriendsPojo;
import com.jalderix.mobile.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements Subscriber<BaseEvent> {

	private static final String TAG = "FriendsFragment";
	private ExpandableListView lvFriend;
	private FriendsAdapter frdAdapter;
	private List<List<Friends>> frdsList;
	private PullToRefreshView mPullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with the unsubscribe in onDestroy, so events are received from create to destroy
        // and not only while the view exists.
        FriendAgent.getInstance().subscribe(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_friends, null);
		lvFriend = v.findViewById(R.id.elv_frd);
		lvFriend.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A new adapter is made with each view, then given the groups loaded just below.
		lvFriend.setAdapter(frdAdapter = new FriendsAdapter());
		loadFrdsList();
		if (frdsList != null && frdsList.size() != 0) {
			frdAdapter.onDataChanged(frdsList);
		}
		// Index 4 is the last group built by loadFrdsList, the full friend list, so that group
		// opens expanded.
		lvFriend.expandGroup(4);
        mPullToRefreshView = v
                .findViewById(R.id.pull_to_refresh);
        mPullToRefreshView
                .setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new FriendsProtocol(UserConfApp.getUid(getActivity()),
                                UserConfApp.getPwd(getActivity()), new IProviderCallback<FriendsPojo>() {
                            @Override
                            public void onSuccess(FriendsPojo pojo) {
                                // The spinner is stopped before the isAdded check, so it ends even
                                // when no toast can be shown.
                                mPullToRefreshView.setRefreshing(false);
                                // Nothing more to show once the user has left the screen.
                                if (!isAdded()) {
                                    return;
                                }
                                String msg;
                                if (pojo != null) {
                                    msg = pojo.msg;
                                    // Code 0 replaces the server's message with the local success
                                    // text; any other code shows the server's msg as sent.
                                    if (pojo.code == 0) {
                                        msg = getString(R.string.refresh_success);
                                    }

                                } else {
                                    msg = getString(R.string.refresh_fail);
                                }

                                showToast(msg);
                            }

                            @Override
                            public void onFailed(int code, String message, Object extra) {
                                mPullToRefreshView.setRefreshing(false);
                                if (!isAdded()) {
                                    return;
                                }
                                // Shows the failure message as the callback gives it.
                                showToast(message);
                            }

                            @Override
                            public void onCancel() {
                                mPullToRefreshView.setRefreshing(false);
                                if (!isAdded()) {
                                    return;
                                }
                                showToast(R.string.refresh_fail);
                            }
                        }).send();
                    }
                });
		return v;
	}

	/**
	 * The adapter's groups in its titles' order: requests, subscriptions, groups, subordinates
	 * (the -6 entries of the friend list) and friends.
	 */
	private void loadFrdsList() {
		FriendAgent agent = FriendAgent.getInstance();
		// Picks from the full friend list every entry whose type is FieldFriends.TYPE_CHILD. Those
		// entries therefore appear both in the children group and again in the last group.
		List<Friends> children = new ArrayList<Friends>();
		for (Friends f : agent.getFriends()) {
			if (f.type == FieldFriends.TYPE_CHILD) {
				children.add(f);
			}
		}
		frdsList = new ArrayList<List<Friends>>();
		frdsList.add(agent.getFrdsAuth());
		frdsList.add(agent.getFrdsSub());
		frdsList.add(agent.getGroup());
		frdsList.add(children);
		frdsList.add(agent.getFriends());
	}

	@Override
	public void onDestroy() {
		// Removed before super.onDestroy so that no event reaches the fragment during teardown.
		FriendAgent.getInstance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onEvent(BaseEvent event) {
		NLog.d(TAG, "onEvent %s", event);
		// A FriendEvent reloads all five lists from FriendAgent. An IMStatusEvent passes the
		// current frdsList again, so only the way its rows are drawn can change; any other event
		// is just logged.
		if (event instanceof FriendEvent) {
			loadFrdsList();
			frdAdapter.onDataChanged(frdsList);
		} else if (event instanceof IMStatusEvent) {
			frdAdapter.onDataChanged(frdsList);
		}
	}
}
