/*
 * Looks up one user by the search box text and lets the current user add that user as a friend.
 * queryFrd and addFrd each show a loading dialog, send a protocol request with the stored uid and
 * password, and end every callback by dismissing the dialog and showing a toast. A successful
 * query makes the returned pojo the only row. A successful add marks that row as added and hands a
 * Friends entry to FriendAgent. Each row's add button carries its position in its tag, so the one
 * shared click listener knows which entry to add.
 */
package com.jalderix.mobile.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.ContactManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.AddFrdProtocol;
import com.jalderix.mobile.protocol.QueryFrdProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.FrdQueryPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.mobile.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FrdAddActivity extends BaseActivity {

	private EditText etSearch;

	/**
	 * Holds at most one result, because queryFrd clears it before adding. The adapter reads it
	 * directly.
	 */
	private List<FrdQueryPojo> data = new ArrayList<FrdQueryPojo>();

	private FrdAddAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frd_add);
		setTitle(R.string.friends_add, R.drawable.ic_back, 0, this);

		etSearch = findViewById(R.id.et_search_frd);

		ListView lvAdd = findViewById(R.id.lv_frd_add);
		// A transparent selector means tapping a row shows no highlight. Only the add button acts.
		lvAdd.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mAdapter = new FrdAddAdapter();
		lvAdd.setAdapter(mAdapter);
		
		findViewById(R.id.tv_frd_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			onBackPressed();
			break;
		case R.id.tv_frd_search:
			// Empty search text only shows a toast and sends no request.
			if (etSearch.length() == 0) {
				showToast(R.string.search_null);
				return;
			}
			queryFrd();
			break;
		}

	}

	class FrdAddAdapter extends BaseAdapter {
		/**
		 * Avatars are cached on disk and in memory, and ic_default_head is shown for an empty or
		 * failed URI.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ic_default_head)
				.showImageOnFail(R.drawable.ic_default_head)
				.build();

		View.OnClickListener clickLis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getView stores the position as an Integer tag, and this turns it back into an
				// int. Because it is read at click time, it matches the row currently bound to
				// that recycled view.
				int position = Integer.parseInt(String.valueOf(v.getTag()));
				addFrd(position);
			}
		};

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public FrdQueryPojo getItem(int position) {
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
				convertView = RelativeLayout.inflate(parent.getContext(),
						R.layout.item_list_frd_add, null);
				holder = new ViewHolder();

				holder.photoImageView = convertView
						.findViewById(R.id.iv_frd_photo);
				holder.tvPhone = convertView
						.findViewById(R.id.tv_frd_phone);
				holder.nameTextView = convertView
						.findViewById(R.id.tv_frd_name);
				holder.sortName = convertView
						.findViewById(R.id.tv_frd_sortname);
				holder.tvAdd = convertView
						.findViewById(R.id.tv_frd_add);

				// The listener is attached once per inflated row. Later binds only update the tag.
				holder.tvAdd.setOnClickListener(clickLis);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is refreshed on every bind because recycled rows move between positions.
			holder.tvAdd.setTag(position);
			FrdQueryPojo f = getItem(position);

			// With a head URL, the image is loaded and the text badge is cleared. Without one, the
			// image is cleared and a background chosen from ContactManager by position shows the
			// last two characters of the nickname. For example, "abcde" gives "de", and a
			// one-character nickname is shown whole.
			if (!TextUtils.isEmpty(f.head)) {
				ImageLoader.getInstance().displayImage(f.head,
						holder.photoImageView, options);
				holder.sortName.setText("");
				holder.sortName.setBackgroundResource(0);
			} else {
				holder.photoImageView.setImageResource(0);

				holder.sortName.setBackgroundResource(ContactManager
						.getInstance().getDefaultHead(position));
				if(TextUtils.isEmpty(f.nickname)) {
					// This path requires frd_uid to have at least two characters.
					holder.sortName.setText(f.frd_uid.substring(f.frd_uid.length()-2));
				} else {
					holder.sortName.setText(f.nickname.substring(f.nickname.length()<2? 0:f.nickname.length()-2));
				}
			}

			holder.tvPhone.setText(f.frd_uid);
			if (TextUtils.isEmpty(f.nickname)) {
				holder.nameTextView.setVisibility(View.GONE);
			} else {
				holder.nameTextView.setVisibility(View.VISIBLE);
				holder.nameTextView.setText(f.nickname);
			}

			// Values 0, 1 and 2 each disable the button, with labels auth_self, auth_child and
			// auth_added. Any other value enables it with auth_add.
			if (f.isFriend == 0) {
				holder.tvAdd.setEnabled(false);
				holder.tvAdd.setText(R.string.auth_self);
			} else if (f.isFriend == 1) {
				holder.tvAdd.setEnabled(false);
				holder.tvAdd.setText(R.string.auth_child);
			} else if (f.isFriend == 2) {
				holder.tvAdd.setEnabled(false);
				holder.tvAdd.setText(R.string.auth_added);
			} else {
				holder.tvAdd.setEnabled(true);
				holder.tvAdd.setText(R.string.auth_add);
			}
			return convertView;
		}

		private class ViewHolder {
			RoundedImageView photoImageView;
			TextView tvPhone;
			TextView nameTextView;
			TextView sortName;
			TextView tvAdd;
		}
	}

	/**
	 * Sends the add request for the row at position, then updates that row and FriendAgent when
	 * the server answers with code 0.
	 */
	private void addFrd(final int position) {
		loadingDialog = SystemUtil
				.createLoadingDialog(this, getString(R.string.add_frd_loading));
		loadingDialog.show();
		// The entry is captured before sending so the callback can build the Friends object from
		// its imid, frd_uid, nickname and head.
		final FrdQueryPojo fp = data.get(position);
		new AddFrdProtocol(UserConfApp.getUid(this), UserConfApp
				.getPwd(this), fp.frd_uid,
				new IProviderCallback<BasePojo>() {

					@Override
					public void onSuccess(BasePojo pojo) {
						// The dialog is dismissed only if it exists and is still showing. All six
						// callbacks use this same guard.
						if(!(loadingDialog==null||!loadingDialog.isShowing())){
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						String reason;
						// The server's msg is toasted whether or not code is 0. A null pojo falls
						// back to net_request_err.
						if (pojo != null) {
							reason = pojo.msg;
							if (pojo.code == 0) {
								// Setting isFriend to 2 redraws the row with a disabled auth_added
								// button.
								data.get(position).isFriend = 2;
								mAdapter.notifyDataSetChanged();
								Friends frd = new Friends(fp.imid,fp.frd_uid,fp.nickname,fp.head, "#");
								FriendAgent.getInstance().addSearchFrd(frd);
								
							}
						} else {
							reason = getString(R.string.net_request_err);
						}

						showToast(reason);
					}

					@Override
					public void onFailed(int code, String msg, Object extra) {
						if(!(loadingDialog==null||!loadingDialog.isShowing())){
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						// Code -6 shows net_error, and every other failure shows net_request_err.
						if (code == -6) {
							FrdAddActivity.this.showToast(R.string.net_error);
						} else {
							FrdAddActivity.this.showToast(R.string.net_request_err);
						}
					}

					@Override
					public void onCancel() {
						if(!(loadingDialog==null||!loadingDialog.isShowing())){
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						FrdAddActivity.this
								.showToast(getString(R.string.net_request_cancel));
					}
				}).send();
	}

	/**
	 * Sends the search box text as it stands and, on code 0, replaces the list with the returned
	 * pojo.
	 */
	private void queryFrd() {
		loadingDialog = SystemUtil.createLoadingDialog(this,
				getString(R.string.search_frd_loading));
		loadingDialog.show();

		new QueryFrdProtocol(UserConfApp.getUid(this),
				UserConfApp.getPwd(this), etSearch.getText()
						.toString(),
				new IProviderCallback<FrdQueryPojo>() {

					@Override
					public void onSuccess(FrdQueryPojo pojo) {
						if(!(loadingDialog==null||!loadingDialog.isShowing())){
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						String reason;
						if (pojo != null) {
							reason = pojo.msg;
							// Only a code 0 response clears the list and adds the pojo itself as
							// the single row. Other codes keep the old rows and just toast msg.
							if (pojo.code == 0) {
								data.clear();
								data.add(pojo);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							reason = getString(R.string.net_request_err);
						}

						showToast(reason);
					}

					@Override
					public void onFailed(int code, String msg, Object extra) {
						if(!(loadingDialog==null||!loadingDialog.isShowing())){
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						if (code == -6) {
							FrdAddActivity.this.showToast(R.string.net_error);
						} else {
							FrdAddActivity.this.showToast(R.string.net_request_err);
						}
					}

					@Override
					public void onCancel() {
						if(!(loadingDialog==null||!loadingDialog.isShowing())){
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						FrdAddActivity.this
								.showToast(getString(R.string.net_request_cancel));
					}
				}).send();
	}
}
