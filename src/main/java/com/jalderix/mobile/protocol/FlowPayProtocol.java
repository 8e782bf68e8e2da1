/*
 * POSTs a flow-pay order to the path from HttpURLManager. The order holds the user, the MD5 of the
 * password, the goods id, the account and the pay type. It hands the callback the reply parsed as
 * an OrderPojo.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.PayPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class FlowPayProtocol extends BasePostEntityProvider<FlowPayProtocol.OrderPojo> {
	private Map<String, String> mParams = getBaseParams();

	public FlowPayProtocol(String uid, String pwd, String goodsid, String account, String paytype,
			IProviderCallback<OrderPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("goodsid", goodsid);
		mParams.put("account", account);
		mParams.put("paytype", paytype);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FLOW_PAY);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			// Gson fills both the inherited PayPojo fields and notify_url from one JSON object.
			// Fields missing from the reply stay null.
			OrderPojo pojo = new Gson().fromJson(resp, OrderPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure reports success with a null order, so callers have to check for null
			// before using it.
			setResult(null);
		}
	}

	/**
	 * The order's payment parameters and the address that the payment service notifies.
	 */
	public static class OrderPojo extends PayPojo {
		/**
		 * Gson reads this from the reply's "notify_url" key, so the field name must match the
		 * JSON.
		 */
		public String notify_url;
	}
}
