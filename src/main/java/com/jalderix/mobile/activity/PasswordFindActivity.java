/*
 * Both buttons are handled in onClick. Each first checks the phone through
 * PhoneUtil.getMobileNumber, then calls showLoading and sends a protocol whose callback dismisses
 * the dialog. showLoading must run before every send, because every callback and failed call
 * loadingDialog.dismiss(). When the reset returns a non-empty account list, FindResultActivity
 * opens and this screen finishes.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.network.http.IProviderCallback;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.ResetCodeProtocol;
import com.jalderix.mobile.protocol.ResetSubmitProtocol;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;

/**
 * Finding the password: reset_code sends a verification code to the phone, reset_submit with that
 * code answers the phone's accounts, which FindResultActivity shows.
 */
public class PasswordFindActivity extends BaseActivity {
	private EditText etPhone, etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		setTitle(R.string.act_find_title, R.drawable.ic_back, 0, this);
		etPhone = findViewById(R.id.et_find_phone);
		etCode = findViewById(R.id.et_find_code);
		// The field is filled in with the stored phone, which the user can still edit.
		etPhone.setText(UserConfApp.getPhone(this));
		findViewById(R.id.bt_find_code).setOnClickListener(this);
		findViewById(R.id.bt_find_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_find_code: {
			// A null result means the text was not accepted as a mobile number, and nothing is
			// sent.
			String phone = PhoneUtil.getMobileNumber(etPhone.getText().toString());
			if (phone == null) {
				showToast(R.string.login_phone_pro);
				break;
			}
			showLoading(R.string.act_code_sending);
			new ResetCodeProtocol(phone, new IProviderCallback<BasePojo>() {
				@Override
				public void onSuccess(BasePojo pojo) {
					loadingDialog.dismiss();
					// The server's message is shown whatever its code; an empty message shows no
					// toast.
					showToast(pojo == null ? getString(R.string.net_request_err) : pojo.msg);
				}

				@Override
				public void onFailed(int code, String msg, Object obj) {
					failed(code);
				}

				@Override
				public void onCancel() {
					loadingDialog.dismiss();
				}
			}).send();
			break;
		}
		case R.id.bt_find_submit: {
			String phone = PhoneUtil.getMobileNumber(etPhone.getText().toString());
			if (phone == null) {
				showToast(R.string.login_phone_pro);
				break;
			}
			// Only emptiness is checked here; the code is trimmed when it is sent.
			if (etCode.length() == 0) {
				showToast(R.string.act_code_null);
				break;
			}
			showLoading(R.string.act_find_loading);
			new ResetSubmitProtocol(phone, etCode.getText().toString().trim(),
					new IProviderCallback<ResetSubmitProtocol.FindPojo>() {
						@Override
						public void onSuccess(ResetSubmitProtocol.FindPojo pojo) {
							loadingDialog.dismiss();
							if (pojo == null) {
								showToast(R.string.net_request_err);
							} else if (pojo.code == 0 && pojo.data != null && pojo.data.size() > 0) {
								Intent intent = new Intent(PasswordFindActivity.this, FindResultActivity.class);
								intent.putExtra("data", pojo.data);
								gotoActivity(intent);
								// Finishing takes this screen off the back stack, so going back
								// from the results skips it.
								finish();
							} else {
								showToast(pojo.msg);
							}
						}

						@Override
						public void onFailed(int code, String msg, Object obj) {
							failed(code);
						}

						@Override
						public void onCancel() {
							loadingDialog.dismiss();
						}
					}).send();
			break;
		}
		default:
			break;
		}
	}

	private void showLoading(int textId) {
		// Each call creates a new dialog and replaces the field; BaseActivity.onDestroy dismisses
		// whichever one is still showing.
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(textId));
		loadingDialog.show();
	}

	private void failed(int code) {
		loadingDialog.dismiss();
		// -6 picks net_error; any other failure code shows net_request_err.
		showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
	}
}
