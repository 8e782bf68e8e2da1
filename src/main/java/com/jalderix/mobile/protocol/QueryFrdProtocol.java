/*
 * Looks up another user by uid with the caller's credentials. It then adds local friend status to
 * the parsed FrdQueryPojo before handing it to the callback through setResult.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.FrdQueryPojo;
import com.jalderix.mobile.util.Encrypt;

import java.util.Map;

public class QueryFrdProtocol extends BasePostEntityProvider<FrdQueryPojo> {
	private Map<String, String> mParams = getBaseParams();

	public QueryFrdProtocol(String uid, String pwd, String frd_id, IProviderCallback<FrdQueryPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		// The constructor argument frd_id is sent under the form key frd_uid.
		mParams.put("frd_uid", frd_id);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FRIEND_QUERY);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		try {
			FrdQueryPojo pojo = new Gson().fromJson(resp, FrdQueryPojo.class);
			// isFriend is not part of the server reply. It is filled from FriendAgent using the
			// returned frd_uid, and only for a non-null pojo, since Gson returns null for empty
			// input.
			if (pojo != null)
				pojo.isFriend = FriendAgent.getInstance().isFriend(pojo.frd_uid);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(null);
		}
	}
}
