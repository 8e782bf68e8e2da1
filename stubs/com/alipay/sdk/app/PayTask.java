/*
 * Stand-in for the payment SDK's pay task, a payment service that can't be had here. It takes
 * no money: every payment answers unpaid (user cancelled, 6001) unless a test sets another answer
 * with setAnswer. It keeps the last order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static volatile String sAnswer = UNPAID;

	/** The signed order of the last pay call. */
	public static volatile String lastOrder;

	public PayTask(Activity activity) {
	}

	/** For tests only: the raw answer of the following payments. */
	public static void setAnswer(String rawResult) {
		sAnswer = rawResult;
	}

	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		return sAnswer;
	}

	/** No payment account on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
