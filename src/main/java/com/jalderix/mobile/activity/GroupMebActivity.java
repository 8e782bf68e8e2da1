/*
 * Lists the members of a group passed as a serializable "group" extra, reading them from
 * FriendAgent into a GroupMebAdapter, with an alphabetical ruler that jumps through the list. A
 * tap opens FriendActivity for the member, first marking in reply_flag whether they are already a
 * friend. Only when the current user's uid equals the group's uid is long press enabled, letting
 * that user remove a member through GroupKickProtocol, after which FriendAgent, the local list and
 * the adapter are updated in that order.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.adapter.GroupMebAdapter;
import com.quabevia.im.data.Friends;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.GroupKickProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.AlphaView;
import com.jalderix.mobile.view.CustomDialog;

import java.util.List;

public class GroupMebActivity extends BaseActivity {
	
	private ListView lvGroupMebs;
	//索引字母
	private TextView tvLetter;
	private AlphaView alphaView;
	private List<Friends> data;
	private GroupMebAdapter mAdapter;

	/**
	 * Set once in onCreate from the intent; its uid decides owner rights and its imid names the
	 * group in the kick request.
	 */
	private Friends group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			showToast("intent is null");
			finish();
		} else {
			try {
				// A failed cast shows a toast and ends the activity before any view is set up.
				group = (Friends) intent.getSerializableExtra("group");
			} catch (Exception e) {
				e.printStackTrace();
				showToast("group is null");
				finish();
				return;
			}
			
			setContentView(R.layout.activity_group_meb);
			setTitle(R.string.group_title, R.drawable.ic_back, 0, this);
			
			tvLetter = findViewById(R.id.tv_alpha);
			alphaView = findViewById(R.id.alpha);
			alphaView.setOnRulerChangedListener(rulerLis);

			lvGroupMebs = findViewById(R.id.lv_group_meb);
			lvGroupMebs.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// only the group owner may remove members
			if (TextUtils.equals(group.uid, UserConfApp.getUid(this))) {
				lvGroupMebs.setOnItemLongClickListener(itemLongClicklis);
			}
			lvGroupMebs.setOnItemClickListener(itemClickLis);
			mAdapter = new GroupMebAdapter();
			lvGroupMebs.setAdapter(mAdapter);
			
			data = FriendAgent.getInstance().getGroupMebs(group);
			mAdapter.onDataChanged(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				onBackPressed();
				break;
		}
	}

	AdapterView.OnItemLongClickListener itemLongClicklis = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The first row is never offered for removal, but the press is still consumed by
			// returning true.
			if (position != 0) {
				CustomDialog dialog = new CustomDialog(GroupMebActivity.this);
				dialog.setJustTitle(getString(R.string.group_del, data.get(position).nickname));
				dialog.setCancelButton(R.string.com_cancel);
				dialog.setOtherButtons(new int[] { R.string.com_ok });
				dialog.setListener(new CustomDialog.ActionListener() {
					public void onClick(CustomDialog dialog, int btnIdx) {
						switch (btnIdx) {
						case 0:
							break;
						case 1:
							delGroupMeb(position);
							break;
						}
					}
				});
				dialog.show();
			}
			return true;
		}
	};

	AdapterView.OnItemClickListener itemClickLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Friends frd = data.get(position);
			Intent intent = new Intent(GroupMebActivity.this, FriendActivity.class);
			// 标记是否好友
			frd.reply_flag = String.valueOf(FriendAgent.getInstance().isFriend(frd.uid));
			intent.putExtra("friends", frd);
			startActivity(intent);
		}
	};

	AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener() {
		@Override
		public void onTextChanged(char letter) {
			AndroidUtil.closeKeyBoard(GroupMebActivity.this);
			if (mAdapter != null) {
				String key = letter + "";
				// No header view is added to this list, so the adapter index is used directly in
				// setSelection.
				int position = mAdapter.getAlphaIndexed(key);
				// -10: no member under this letter
				if (position != -10) {
					tvLetter.setText(key);
					tvLetter.setVisibility(View.VISIBLE);
					lvGroupMebs.setSelection(position);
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
	 * The position is fixed when the dialog button is pressed; the member is read at that index
	 * now, and the same index is removed from data on success.
	 */
	private void delGroupMeb(final int position) {
		final Friends f = data.get(position);
		// Assigns the activity's loadingDialog field; each callback closes it before showing any
		// result.
		loadingDialog = SystemUtil.createLoadingDialog(GroupMebActivity.this, getString(R.string.group_kick_loading));
		loadingDialog.show();
		new GroupKickProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), group.imid, f.uid, new IProviderCallback<BasePojo>() {
			@Override
			public void onSuccess(BasePojo pojo) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				String msg = null;
				if (pojo != null) {
					msg = pojo.msg;
					// On code 0 FriendAgent drops the member first, then the local list and
					// adapter follow; any other code only shows the server's msg.
					if (pojo.code==0) {
						FriendAgent.getInstance().delGroupMeb(group, f);
						data.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				}
				showToast(msg);
			}
			
			@Override
			public void onFailed(int code, String msg, Object extra) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				// Code -6 shows net_error, any other failure code shows the general request error.
				if(code == -6){
					showToast(R.string.net_error);
				}else{
					showToast(R.string.net_request_err);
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
