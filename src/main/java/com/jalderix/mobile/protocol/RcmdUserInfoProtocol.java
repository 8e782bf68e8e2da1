/*
 * Fetches the user's statistics with uid and the MD5 password. On a reply with code 0, it caches
 * the raw JSON and the parsed RcmdUserPojo in OtherConfApp, delivers the result, and publishes a
 * refresh event through NotificationCenter.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.RcmdRefreshEvent;
import com.jalderix.mobile.protocol.pojo.RcmdUserPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class RcmdUserInfoProtocol extends BasePostEntityProvider<RcmdUserPojo> {
	private Map<String, String> mParams = getBaseParams();

	public RcmdUserInfoProtocol(String uid, String pwd, IProviderCallback<RcmdUserPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_GET_USER);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			// refreshTime is stamped before parsing, so it advances even when the reply fails to
			// parse or carries a non-zero code.
			OtherConfApp.refreshTime = System.currentTimeMillis();
			RcmdUserPojo rcmdPojo = new Gson().fromJson(resp, RcmdUserPojo.class);
			// Only code 0 updates state. The raw JSON is saved through saveRcmdInfo,
			// OtherConfApp.rcmdPojo is replaced, and then a RcmdRefreshEvent with eventCode 201 is
			// published after setResult. Any other code calls neither setResult nor publish.
			if (rcmdPojo != null && rcmdPojo.code == 0) {
				OtherConfApp.saveRcmdInfo(AppConfigure.getAppContext(), resp);
				OtherConfApp.rcmdPojo = rcmdPojo;
				setResult(rcmdPojo);
				RcmdRefreshEvent event = new RcmdRefreshEvent();
				event.eventCode = 201;
				NotificationCenter.defaultCenter().publish(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse or save exception reports setResult(null).
			setResult(null);
		}
	}
}
