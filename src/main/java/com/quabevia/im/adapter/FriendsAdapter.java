/*
 * Adapts a five-section contact list (friend requests, service accounts, groups, subordinates,
 * friends) to an ExpandableListView, where the caller supplies one list of Friends per section in
 * that fixed order. Each child row is bound through a recycled ViewHolder, and its group and child
 * positions are stored as view tags so the shared click and long-click listeners can find the
 * Friends entry again. Item clicks open a notice screen or a chat for the entry. The approve
 * button and the long-press delete dialog send a network request and, on success, update both this
 * adapter's list and the shared FriendAgent state. Group rows without their own picture get a grid
 * of up to nine member avatars, built once per group id and then cached in headsView.
 */
package com.quabevia.im.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.activity.NoticeActivity;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.AuthFrdProtocol;
import com.jalderix.mobile.protocol.DelFrdProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.ColorTextView;
import com.jalderix.mobile.view.CustomDialog;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group positions are fixed: 0 friend requests, 1 service accounts, 2 groups, 3 subordinates, 4
 * friends, matching groupTitles index for index.
 */
public class FriendsAdapter extends BaseExpandableListAdapter {
	/**
	 * 好友列表数据源
	 */
	private List<List<Friends>> frdsList;
	/**
	 * 分组显示
	 */
	private String[] groupTitles = {"好友验证", "服务号", "我的群组", "我的下级", "我的好友"};

