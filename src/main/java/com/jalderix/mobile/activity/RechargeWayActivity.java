/*
 * onCreate copies the order's extras into fields and shows them. The pay button calls pay, which
 * opens a loading dialog and sends flow_pay. On code 0 the returned order, the detail, the price
 * and the order's notify_url go to AlipayEngine together with payHandler. The handler receives the
 * payment's result text as msg.obj on the main thread and shows it both in tvResult and as a
 * toast.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.pay.a.AlipayEngine;
import com.jalderix.mobile.R;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.FlowPayProtocol;
import com.jalderix.mobile.util.SystemUtil;

import java.util.Locale;

/**
 * Shows a top-up order ("goodsid", "money" in yuan, "detail", "paytype", "account" the number to
 * top up) and pays it: flow_pay makes the order on the server, AlipayEngine pays it, and the
 * payment's result is shown.
 */
public class RechargeWayActivity extends BaseActivity {
	private String goodsid, detail, paytype, account, price;
	private TextView tvResult;

	/**
	 * Bound to the main looper, so a result posted from any thread still updates views safely;
	 * msg.obj must be a String.
	 */
	private final Handler payHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			tvResult.setText((String) msg.obj);
			showToast((String) msg.obj);
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_way);
		setTitle(R.string.act_recharge_title, R.drawable.ic_back, 0, this);
		goodsid = getIntent().getStringExtra("goodsid");
		detail = getIntent().getStringExtra("detail");
		paytype = getIntent().getStringExtra("paytype");
		account = getIntent().getStringExtra("account");
		// Formatted with two decimals in Locale.US, so the separator is always a dot: 30 gives
		// "30.00", and a missing amount gives "0.00".
		price = String.format(Locale.US, "%.2f", getIntent().getDoubleExtra("money", 0));
		((TextView) findViewById(R.id.tv_recharge_detail)).setText(getString(R.string.act_recharge_detail, detail));
		((TextView) findViewById(R.id.tv_recharge_money)).setText(getString(R.string.act_recharge_money, price));
		((TextView) findViewById(R.id.tv_recharge_account)).setText(getString(R.string.act_recharge_account, account));
		tvResult = findViewById(R.id.tv_recharge_result);
		findViewById(R.id.bt_recharge_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_recharge_pay:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.act_recharge_ordering));
		loadingDialog.show();
		new FlowPayProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), goodsid, account, paytype,
				new IProviderCallback<FlowPayProtocol.OrderPojo>() {
					@Override
					public void onSuccess(FlowPayProtocol.OrderPojo order) {
						// The dialog is dismissed before the answer is checked, so it closes on
						// every outcome.
						loadingDialog.dismiss();
						if (order == null) {
							showToast(R.string.net_request_err);
						} else if (order.code != 0) {
							showToast(order.msg);
						} else {
							// The order is paid only when its code is 0; detail is passed as both
							// description arguments, and price is the formatted string, not the
							// raw number.
							AlipayEngine.pay(RechargeWayActivity.this, order, detail, detail, price,
									order.notify_url, payHandler);
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						loadingDialog.dismiss();
						// -6 picks net_error; any other failure code shows net_request_err.
						showToast(code == -6 ? R.string.net_error : R.string.net_request_err);
					}

					@Override
					public void onCancel() {
						loadingDialog.dismiss();
					}
				}).send();
	}
}
