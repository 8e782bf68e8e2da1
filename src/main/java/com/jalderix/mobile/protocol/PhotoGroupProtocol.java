/*
 * Uploads a new avatar for a group. The constructor fills the form fields and a single file entry.
 * The base provider reads them through getURL, getParams and getPostFiles, and onResponse parses
 * the JSON reply into PhotoPojo and passes it to setResult.
 */
package com.jalderix.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.google.gson.Gson;
import com.jalderix.mobile.protocol.pojo.PhotoPojo;
import com.jalderix.mobile.util.Encrypt;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoGroupProtocol extends BasePostEntityProvider<PhotoPojo> {
	/**
	 * Field initializers run after super(callback) returns and before the constructor body, so the
	 * base parameters are in place before uid, the MD5 of pwd and gid are added.
	 */
	private Map<String, String> mParams = getBaseParams();
	private Map<String, File> mEntities;

	public PhotoGroupProtocol(String uid, String pwd, String gid, File data, IProviderCallback<PhotoPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("gid", gid);
		mEntities = new HashMap<String, File>();
		// The file travels under the multipart key "pic".
		mEntities.put("pic", data);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_GROUP_SETHEAD);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public Map<String, File> getPostFiles() {
		return mEntities;
	}

	@Override
	public void onResponse(String resp) {
		try {
			PhotoPojo pojo = new Gson().fromJson(resp, PhotoPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			// A parse failure only prints the trace and does not call setResult.
			e.printStackTrace();
		}
	}
}
