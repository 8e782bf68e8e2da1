/*
 * Login request that sends the phone number as uid together with the MD5 hex of the password. It
 * passes the parsed LoginPojo to setResult, or null when Gson cannot parse the reply.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.LoginPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class LoginProtocol extends BasePostEntityProvider<LoginPojo> {
	private Map<String, String> mParams = getBaseParams();

	public LoginProtocol(String phone, String pwd, IProviderCallback<LoginPojo> callback) {
		super(callback);
		// The phone number travels under the "uid" key, and there is no separate phone field.
		mParams.put("uid", phone);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_USER_LOGIN);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			setResult(new Gson().fromJson(resp, LoginPojo.class));
		} catch (Exception e) {
			e.printStackTrace();
			setResult(null);
		}
	}
}