	/**
	 * 群组头像缓存
	 */
	private Map<String, View> headsView = new HashMap<String, View>();
	/**
	 * 长点击事件
	 */
	View.OnLongClickListener longclicklis = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			// The positions come from the tags that getChildView writes on every bind, so they
			// follow the row's current data even after the view is recycled.
			final int groupPosition = (Integer) v.getTag(R.string.tag_itemv);
			final int childPosition = (Integer) v.getTag(R.string.tag_object);
			// Only the "my friends" section (index 4) offers deletion; a long press elsewhere is
			// left unconsumed.
			if (groupPosition == 4) {
				final Friends frd = frdsList.get(groupPosition).get(childPosition);
				// The type -8 superior row of "my friends" is never offered for deletion.
				if (frd.type == FieldFriends.TYPE_FATHER) {
					return false;
				}
				CustomDialog mDialog = new CustomDialog(v.getContext());
				mDialog.setJustTitle(v.getContext().getString(R.string.frd_del, frd.nickname));
				mDialog.setCancelButton(R.string.com_cancel);
				mDialog.setOtherButtons(new int[]{R.string.com_ok});
				mDialog.setListener(new CustomDialog.ActionListener() {

					@Override
					public void onClick(CustomDialog dialog, int buttonIndex) {
						// Only button index 1 starts the delete request; any other index just
						// closes the dialog and leaves the list as it is.
						if (buttonIndex == 1) {
							//删除好友
							delFrd(dialog.getContext(), groupPosition, childPosition);
						}
					}
				});
				mDialog.show();
				return true;
			}
			return false;
		}
	};

	/**
	 * 设置数据源
	 *
	 * @param frdsList
	 */
	public void onDataChanged(List<List<Friends>> frdsList) {
		// The list is kept by reference, not copied, so delFrd's removal also changes the caller's
		// list.
		this.frdsList = frdsList;
		this.notifyDataSetChanged();
	}

	@Override
	public Friends getChild(int groupPosition, int childPosition) {
		// An out-of-range position or a missing list is caught and yields null, and getChildView
		// then leaves the row's views as they were.
		Friends f = null;
		try {
			f = frdsList.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Falls back to 0 when frdsList is still null or the index is out of range, so the section
		// shows no rows.
		int count = 0;
		try {
			count = frdsList.get(groupPosition).size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 信息项
	 */
	private static class ViewHolder {
		/**
		 * type为-8的首项显示的上级提示
		 */
		View superior;
		View lineSuperior;
		/**
		 * 通讯录分类字母
		 */
		TextView alphaTextView;
		/**
		 * 字母那行水平线，只在带字母的项显示
		 */
		View lineLetter;
		/**
		 * 列表中同一个组，每个子项开头一横线
		 */
		View lineList;
		/**
		 * 每组分割线，显示在每一组最后一个联系人那一个子项最下面
		 */
		View lineLast;
		/**
		 * 好友头像
		 */
		RoundedImageView photoImageView;
		/**
		 * 好友姓名
		 */
		ColorTextView nameTextView;
		/**
		 * 好友姓名缩写
		 */
		TextView sortName;
		/**
		 * 验证通过按钮
		 */
		TextView tvAuth;
		/**
		 * 群组
		 */
		FrameLayout vGroupHead;
		/**
		 * 信息项
		 */
		View item;
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener clicklis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlyt_item:
				try {
					// These tags are the ones getChildView sets on rlyt_item; a missing tag makes
					// the cast fail, and the outer catch swallows it.
					int groupPosition = (Integer) v.getTag(R.string.tag_itemv);
					int childPosition = (Integer) v.getTag(R.string.tag_object);
					switch (groupPosition) {
					case 0:
						//好友验证不用特殊处理
						break;
					case 1:
						//服务号
						Friends servicer = frdsList.get(groupPosition).get(childPosition);
						Intent noticeIntent = new Intent(v.getContext(), NoticeActivity.class);
						noticeIntent.putExtra("servicer", servicer.nickname);
						noticeIntent.putExtra("servicer_id", servicer.uid);
						v.getContext().startActivity(noticeIntent);
						break;
					case 2:
						//我的群组
						try {
							Friends frd = frdsList.get(groupPosition).get(childPosition);
							YWIMKit imKit = UMIMAgent.getInstance().getIMKit();
							// A group's imid must parse as a long to open the group chat;
							// otherwise the exception is caught and nothing opens.
							Intent intent = imKit.getTribeChattingActivityIntent(Long.parseLong(frd.imid));
							intent.putExtra(YWAccountType.class.getSimpleName(), 2);
							v.getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						//我的下级、我的好友
						try {
							Friends frd = frdsList.get(groupPosition).get(childPosition);
							Intent intent = UMIMAgent.getInstance().getIMKit().getChattingActivityIntent(frd.imid);
							intent.putExtra(YWAccountType.class.getSimpleName(), 2);
							v.getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.tv_frd_auth:
				// The button's tag holds the child position in section 0, set during binding only
				// while the request is still unapproved; approved rows have a disabled button.
				authPass(v.getContext(), Integer.parseInt(String.valueOf(v.getTag())));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its listeners attached only once; recycled rows reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_frds_child, null);
			holder.item = convertView.findViewById(R.id.rlyt_item);

			holder.superior = convertView.findViewById(R.id.tv_superior);
			holder.lineSuperior = convertView.findViewById(R.id.line_superior);

			holder.alphaTextView = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.lineLetter = convertView.findViewById(R.id.line_letter);
			holder.lineList = convertView.findViewById(R.id.line_list);

			holder.lineLast = convertView.findViewById(R.id.line_last);

			holder.photoImageView = (RoundedImageView) convertView.findViewById(R.id.iv_frd_photo);
			holder.nameTextView = (ColorTextView) convertView.findViewById(R.id.tv_frd_name);

			holder.sortName = (TextView) convertView.findViewById(R.id.tv_frd_sortname);

			holder.tvAuth = (TextView) convertView.findViewById(R.id.tv_frd_auth);
			holder.tvAuth.setOnClickListener(clicklis);

			holder.item.setOnClickListener(clicklis);
			holder.item.setOnLongClickListener(longclicklis);
			holder.vGroupHead = (FrameLayout) convertView.findViewById(R.id.fl_group_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These tags must be rewritten on every bind because the listeners are shared and the view
		// may now show a different entry.
		holder.item.setTag(R.string.tag_itemv, groupPosition);
		holder.item.setTag(R.string.tag_object, childPosition);
		Friends f = getChild(groupPosition, childPosition);
		if (f != null) {
			if (groupPosition == 0) {
				//好友验证界面
				holder.tvAuth.setVisibility(View.VISIBLE);
				// An already approved request shows a disabled "added" label; otherwise the button
				// reads "pass" and is enabled.
				if (f.type == FieldFriends.TYPE_FRIEND_AUTH_Y) {
					holder.tvAuth.setEnabled(false);
					holder.tvAuth.setText(R.string.auth_added);
				} else {
					holder.tvAuth.setEnabled(true);
					holder.tvAuth.setText(R.string.auth_pass);
					holder.tvAuth.setTag(childPosition);
				}
			} else {
				holder.tvAuth.setVisibility(View.GONE);
			}

			// Sections 0 to 2 never show letter headers or the superior hint; only the first row
			// hides the top divider line.
			if (groupPosition < 3) {
				//0-2为好友验证、服务号和群组，不存在拼音
				holder.superior.setVisibility(View.GONE);
				holder.lineSuperior.setVisibility(View.GONE);
				holder.alphaTextView.setVisibility(View.GONE);
				holder.lineLetter.setVisibility(View.GONE);
				if (childPosition == 0) {
					holder.lineList.setVisibility(View.GONE);
				} else {
					holder.lineList.setVisibility(View.VISIBLE);
				}
			} else {
				//我的好友中type为-8的首项，显示上级提示
				if (groupPosition == 4 && childPosition == 0 && f.type == FieldFriends.TYPE_FATHER) {
					holder.superior.setVisibility(View.VISIBLE);
					holder.lineSuperior.setVisibility(View.VISIBLE);
					holder.lineLetter.setVisibility(View.GONE);
					holder.alphaTextView.setVisibility(View.GONE);
					holder.lineList.setVisibility(View.GONE);
				} else if (f.alpha == ' ') {
					holder.lineSuperior.setVisibility(View.GONE);
					holder.superior.setVisibility(View.GONE);
					holder.lineLetter.setVisibility(View.GONE);
					holder.alphaTextView.setVisibility(View.GONE);
					if (childPosition == 0) {
						holder.lineList.setVisibility(View.GONE);
					} else {
						holder.lineList.setVisibility(View.VISIBLE);
					}
				} else {
					// A row that starts a new letter shows the letter header and its line in place
					// of the plain divider.
					holder.lineSuperior.setVisibility(View.GONE);
					holder.superior.setVisibility(View.GONE);
					holder.lineLetter.setVisibility(View.VISIBLE);
					holder.alphaTextView.setVisibility(View.VISIBLE);
					holder.lineList.setVisibility(View.GONE);
					//设置头字母
					holder.alphaTextView.setText(String.valueOf(f.alpha));
				}
			}
			// For groups without a picture, the image view is made INVISIBLE rather than GONE, so
			// it still takes up space while the composed avatar grid is drawn.
			if (groupPosition == 2) {
				if (TextUtils.isEmpty(f.head)) {
					holder.photoImageView.setVisibility(View.INVISIBLE);
					holder.vGroupHead.setVisibility(View.VISIBLE);
					initGroupHead(holder.vGroupHead, f, optionsGH);
				} else {
					holder.photoImageView.setVisibility(View.VISIBLE);
					holder.vGroupHead.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(f.head, holder.photoImageView, optionsGroup);
				}
				// The initials text and background are cleared because a recycled view may still
				// carry them from a friend row.
				holder.sortName.setText("");
				holder.sortName.setBackgroundResource(0);
			} else {
				holder.photoImageView.setVisibility(View.VISIBLE);
				holder.vGroupHead.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(f.head)) {
					ImageLoader.getInstance().displayImage(f.head, holder.photoImageView, options);
					holder.sortName.setText("");
					holder.sortName.setBackgroundResource(0);
				} else {
					holder.photoImageView.setImageResource(0);
					// The placeholder background is chosen from the child position, so
					// neighbouring rows get different placeholder images.
					holder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(childPosition));
					if (TextUtils.isEmpty(f.nickname) && !TextUtils.isEmpty(f.uid)) {
						// Shows the last two characters as initials, for example uid "10086" gives
						// "86", and a one-character uid "7" is shown whole.
						holder.sortName.setText(f.uid.substring(f.uid.length() < 2 ? 0 : f.uid.length() - 2));
					} else {
						// Same rule for the nickname, for example "Alice" shows "ce".
						holder.sortName.setText(f.nickname.substring(f.nickname.length() < 2 ? 0 : f.nickname.length() - 2));
					}
				}
			}
			// The name falls back to the uid when the nickname is empty.
			if (TextUtils.isEmpty(f.nickname)) {
				holder.nameTextView.setText(f.uid);
			} else {
				holder.nameTextView.setText(f.nickname);
			}
			// The section's closing separator appears only under its last child.
			holder.lineLast.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	@Override
	public String getGroup(int groupPosition) {
		// Titles come from the fixed five-entry array, so frdsList must not hold more than five
		// sections.
		return groupTitles[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// Before onDataChanged is called the adapter reports no groups at all.
		return frdsList == null ? 0 : frdsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_frds_group, null);
		}
		TextView tvNewCount = (TextView) convertView.findViewById(R.id.tv_new_count);
		if (groupPosition == 0) {
			//显示未验证的好友数量
			int count = FriendAgent.getInstance().frdAuthCount;
			if (count > 0) {
				tvNewCount.setVisibility(View.VISIBLE);
				tvNewCount.setText(String.valueOf(count));
			} else {
				tvNewCount.setVisibility(View.GONE);
			}
		} else {
			tvNewCount.setVisibility(View.GONE);
		}
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
		tvGroup.setText(getGroup(groupPosition));
		// The title's selected state and the v_group view both follow the expanded flag, so they
		// change whenever a section opens or closes.
		tvGroup.setSelected(isExpanded);
		View vGroup = convertView.findViewById(R.id.v_group);
		vGroup.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Used for friend avatars: the default head shows while loading, for an empty URI and on
	 * failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.aliwx_head_default)
		.showImageForEmptyUri(R.drawable.aliwx_head_default)
		.showImageOnFail(R.drawable.aliwx_head_default).build();

	/**
	 * Used for group pictures: the group default image shows for an empty URI or on failure.
	 */
	private DisplayImageOptions optionsGroup = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.aliwx_head_default)
		.showImageForEmptyUri(R.drawable.aliwx_tribe_head_default)
		.showImageOnFail(R.drawable.aliwx_tribe_head_default).build();

	/**
	 * Used for the tiles of a composed group avatar: tiles stay transparent while loading, so the
	 * grid does not flash placeholders.
	 */
	private DisplayImageOptions optionsGH = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.transparent)
		.showImageForEmptyUri(R.drawable.aliwx_head_default)
		.showImageOnFail(R.drawable.aliwx_head_default).build();

	/**
	 * 显示群组头像
	 */
	private void initGroupHead(FrameLayout vGroupHead, Friends frd, DisplayImageOptions options) {
		// The frame is cleared first because a recycled row may still hold another group's avatar
		// grid.
		vGroupHead.removeAllViews();
		if (headsView.containsKey(frd.imid)) {
			// If the cached grid is still attached to another row's frame, addView throws; the
			// catch then falls through and a new grid is built.
			try {
				View v = headsView.get(frd.imid);
				vGroupHead.removeView(v);
				vGroupHead.addView(v);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int index = 0;
		// When the entry has no head list, one is built from up to nine members that have a head
		// URL and joined with commas, for example three such members give "a,b,c".
		if (frd.groupHeads == null) {
			Friends group = FriendAgent.getInstance().getGroup(frd.imid);
			if (group == null) {
				return;
			}
			List<Friends> data = FriendAgent.getInstance().getGroupMebs(group);
			if (data == null) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (Friends f : data) {
				if (!TextUtils.isEmpty(f.head) && index < 9) {
					sb.append(",").append(f.head);
					index++;
				}
			}
			if (index > 0) {
				group.groupHeads = sb.substring(1);
			} else {
				group.groupHeads = "";
			}
		}
		// An empty head string splits into one empty entry, which gives the single-tile layout
		// with a default image.
		String[] heads = frd.groupHeads.split(",");
		int resId = R.layout.item_group_head_1;
		// The number of heads picks the layout with that many tiles; any count outside 2 to 9 uses
		// the one-tile layout.
		index = heads.length;
		switch (index) {
		case 2:
			resId = R.layout.item_group_head_2;
			break;
		case 3:
			resId = R.layout.item_group_head_3;
			break;
		case 4:
			resId = R.layout.item_group_head_4;
			break;
		case 5:
			resId = R.layout.item_group_head_5;
			break;
		case 6:
			resId = R.layout.item_group_head_6;
			break;
		case 7:
			resId = R.layout.item_group_head_7;
			break;
		case 8:
			resId = R.layout.item_group_head_8;
			break;
		case 9:
			resId = R.layout.item_group_head_9;
			break;
		}
		RelativeLayout contentView = (RelativeLayout) RelativeLayout.inflate(vGroupHead.getContext(), resId, null);
		int count = contentView.getChildCount();
		// Each tile is filled from heads in the same order, so the chosen layout must have no more
		// children than there are entries.
		for (int i=0; i<count; i++) {
			RoundedImageView iv = (RoundedImageView) contentView.getChildAt(i);
			String head = heads[i];
			if (TextUtils.isEmpty(head)) {
				// With a single empty tile, the default group image is chosen by imid modulo 4,
				// for example imid "123457" gives 1 and the second of the four images.
				if (index < 2) {
					// 采用4个连续的默认群头像资源，这样颜色看起来比较丰富
					// A non-numeric id gets the first.
					int pos = 0;
					try {
						pos = (int) (Long.parseLong(frd.imid) % 4);
					} catch (NumberFormatException e) {
					}
					iv.setImageResource(R.drawable.aliwx_default_group_avatar_f0 + pos);
				} else {
					iv.setImageResource(R.drawable.aliwx_head_default);
				}
			} else {
				ImageLoader.getInstance().displayImage(head, iv, options);
			}
		}
		// The grid is cached by imid so later binds of the same group reuse it instead of
		// inflating and loading again.
		headsView.put(frd.imid, contentView);
		vGroupHead.addView(contentView);
	}

	/**
	 * 验证通过
	 * @param context
	 * @param position
	 */
	private void authPass(final Context context, int position) {
		// The loading dialog stays open until one of the three callbacks closes it.
		final Dialog loadingDialog = SystemUtil.createLoadingDialog(
			context, context.getString(R.string.auth_frd_loading));
		loadingDialog.show();
		// The position always refers to section 0, the friend request list.
		final Friends frd = frdsList.get(0).get(position);
		new AuthFrdProtocol(
			UserConfApp.getUid(context),
			UserConfApp.getPwd(context),
			frd.uid,
			new IProviderCallback<BasePojo>() {

				@Override
				public void onSuccess(BasePojo pojo) {
					// The same close-dialog step is repeated in all three callbacks so the dialog
					// never stays open after the request ends.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					String reason;
					if (pojo != null) {
						reason = pojo.msg;
						// Only code 0 marks the request approved, lowers the shared pending count
						// and refreshes the rows; the server message is shown as a toast whatever
						// the code is.
						if (pojo.code == 0) {
							//验证成功
							FriendAgent.getInstance().frdAuthCount--;
							frd.type = FieldFriends.TYPE_FRIEND_AUTH_Y;
							FriendsAdapter.this.notifyDataSetChanged();
							FriendAgent.getInstance().addAuthFrd(frd);
						}
					} else {
						reason = context.getString(R.string.net_request_err);
					}
					// A null response gets the generic request error text instead of a server
					// message.
					Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailed(int code, String msg, Object extra) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					// Failure code -6 shows the network error message; every other code shows the
					// generic request error.
					if (code == -6) {
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
					} else {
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

	private void delFrd(final Context context, final int groupPosition, final int childPosition) {
		final Dialog loadingDialog = SystemUtil.createLoadingDialog(
			context, context.getString(R.string.frd_del_loading));
		loadingDialog.show();
		// The entry is read when the request starts, so the callback can pass it to FriendAgent
		// even after it is removed from the list.
		final Friends frd = frdsList.get(groupPosition).get(childPosition);
		new DelFrdProtocol(
			UserConfApp.getUid(context),
			UserConfApp.getPwd(context),
			frd.uid,
			new IProviderCallback<BasePojo>() {

				@Override
				public void onSuccess(BasePojo pojo) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					String reason;
					if (pojo != null) {
						reason = pojo.msg;
						// On code 0 the row is removed at the position captured when the dialog
						// was opened, the list is refreshed, and the friend is removed from
						// FriendAgent as well.
						if (pojo.code == 0) {
							//删除成功
							frdsList.get(groupPosition).remove(childPosition);
							FriendsAdapter.this.notifyDataSetChanged();
							FriendAgent.getInstance().delFrd(frd);
						}
					} else {
						reason = context.getString(R.string.net_request_err);
					}
					Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailed(int code, String msg, Object extra) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					if (code == -6) {
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
					} else {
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
}
