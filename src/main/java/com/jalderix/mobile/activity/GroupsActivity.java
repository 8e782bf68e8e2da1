/*
 * Lists the user's groups and opens the group chat for a tapped row. The list is read from
 * FriendAgent at creation and read again whenever a GroupEvent arrives through NotificationCenter,
 * which the activity subscribes to in onCreate and leaves in onDestroy. A group with a picture
 * shows that picture. A group without one shows a grid of up to nine member heads, which is built
 * once per group id and cached in the adapter.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.quabevia.im.data.Friends;
import com.quabevia.im.data.GroupEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsActivity extends BaseActivity implements Subscriber<GroupEvent> {

	private ListView lvGroups;
	private GroupsAdapter mAdapter;
	private List<Friends> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.defaultCenter().subscribe(GroupEvent.class, this);
		
		setContentView(R.layout.activity_groups);
		setTitle(R.string.frd_group, R.drawable.ic_back, 0, this);
		
		// Shared by the click listener and the adapter; onEvent replaces it with a fresh list.
		data = FriendAgent.getInstance().getGroup();
		
		lvGroups = findViewById(R.id.lv_group);
		// A fully transparent selector, so pressed rows show no highlight.
		lvGroups.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Friends frd = data.get(position);
					YWIMKit imKit = UMIMAgent.getInstance().getIMKit();
					
					// The group's imid is parsed as a long; a non-numeric id throws, the exception
					// is caught and logged, and nothing opens.
					Intent intent = imKit.getTribeChattingActivityIntent(Long.parseLong(frd.imid));
					intent.putExtra(YWAccountType.class.getSimpleName(), 2);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mAdapter = new GroupsAdapter();
		lvGroups.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View view) {
		// Every click routed here closes the screen; this activity is passed as the listener to
		// setTitle.
		finish();
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.defaultCenter().unsubscribe(GroupEvent.class, this);
		super.onDestroy();
	}

	@Override
	public void onEvent(GroupEvent event) {
		NLog.d(getClass().getSimpleName(), "onEvent %s", event);
		data = FriendAgent.getInstance().getGroup();
		// Cached grids in headsView are kept, so a group that was already drawn keeps its earlier
		// grid after the refresh.
		mAdapter.notifyDataSetChanged();
	}
	
	class GroupsAdapter extends BaseAdapter {

		/**
		 * Grid views keyed by group imid, reused on later getView calls instead of being rebuilt.
		 */
		private Map<String, View> headsView;
		/**
		 * optionsGroup is for the group's own picture; optionsGH is for the member heads inside a
		 * grid.
		 */
		private DisplayImageOptions optionsGroup, optionsGH;
		
		public GroupsAdapter() {
			headsView = new HashMap<String, View>();
			optionsGroup = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.cacheInMemory(true).showImageOnLoading(R.drawable.aliwx_head_default)
					.showImageForEmptyUri(R.drawable.aliwx_tribe_head_default)
					.showImageOnFail(R.drawable.aliwx_tribe_head_default).build();

			optionsGH = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.cacheInMemory(true).showImageOnLoading(R.drawable.transparent)
					.showImageForEmptyUri(R.drawable.aliwx_head_default)
					.showImageOnFail(R.drawable.aliwx_head_default).build();
		}
		
		@Override
		public int getCount() {
			// A null list shows as an empty list instead of failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Friends getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = RelativeLayout.inflate(GroupsActivity.this, R.layout.item_list_group, null);
				holder = new ViewHolder();
				holder.photoImageView = convertView.findViewById(R.id.iv_group_photo);
				holder.nameTextView = convertView.findViewById(R.id.tv_group_name);
				holder.vGroupHead = convertView.findViewById(R.id.fl_group_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Friends f = getItem(position);
			// Without a group picture, the row hides the single image and shows the member-head
			// grid in its place.
			if (TextUtils.isEmpty(f.head)) {
				holder.photoImageView.setVisibility(View.INVISIBLE);
				holder.vGroupHead.setVisibility(View.VISIBLE);
				initGroupHead(holder.vGroupHead, f, optionsGH);
			} else {
				holder.photoImageView.setVisibility(View.VISIBLE);
				holder.vGroupHead.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(f.head, holder.photoImageView, optionsGroup);
			}
			
			holder.nameTextView.setText(f.nickname);
			
			return convertView;
		}
		
		private class ViewHolder {
			RoundedImageView photoImageView;
			TextView nameTextView;
			FrameLayout vGroupHead;
		}

		private void initGroupHead(FrameLayout vGroupHead, Friends frd,
				DisplayImageOptions options) {
			// Clears whatever grid a recycled row was showing before one for this group is
			// attached.
			vGroupHead.removeAllViews();
			
			if (headsView.containsKey(frd.imid)) {
				try {
					View v = headsView.get(frd.imid);
					vGroupHead.removeView(v);
					// If the cached grid still has another parent, addView throws. The catch then
					// falls through and a new grid is built and cached in its place.
					vGroupHead.addView(v);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			int index = 0;
			// Joins up to nine non-empty member head URLs with a leading comma each and drops the
			// first comma. For example, heads a and b give ",a,b", which becomes "a,b". A group
			// with no member heads gets "".
			if (frd.groupHeads == null) {
				Friends group = FriendAgent.getInstance().getGroup(frd.imid);
				if (group == null) {
					return;
				}
				
				List<Friends> data = FriendAgent.getInstance().getGroupMebs(group);
				if (data == null) {
					return;
				}
				
				String head;
				StringBuilder sb = new StringBuilder();
				for (Friends f : data) {
					head = f.head;
					if (!TextUtils.isEmpty(head) && index < 9) {
						sb.append(",").append(head);
						index++;
					}
				}
				
				if (index > 0) {
					group.groupHeads = sb.substring(1);
				} else {
					group.groupHeads = "";
				}
			}
			
			// An empty groupHeads splits into a single empty element, which selects the one-cell
			// layout and a default picture.
			String[] heads = frd.groupHeads.split(",");
			
			int resId = R.layout.item_group_head_1;
			// The number of heads picks a layout with that many cells, from 2 to 9; any other
			// count keeps the one-cell layout.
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
			default:
				break;
			}
			
			RelativeLayout contentView = (RelativeLayout) RelativeLayout.inflate(vGroupHead.getContext(), resId, null);
			int count = contentView.getChildCount();
			
			RoundedImageView iv;
			String head;
			// Fills each cell of the chosen layout with the head at the same position, in order.
			for (int i = 0; i < count; i++) {
				iv = (RoundedImageView) contentView.getChildAt(i);
				head = heads[i];
				
				if (TextUtils.isEmpty(head)) {
					if (index < 2) {
						// one of four consecutive default drawables, picked by group id; a
						// non-numeric id gets the first
						int pos = 0;
						try {
							// For example, imid 1234567 gives 1234567 % 4 = 3, so the fourth
							// drawable is used.
							pos = (int) (Long.parseLong(frd.imid) % 4);
						} catch (NumberFormatException e) {
						}
						iv.setImageResource(R.drawable.aliwx_default_group_avatar_f0 + pos);
					} else {
						// In a multi-cell grid, an empty entry gets the plain member default
						// instead of a group picture.
						iv.setImageResource(R.drawable.aliwx_head_default);
					}
				} else {
					ImageLoader.getInstance().displayImage(head, iv, options);
				}
			}
			
			// Cached before it is attached, so later getView calls for this group reuse the grid
			// without reading the member list again.
			headsView.put(frd.imid, contentView);
			vGroupHead.addView(contentView);
		}
	}
}
