/*
 * onCreate picks the number and the name to show, then dial sends the call request straight away.
 * The request's callback writes the call state into tvStatus and clears the dialing flag when the
 * server rejects the call or the request fails or is cancelled. onDestroy reads that flag to
 * decide whether to send a hangup. The hang-up button only finishes the screen, so every hangup
 * goes through onDestroy.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.protocol.DialProtocol;
import com.jalderix.mobile.protocol.HangupProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.PhoneUtil;

/**
 * Calls "conatct" (a ContactInfo, its displayPhone or else its first number) or "phone" through the
 * server's dial path and shows who is called and how the call stands. Leaving the screen hangs up
 * a call the server has taken.
 */
public class CallWaitActivity extends BaseActivity {
	private String number;
	/**
	 * True from the dial request until it is rejected, fails or is cancelled; while it is true,
	 * leaving the screen sends a hangup.
	 */
	private boolean dialing;
	private TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_wait);
		String name;
		ContactInfo contact = (ContactInfo) getIntent().getSerializableExtra("conatct");
		if (contact != null) {
			// displayPhone is used when it is set, and also when phones is empty; otherwise the
			// first entry of phones is used.
			number = !TextUtils.isEmpty(contact.displayPhone) || contact.phones.isEmpty()
					? contact.displayPhone : contact.phones.get(0);
			name = contact.displayName;
		} else {
			number = getIntent().getStringExtra("phone");
			// Without a contact, the number is also looked up as a friend uid so that the friend's
			// nickname can be shown.
			Friends frd = FriendAgent.getInstance().getFriendByUid(number);
			name = frd != null ? frd.nickname : null;
		}
		// The filtered number is both displayed and sent; with no name, the name line shows the
		// number too.
		number = PhoneUtil.filterNumber(number);
		((TextView) findViewById(R.id.tv_call_name)).setText(TextUtils.isEmpty(name) ? number : name);
		((TextView) findViewById(R.id.tv_call_phone)).setText(number);
		tvStatus = findViewById(R.id.tv_call_status);
		findViewById(R.id.bt_call_hangup).setOnClickListener(this);
		dial();
	}

	private void dial() {
		tvStatus.setText(R.string.act_call_dialing);
		dialing = true;
		new DialProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), number,
				new IProviderCallback<BasePojo>() {
					@Override
					public void onSuccess(BasePojo pojo) {
						if (pojo != null && pojo.code == 0) {
							// Code 0 means the server took the call, so dialing stays true and its
							// message, or act_call_wait, is shown.
							tvStatus.setText(TextUtils.isEmpty(pojo.msg) ? getString(R.string.act_call_wait) : pojo.msg);
						} else {
							dialing = false;
							tvStatus.setText(pojo == null || TextUtils.isEmpty(pojo.msg)
									? getString(R.string.net_request_err) : pojo.msg);
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						dialing = false;
						// -6 picks net_error; any other failure code shows net_request_err.
						tvStatus.setText(code == -6 ? R.string.net_error : R.string.net_request_err);
					}

					@Override
					public void onCancel() {
						dialing = false;
					}
				}).send();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (dialing) {
			// The flag is cleared before the hangup is sent; the null callback means its answer is
			// ignored.
			dialing = false;
			new HangupProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), number, null).send();
		}
		super.onDestroy();
	}
}
