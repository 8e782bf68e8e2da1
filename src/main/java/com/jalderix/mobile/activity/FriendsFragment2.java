/*
 * Shows the user's friend list from FriendAgent inside a ListView, with a header row linking to
 * the auth, group and sub screens and a badge for new requests, plus an alphabetical ruler that
 * jumps the list to a letter. The fragment subscribes to FriendAgent and to NotificationCenter for
 * NewCountEvent in onCreate and unsubscribes in onDestroy; onEvent rebuilds frdsList on a
 * FriendEvent, redraws rows on an IMStatusEvent and refreshes the badge on a NewCountEvent.
 * Pull-to-refresh sends a FriendsProtocol request whose callback only reports the outcome in a
 * toast. A long press on a row offers deletion through DelFrdProtocol, and a tap opens the IM chat
 * screen.
 */
package com.jalderix.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAccountType;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.FriendEvent;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.IMStatusEvent;
import com.quabevia.im.data.NewCountEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.base.BaseFragment;
import com.jalderix.mobile.data.base.BaseEvent;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.DelFrdProtocol;
import com.jalderix.mobile.protocol.FriendsProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.FriendsPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.AlphaView;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.PullToRefreshView;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment2 extends BaseFragment implements Subscriber<BaseEvent>{
	private static final String TAG = "FriendsFragment";

	private ListView lvFriend;
	//索引字母
	private TextView tvLetter;
	private AlphaView alphaView;
	private FriendsAdapter frdAdapter;
	/**
	 * Replaced by a new list on each FriendEvent rather than cleared; the adapter reads this field
	 * on every call, so the new reference takes effect after notifyDataSetChanged.
	 */
	private List<Friends> frdsList;
	
	/**
	 * Badge in the list header showing FriendAgent.frdAuthCount; hidden when the count is zero or
	 * less.
	 */
	private TextView tvNewFrdCount;
	private PullToRefreshView mPullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FriendAgent.getInstance().subscribe(this);
		NotificationCenter.defaultCenter().subscribe(NewCountEvent.class, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is added before setAdapter, so adapter positions exclude it and ListView
		// positions are shifted by getHeaderViewsCount.
		View view = inflater.inflate(R.layout.fragment_friends2, null);
		tvLetter = view.findViewById(R.id.tv_alpha);
		alphaView = view.findViewById(R.id.alpha);
		alphaView.setOnRulerChangedListener(rulerLis);

		lvFriend = view.findViewById(R.id.lv_frds);
		View head = inflater.inflate(R.layout.item_list_head_frd, null);
		head.findViewById(R.id.tv_frd_auth).setOnClickListener(this);
		head.findViewById(R.id.tv_frd_group).setOnClickListener(this);
		head.findViewById(R.id.tv_frd_sub).setOnClickListener(this);
		tvNewFrdCount = head.findViewById(R.id.tv_frd_new);
		lvFriend.addHeaderView(head);
		lvFriend.setSelector(new ColorDrawable(Color.TRANSPARENT));
		frdAdapter = new FriendsAdapter();
		lvFriend.setAdapter(frdAdapter);
		
		mPullToRefreshView = view.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The result is only shown as a toast here; the list itself is rebuilt in onEvent
				// when FriendAgent publishes a FriendEvent.
				new FriendsProtocol(UserConfApp.getUid(getActivity()), UserConfApp.getPwd(getActivity()), new IProviderCallback<FriendsPojo>() {
					@Override
					public void onSuccess(FriendsPojo pojo) {
						// The spinner is stopped before the isAdded check so it stops even if the
						// fragment was detached while the request ran.
						mPullToRefreshView.setRefreshing(false);
						// Nothing more to show once the user has left the screen.
						if (!isAdded()) {
							return;
						}
						String msg;
						// Code 0 shows refresh_success, any other code shows the server's msg, and
						// a null pojo shows refresh_fail.
						if (pojo != null) {
							msg = pojo.msg;
							if (pojo.code==0) {
								msg = getString(R.string.refresh_success);
							}
						}else {
							msg = getString(R.string.refresh_fail);
						}
						showToast(msg);
					}
					
					@Override
					public void onFailed(int code, String msg, Object extra) {
						mPullToRefreshView.setRefreshing(false);
						if (!isAdded()) {
							return;
						}
						showToast(msg);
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
		
		// Filled after setAdapter; getCount returns 0 while the list is still null, so the earlier
		// setAdapter call is harmless.
		frdsList = new ArrayList<Friends>();
		frdsList.addAll(FriendAgent.getInstance().getFriends());
		frdAdapter.notifyDataSetChanged();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_frd_auth:
				gotoActivity(FrdAuthActivity.class);
				// Clearing the count here means onResume, on return from FrdAuthActivity, hides
				// the badge through updateCount.
				FriendAgent.getInstance().frdAuthCount = 0;
				break;
			case R.id.tv_frd_group:
				gotoActivity(GroupsActivity.class);
				break;
			case R.id.tv_frd_sub:
				gotoActivity(FriendSubActivity.class);
				break;
		}
	}

	@Override
	public void onDestroy() {
		FriendAgent.getInstance().unsubscribe(this);
		NotificationCenter.defaultCenter().unsubscribe(NewCountEvent.class, this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateCount();
	}
	
	/**
	 * Called from onResume and on each NewCountEvent; for a count of 3 the badge shows "3", for 0
	 * it is set to GONE.
	 */
	private void updateCount() {
		int newFrdCount = FriendAgent.getInstance().frdAuthCount;
		if (newFrdCount > 0) {
			tvNewFrdCount.setVisibility(View.VISIBLE);
			tvNewFrdCount.setText(newFrdCount + "");
		}else {
			tvNewFrdCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEvent(BaseEvent event) {
		NLog.d(TAG, "onEvent %s", event);
		if (event instanceof FriendEvent) {
			frdsList = new ArrayList<Friends>();
			frdsList.addAll(FriendAgent.getInstance().getFriends());
			frdAdapter.notifyDataSetChanged();
		} else if (event instanceof IMStatusEvent) {
			frdAdapter.notifyDataSetChanged();
		}else if(event instanceof NewCountEvent){
			updateCount();
		}
	}

	/**
	 * Maps a letter touched on the ruler to a list row; the index from FriendAgent is an adapter
	 * position, so the header count is added before setSelection.
	 */
	AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener() {
		@Override
		public void onTextChanged(char letter) {
			AndroidUtil.closeKeyBoard(getActivity());
			if (frdAdapter != null) {
				String key = letter + "";
				int position = FriendAgent.getInstance().getFrdIndex(key);
				// -10: no friend under this letter
				if (position != -10) {
					tvLetter.setText(key);
					tvLetter.setVisibility(View.VISIBLE);
					lvFriend.setSelection(position + lvFriend.getHeaderViewsCount());
				}
			}
		}

		@Override
		public void onSearchPressed() {
		}

		@Override
		public void onActionChanged(boolean isUp) {
			// When the finger leaves the ruler the letter overlay stays for 500 ms and is then
			// hidden.
			if (!isUp) {
				tvLetter.postDelayed(new Runnable() {
					@Override
					public void run() {
						tvLetter.setVisibility(View.GONE);
					}
				}, 500);
			}
		}
	};

	/**
	 * Binds frdsList rows, grouping them under letter headers, with a separate block for the
	 * superior, and falling back to a text avatar when a friend has no head image.
	 */
	class FriendsAdapter extends BaseAdapter {

		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.aliwx_head_default).showImageForEmptyUri(R.drawable.aliwx_head_default).showImageOnFail(R.drawable.aliwx_head_default).build();

		public FriendsAdapter() {
		}

		@Override
		public int getCount() {
			return frdsList == null ? 0 : frdsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Friends entry; the listeners in this class read
			// frdsList directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = RelativeLayout.inflate(getActivity(), R.layout.item_list_friend, null);
				holder.item = convertView.findViewById(R.id.rlyt_item);
				holder.superior = convertView.findViewById(R.id.tv_superior);
				holder.lineSuperior = convertView.findViewById(R.id.line_superior);
				holder.alphaTextView = convertView.findViewById(R.id.tv_letter);
				holder.lineLetter = convertView.findViewById(R.id.line_letter);
				holder.lineList = convertView.findViewById(R.id.line_list);
				holder.photoImageView = convertView.findViewById(R.id.iv_frd_photo);
				holder.nameTextView = convertView.findViewById(R.id.tv_frd_name);
				holder.sortName = convertView.findViewById(R.id.tv_frd_sortname);
				holder.tvFrdChild = convertView.findViewById(R.id.tv_frd_child);
				// Listeners are attached once per inflated row; the row's current position is
				// stored in the tag_object tag on each bind so they act on the right friend after
				// recycling.
				holder.item.setOnClickListener(clicklis);
				holder.item.setOnLongClickListener(longclicklis);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item.setTag(R.string.tag_object, position);

			Friends f = frdsList.get(position);
			if (f != null) {
				if (!TextUtils.isEmpty(f.head)) {
					// The online flag from FriendAgent is stored on the image view under
					// tag_boolean before the image load is started.
					holder.photoImageView.setTag(R.string.tag_boolean, FriendAgent.getInstance().onLine(f.imid));
					ImageLoader.getInstance().displayImage(f.head, holder.photoImageView, options);
					holder.sortName.setText("");
					holder.sortName.setBackgroundResource(0);
				} else {//没有头像
					// Clears any avatar left from the row's previous use, or still loading for it.
					ImageLoader.getInstance().cancelDisplayTask(holder.photoImageView);
					holder.photoImageView.setImageResource(0);
					// With no head URL the avatar is a coloured background chosen by position from
					// ContactManager, overlaid with the last two characters of the nickname, or of
					// the uid when the nickname is empty: "Alexander" gives "er", "Li" gives "Li"
					// and "X" gives "X".
					holder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
					if (TextUtils.isEmpty(f.nickname) && !TextUtils.isEmpty(f.uid)) {
						holder.sortName.setText(f.uid.substring(f.uid.length() < 2 ? 0 : f.uid.length() - 2));
					} else {
						holder.sortName.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname.length() - 2));
					}
				}

				// Only the first row can carry the superior header; other rows pick a plain
				// divider when alpha is a space, or a letter header otherwise.
				if (position == 0 && f.type == FieldFriends.TYPE_FATHER) {// 上级好友
					holder.superior.setVisibility(View.VISIBLE);
					holder.lineSuperior.setVisibility(View.VISIBLE);
					holder.lineLetter.setVisibility(View.GONE);
					holder.alphaTextView.setVisibility(View.GONE);
					holder.lineList.setVisibility(View.GONE);
				} else if (f.alpha == ' ') {// 非上级非字母组，上面分隔线
					holder.lineSuperior.setVisibility(View.GONE);
					holder.superior.setVisibility(View.GONE);
					holder.lineLetter.setVisibility(View.GONE);
					holder.alphaTextView.setVisibility(View.GONE);
					// The first row gets no top divider, so the list does not start with a line
					// under the header.
					if (position == 0) {
						holder.lineList.setVisibility(View.GONE);
					} else {
						holder.lineList.setVisibility(View.VISIBLE);
					}
				} else {// 字母组，上面分隔线
					holder.lineSuperior.setVisibility(View.GONE);
					holder.superior.setVisibility(View.GONE);
					holder.lineLetter.setVisibility(View.VISIBLE);
					holder.alphaTextView.setVisibility(View.VISIBLE);
					holder.lineList.setVisibility(View.GONE);
					holder.alphaTextView.setText(String.valueOf(f.alpha));
				}

				// The name falls back to the uid when there is no nickname.
				if (TextUtils.isEmpty(f.nickname)) {
					holder.nameTextView.setText(f.uid);
				} else {
					holder.nameTextView.setText(f.nickname);
				}
				
				// -6: subordinate friend
				if (f.type == FieldFriends.TYPE_CHILD) {
					holder.tvFrdChild.setVisibility(View.VISIBLE);
					holder.tvFrdChild.setText(getString(R.string.frd_child));
				}else {
					holder.tvFrdChild.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		View.OnLongClickListener longclicklis = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The tag holds the position set in the last getView, so it matches the row shown
				// at press time.
				final int position = (Integer) v.getTag(R.string.tag_object);
				final Friends frd = frdsList.get(position);
				// The superior (type -8) is never offered for deletion.
				if (frd.type != FieldFriends.TYPE_FATHER) {
					CustomDialog dialog = new CustomDialog(v.getContext());
					dialog.setJustTitle(v.getContext().getString(R.string.frd_del, frd.nickname));
					dialog.setCancelButton(R.string.com_cancel);
					dialog.setOtherButtons(new int[] { R.string.com_ok });
					dialog.setListener(new CustomDialog.ActionListener() {
						@Override
						public void onClick(CustomDialog dialog, int btnIdx) {
							// Button index 1 starts the deletion; index 0 does nothing, and the
							// dialog is assumed to close itself.
							switch (btnIdx) {
							case 0: {
								break;
							}
							case 1: {
								delFrd(dialog.getContext(), frd);
								break;
							}
							}
						}
					});
					dialog.show();
					return true;
				}
				return false;
			}
		};

		View.OnClickListener clicklis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.rlyt_item:
						try {
							int position = (Integer) v.getTag(R.string.tag_object);
							Friends frd = frdsList.get(position);
							// Opens the IM chat for the friend's imid; any exception, such as an
							// unavailable IM kit, is only printed and no screen opens.
							Intent intent = UMIMAgent.getInstance().getIMKit().getChattingActivityIntent(frd.imid);
							intent.putExtra(YWAccountType.class.getSimpleName(), 2);
							v.getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		};

		/**
		 * Deletes the friend picked when the dialog opened. On code 0 the row is removed
		 * locally and in FriendAgent.
		 */
		private void delFrd(final Context context, final Friends frd) {
			// The loading dialog is dismissed in each of the three callbacks so it never outlives
			// the request.
			final Dialog loadingDialog = SystemUtil.createLoadingDialog(context, context.getString(R.string.frd_del_loading));
			loadingDialog.show();
			new DelFrdProtocol(UserConfApp.getUid(context), UserConfApp.getPwd(context), frd.uid, new IProviderCallback<BasePojo>() {
				@Override
				public void onSuccess(BasePojo pojo) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					String msg = null;
					if (pojo != null) {
						msg = pojo.msg;
						if (pojo.code == 0) {
							// Removal is by object rather than index, so a list shifted since the
							// dialog opened still loses the right friend; FriendAgent is updated
							// after the local list.
							frdsList.remove(frd);
							notifyDataSetChanged();
							FriendAgent.getInstance().delFrd(frd);
						}
					} else {
						msg = context.getString(R.string.net_request_err);
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailed(int code, String msg, Object extra) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					// Code -6 shows net_error, any other failure code shows the general request
					// error.
					if(code == -6){
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, R.string.net_request_err, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onCancel() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
				}
			}).send();
		}

		/**
		 * Caches row child views so a recycled row skips findViewById on rebind.
		 */
		private class ViewHolder {
			View item;
			/**
			 * Header text shown above the superior row, with lineSuperior as its divider.
			 */
			View superior;
			View lineSuperior;
			/** 索引字母 */
			TextView alphaTextView;
			/** 索引字母的横线 */
			View lineLetter;
			/** 每项的最下划分线 */
			View lineList;
			/** 头像 */
			RoundedImageView photoImageView;
			/** 姓名 */
			ColorTextView nameTextView;
			/**
			 * Text avatar with the last two characters of the name, drawn on a coloured background
			 * when there is no head image.
			 */
			TextView sortName;
			
			/**
			 * Label shown only for friends of TYPE_CHILD.
			 */
			TextView tvFrdChild;
		}
	}// end adapter of class

}
