/*
 * Request for the reset-code path that sends the phone number along with the base parameters. It
 * passes the parsed BasePojo to setResult, or null when the reply cannot be parsed.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;

import java.util.Map;

public class ResetCodeProtocol extends BasePostEntityProvider<BasePojo> {
	private Map<String, String> mParams = getBaseParams();

	public ResetCodeProtocol(String phone, IProviderCallback<BasePojo> callback) {
		super(callback);
		// This is the only parameter the request adds: no password or code is sent, unlike the
		// submit requests.
		mParams.put("phone", phone);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_RESET_CODE);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			BasePojo pojo = new Gson().fromJson(resp, BasePojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(null);
		}
	}
}
