/*
 * onCreate reads profileType, sets the title and fills the editor with the given text. The save
 * button trims and checks the text. For a group name it goes to saveGroupName, which on code 0
 * also renames the locally stored group before done; for any other type it goes straight to done.
 * done returns the text to the caller and finishes, so the caller should start this screen for a
 * result and read "profile".
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.SetGNameProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.SystemUtil;

/**
 * Edits the text in "profile" and returns it as "profile" with RESULT_OK. For "profileType" 20 it
 * is the name of the group "gid", which is saved on the server first.
 */
public class ProfileUpdateActivity extends BaseActivity {
	/**
	 * Only profileType 20 selects group-name mode; any other value, including the missing default
	 * 0, edits plain text.
	 */
	private static final int TYPE_GROUP_NAME = 20;

	private EditText etProfile;
	private int profileType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		profileType = getIntent().getIntExtra("profileType", 0);
		setTitle(profileType == TYPE_GROUP_NAME ? R.string.act_profile_group_name : R.string.act_profile_title,
				R.drawable.ic_back, 0, this);
		etProfile = findViewById(R.id.et_profile);
		etProfile.setText(getIntent().getCharSequenceExtra("profile"));
		// The cursor is placed after the prefilled text.
		etProfile.setSelection(etProfile.length());
		findViewById(R.id.bt_profile_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_profile_save:
			// The trimmed value is both checked and returned, so whitespace alone counts as empty.
			final String value = etProfile.getText().toString().trim();
			if (value.length() == 0) {
				showToast(R.string.act_profile_null);
			} else if (profileType == TYPE_GROUP_NAME) {
				saveGroupName(getIntent().getStringExtra("gid"), value);
			} else {
				done(value);
			}
			break;
		default:
			break;
		}
	}

	private void saveGroupName(final String gid, final String name) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.net_request));
		loadingDialog.show();
		new SetGNameProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), gid, name,
				new IProviderCallback<BasePojo>() {
					@Override
					public void onSuccess(BasePojo pojo) {
						loadingDialog.dismiss();
						if (pojo == null) {
							showToast(R.string.net_request_err);
						} else if (pojo.code == 0) {
							// The local group is renamed only if FriendAgent already holds it, so
							// lists show the new name without fetching it again.
							Friends group = FriendAgent.getInstance().getGroup(gid);
							if (group != null) {
								group.nickname = name;
								FriendAgent.getInstance().updateGroup(group);
							}
							showToast(pojo.msg);
							// The result is returned only after the server accepts the name; on a
							// non-zero code or a failure the screen stays open for another try.
							done(name);
						} else {
							showToast(pojo.msg);
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						loadingDialog.dismiss();
						showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
					}

					@Override
					public void onCancel() {
						loadingDialog.dismiss();
					}
				}).send();
	}

	private void done(String value) {
		// The caller receives the trimmed text under the same "profile" key used for the input.
		setResult(RESULT_OK, new Intent().putExtra("profile", value));
		finish();
	}
}
