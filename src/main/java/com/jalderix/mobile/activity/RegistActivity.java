/*
 * Both requests report to the inner Callback, and its phone field tells them apart. For the code
 * request phone is null, so any answer only shows the server's message. For registration, code 0
 * stores the phone and password, opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and the message,
 * then finishes. showLoading runs before each send because every callback path dismisses
 * loadingDialog.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.RegCodeProtocol;
import com.jalderix.mobile.protocol.RegSubmitProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;

/**
 * Registration: reg_code sends a verification code to the phone, reg_submit registers the phone
 * with the password and that code. On success the account is stored and the login screen opens
 * afresh with the server's message.
 */
public class RegistActivity extends BaseActivity {
	private EditText etPhone, etPwd, etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setTitle(R.string.act_regist_title, R.drawable.ic_back, 0, this);
		etPhone = findViewById(R.id.et_regist_phone);
		etPwd = findViewById(R.id.et_regist_pwd);
		etCode = findViewById(R.id.et_regist_code);
		// The field is filled in with the stored phone, which the user can still edit.
		etPhone.setText(UserConfApp.getPhone(this));
		findViewById(R.id.bt_regist_code).setOnClickListener(this);
		findViewById(R.id.bt_regist_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_regist_code: {
			String phone = PhoneUtil.getMobileNumber(etPhone.getText().toString());
			if (phone == null) {
				showToast(R.string.login_phone_pro);
				break;
			}
			showLoading(R.string.act_code_sending);
			// The null phone makes a success here show only the server's message.
			new RegCodeProtocol(phone, new Callback(null)).send();
			break;
		}
		case R.id.bt_regist_submit: {
			String phone = PhoneUtil.getMobileNumber(etPhone.getText().toString());
			if (phone == null) {
				showToast(R.string.login_phone_pro);
			} else if (etPwd.length() == 0) {
				showToast(R.string.login_pwd_pro);
			} else if (etPwd.length() < 6) {
				showToast(R.string.login_pwd_pro1);
			} else if (etCode.length() == 0) {
				showToast(R.string.act_code_null);
			} else {
				showLoading(R.string.act_regist_loading);
				// The password is sent exactly as typed, while the code is trimmed.
				new RegSubmitProtocol(phone, etPwd.getText().toString(), etCode.getText().toString().trim(),
						new Callback(phone)).send();
			}
			break;
		}
		default:
			break;
		}
	}

	private void showLoading(int textId) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(textId));
		loadingDialog.show();
	}

	private class Callback implements IProviderCallback<BasePojo> {
		/** The phone being registered; null for the code request. */
		private final String phone;

		Callback(String phone) {
			this.phone = phone;
		}

		@Override
		public void onSuccess(BasePojo pojo) {
			loadingDialog.dismiss();
			if (pojo == null) {
				showToast(R.string.net_request_err);
			} else if (pojo.code == 0 && phone != null) {
				UserConfApp.savePhone(RegistActivity.this, phone);
				// The saved password is the field's text at the moment the answer arrives.
				UserConfApp.savePwd(RegistActivity.this, etPwd.getText().toString());
				Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
				// With CLEAR_TOP, if a LoginActivity is already in the task, the screens above it
				// are closed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("message", TextUtils.isEmpty(pojo.msg) ? getString(R.string.act_regist_done) : pojo.msg);
				startActivity(intent);
				finish();
			} else {
				// A non-zero code, or code 0 for the code request, shows the server's message.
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
	}
}
