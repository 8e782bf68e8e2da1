/*
 * Reset submit request that sends the phone number and the received code. The reply is parsed into
 * FindPojo, whose data lists the accounts as UserInfo entries, and setResult gets that object, or
 * null on a parse failure.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.BasePojo;
import com.jalderix.mobile.protocol.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public class ResetSubmitProtocol extends BasePostEntityProvider<ResetSubmitProtocol.FindPojo> {
	private Map<String, String> mParams = getBaseParams();

	public ResetSubmitProtocol(String phone, String code, IProviderCallback<FindPojo> callback) {
		super(callback);
		mParams.put("phone", phone);
		mParams.put("code", code);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_RESET_SUBMIT);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			// Gson fills the nested static class directly, taking code and msg from BasePojo and
			// data from the "data" array. A reply without that array leaves data null.
			FindPojo pojo = new Gson().fromJson(resp, FindPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(null);
		}
	}

	/**
	 * The accounts of the phone, their uid and pwd RC4-encrypted with SystemConfApp.getPwdKey().
	 */
	public static class FindPojo extends BasePojo {
		public ArrayList<UserInfo> data;
	}
}
