/*
 * Sends a red packet. The constructor turns the packet type, count, amount, group id, friend uid,
 * name and the sender's credentials into form fields for the put_red_packet endpoint. onResponse
 * parses the reply into RedPacketPojo, or reports null when parsing fails.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.RedPacketPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class PutRedPacketProtocol extends BasePostEntityProvider<RedPacketPojo> {
	private Map<String, String> mParams = getBaseParams();

	public PutRedPacketProtocol(String type, int number, double money,
			String gid, String frd_uid, String name, String uid, String pwd,
			IProviderCallback<RedPacketPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		// The password is never sent as given; only its MD5 string from Encrypt goes into the
		// form.
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("type", type);
		mParams.put("number", String.valueOf(number));
		// The amount is converted to whole hundredths with rounding, not truncation. For example,
		// 19.99 * 100 is 1998.9999999999998 in double arithmetic, which rounds to 1999, and 0.1
		// gives 10.
		mParams.put("money", String.valueOf(Math.round(money * 100)));
		mParams.put("gid", gid);
		mParams.put("frd_uid", frd_uid);
		mParams.put("name", name);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_PUT_RED_PACKET);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			RedPacketPojo pojo = new Gson().fromJson(resp, RedPacketPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			// Any parse exception ends in setResult(null), so callers must handle a null pojo.
			e.printStackTrace();
			setResult(null);
		}
	}
}
