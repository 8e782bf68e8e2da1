/*
 * Login screen that fills in a saved or device phone number and the saved password. A TextWatcher
 * keeps the phone field formatted with spaces while `phone` holds the bare digits. The login
 * button checks the number and the password length, then sends LoginProtocol with a loading
 * dialog. A "y" vcode saves the account and goes to registration. Any other successful response
 * resets the IM session, stores account, SIP and IM id state, refreshes friends and opens the main
 * tabs. A "kickoff" or "message" extra shows a notice above the form.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.PushManager;
import com.jalderix.mobile.app.SipManager;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.db.FieldFriends;
import com.jalderix.mobile.protocol.LoginProtocol;
import com.jalderix.mobile.protocol.pojo.LoginPojo;
import com.jalderix.mobile.util.PhoneUtil;
import com.jalderix.mobile.util.SystemUtil;

public class LoginActivity extends BaseActivity {

	private EditText phoneEditText, pwdEditText;

	private String phone;

	/**
	 * Starts as a value no real input equals, so the watcher reformats the first text it sees.
	 */
	private String shownPhone = "non";
	
	public boolean isSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so it is already set while the base class's onCreate runs.
		isSwitch=getIntent().getBooleanExtra("isSwitch", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneEditText = findViewById(R.id.et_login_phone);
		pwdEditText = findViewById(R.id.et_login_pwd);
		//设置输入监听
		phoneEditText.addTextChangedListener(new MyWatcher(R.id.et_login_phone));
		// Falls back to the device's own number when no account phone is saved.
		phone = UserConfApp.getPhone(this);
		//如果手机号为空
		if (TextUtils.isEmpty(phone))
			phone = PhoneUtil.getDevicePhone();
		//分段显示手机号码
		phoneEditText.setText(PhoneUtil.phoneSubsection(phone));
		// Setting the text runs MyWatcher, which also fills `phone` with the digits only.
		phoneEditText.setSelection(phoneEditText.length());
		pwdEditText.setText(UserConfApp.getPwd(this));
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		findViewById(R.id.tv_reg).setOnClickListener(this);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_find).setOnClickListener(this);
		findViewById(R.id.tv_show_pwd).setOnClickListener(this);
		Intent i = getIntent();
		if (i != null) {
			if(i.hasExtra("kickoff")){
				findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
			}else if(i.hasExtra("message")){
				TextView tvMsg = findViewById(R.id.tv_message);
				tvMsg.setVisibility(View.VISIBLE);
				tvMsg.setText(i.getStringExtra("message"));
			}
		}
		
	}

	/**
	 * 分段监听手机号码输入状态变化
	 * 
	 */
	class MyWatcher implements TextWatcher {
		private int viewId;

		public MyWatcher(int id) {
			viewId = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.et_login_phone: {
				// setText inside afterTextChanged fires this method again. On that second pass the
				// text equals shownPhone, so no further setText happens and the loop stops.
				if (!shownPhone.equals(s.toString())) {
					//去掉空格以后重新赋值
					shownPhone = PhoneUtil.phoneSubsection(s.toString().replaceAll(
							" ", ""));
					phoneEditText.setText(shownPhone);
				}
				//让光标一直跟在最后面
				phoneEditText.setSelection(shownPhone.length());
				//去掉空格
				phone = shownPhone.replaceAll(" ", "");
				break;
			} 
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left://返回
			finish();
			break;
		case R.id.tv_show_pwd:
			// Selected means the password is shown as plain text; the next tap masks it again.
			v.setSelected(!v.isSelected());
			if(v.isSelected()){
				pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.tv_find://找密码
			gotoActivity(PasswordFindActivity.class);
			break;
		case R.id.bt_login://登陆服务器
			// Validation stops at the first problem: phone first, then an empty password, then one
			// shorter than 6, e.g. "abc12" shows login_pwd_pro1.
			if (PhoneUtil.getMobileNumber(phone) == null) {
				showToast(R.string.login_phone_pro);
				phoneEditText.requestFocus();
				break;
			}
			if (pwdEditText.length() == 0) {
				showToast(R.string.login_pwd_pro);
				pwdEditText.requestFocus();
				break;
			}
			
			if (pwdEditText.length() < 6) {//密码至少6位
				showToast(R.string.login_pwd_pro1);
				pwdEditText.requestFocus();
				break;
			}
			

			loadingDialog = SystemUtil.createLoadingDialog(LoginActivity.this,getString(R.string.logining));
			loadingDialog.show();

			UEManager.onHttpEvent("login8");
			new LoginProtocol(phone, pwdEditText.getText().toString(),// 登陆协议
					new IProviderCallback<LoginPojo>() {

						@Override
						public void onCancel() {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							UEManager.onEventEnd("login8", "cancel");
						}

						@Override
						public void onFailed(int errorcode, String msg, Object obj) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							// Error -6 always shows the network message even if the server sent
							// text; otherwise the server message wins over the generic one.
							if(errorcode==-6){
							showToast(R.string.net_error);
							}else if (!TextUtils.isEmpty(msg)) {
								showToast(msg);
							} else {
								showToast(R.string.login_err);
							}
							UEManager.onEventEnd("login8", "fail");
						}

						@Override
						public void onSuccess(LoginPojo pojo) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							try {
								if (pojo != null) {
									// Code 0 is success; any other code only shows the server's
									// message.
									if (pojo.code == 0) {
										// 判断是否需要注册
										String isRegist = TextUtils.isEmpty(pojo.vcode) ? "" : pojo.vcode;
										// 若需要注册则跳转到注册界面
										if ("y".equals(isRegist)) {
											// 存储账号信息
											UserConfApp.saveAccount(
													LoginActivity.this, phone,
													phone,
													pwdEditText.getText()
															.toString());
											SystemUtil.acquireWifiLock();
											gotoActivity(RegistActivity.class);
										} else {
											PushManager.getInstance().startUM(LoginActivity.this);
											//重新登录
											UMIMAgent.getInstance().loginOut();
											// 存储账号信息
											UserConfApp.saveAccount(
													LoginActivity.this, phone,
													phone,
													pwdEditText.getText()
															.toString());
											// 设置账号有效位
											UserConfApp.setAccountValid(LoginActivity.this, true);
											//添加sip账号
											SipManager.addSipAccount(AppConfigure.getAppContext());
											SystemUtil.acquireWifiLock();
											//保存im号
											UserConfApp.setImid(LoginActivity.this, pojo.imid);
											//标记重新登陆
											UMIMAgent.getInstance().setNeedLogin();
											// 更新好友列表
											FriendAgent.getInstance().update(FieldFriends.TYPE_FRIENDALL);
											
											gotoActivity(MainTabActivity.class);
											finish();
											
											// Runs after finish(), which only schedules closing,
											// so these static resets still take effect.
											OtherConfApp.moneyPojo=null;
											OtherConfApp.switchLogin = true;
											//重置刷新时间
											OtherConfApp.refreshTime=0;
										}
										// Shown in both branches, after navigation has started.
										showToast(pojo.msg);
									} else {
										showToast(pojo.msg);
									}
									UEManager.onEventEnd("login8", pojo.code);
								} else {
									showToast(getString(R.string.login_err));
									UEManager.onEventEnd("login8", "null");
								}
							} catch (Exception e) {
								showToast(getString(R.string.login_exception));
							}
						}

					}).send();
			break;
		case R.id.tv_reg://点击快速注册
			gotoActivity(RegistActivity.class);
			break;
		default:
			break;
		}
	}

}
