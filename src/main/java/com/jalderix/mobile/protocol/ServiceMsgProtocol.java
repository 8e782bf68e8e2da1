/*
 * Fetches service messages for uid since the given lasttime marker. On code 0 it saves the query
 * time and the new lasttime, and then stores each message as rows through the FieldMessage content
 * provider. Afterwards the last message's text is added to FriendAgent. A result reaches the
 * callback only when its sender is a known friend entry.
 */
package com.jalderix.mobile.protocol;

import android.content.ContentValues;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.data.Friends;
import com.google.gson.Gson;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.db.FieldMessage;
import com.jalderix.mobile.protocol.pojo.ServiceMsgPojo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMsgProtocol extends
		BasePostEntityProvider<ServiceMsgPojo> {
	private Map<String, String> mParams = getBaseParams();

	public ServiceMsgProtocol(String uid, String lasttime, IProviderCallback<ServiceMsgPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("lasttime", lasttime);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_SERVICE_MSG);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String resp) {
		// Parsing happens outside the try block, so malformed JSON throws out of onResponse
		// instead of reaching the catch below.
		ServiceMsgPojo pojo = new Gson().fromJson(resp, ServiceMsgPojo.class);
		try {
			if (pojo != null && pojo.code == 0) {
				// Both times are saved before any row is inserted, so they are recorded even if a
				// later insert or date parse fails.
				OtherConfApp.saveSMGQueryTime(AppConfigure.getAppContext(), System.currentTimeMillis());
				OtherConfApp.saveSMGLastTime(AppConfigure.getAppContext(), pojo.lasttime);
				if (pojo.service_msg != null && pojo.service_msg.size() > 0) {
					// The reply is parsed again with org.json to walk service_msg directly; the
					// Gson pojo only decides whether the list is non-empty.
					JSONObject jsonObject = new JSONObject(resp);
					JSONArray msgs = jsonObject.getJSONArray("service_msg");
					JSONArray newsArr = null;
					JSONObject body;
					String time, type, msg = null, from = null;
					int len;
					String accountId = UserConfApp.getUid(AppConfigure.getAppContext());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					for (int i = 0, size = msgs.length(); i < size; i++) {
						jsonObject = msgs.getJSONObject(i);
						time = jsonObject.getString("time");
						type = jsonObject.getString("type");
						from = jsonObject.getString("from");
						body = jsonObject.getJSONObject("body");
						// A body with a non-null news array yields one row per news item;
						// otherwise one row holds the body's msg text.
						if (!body.isNull("news")) {
							newsArr = body.getJSONArray("news");
							len = newsArr.length();
							for (int k = 0; k < len; k++) {
								body = newsArr.getJSONObject(k);
								ContentValues values = new ContentValues();
								// only the first news item of a message carries the send time
								if (time != null) {
									// time must match yyyy-MM-dd HH:mm:ss. A mismatch throws
									// ParseException, which ends the whole loop in the catch,
									// leaving earlier rows inserted.
									values.put("date2", sdf.parse(time).getTime());
									time = null;
								}
								values.put("data", from);
								values.put("type", type);
								values.put("accountid", accountId);
								// date is the local insert time, while date2 is the parsed server
								// time.
								values.put("date", System.currentTimeMillis());
								values.put("title", body.getString("title"));
								// msg and from are overwritten per row, so after the loop they
								// hold the last message's sender and text.
								msg = body.getString("des");
								values.put("describe", msg);
								values.put("actionurl", body.getString("url"));
								values.put("imgurl", body.getString("img_url"));
								AppConfigure.getAppContext().getContentResolver().insert(FieldMessage.CONTENT_URI, values);
							}
						} else {
							ContentValues values = new ContentValues();
							values.put("data", from);
							values.put("type", type);
							values.put("date2", sdf.parse(time).getTime());
							values.put("accountid", accountId);
							values.put("date", System.currentTimeMillis());
							msg = body.getString("msg");
							values.put("describe", msg);
							AppConfigure.getAppContext().getContentResolver().insert(FieldMessage.CONTENT_URI, values);
						}
					}
					if (!TextUtils.isEmpty(msg)) {
						FriendAgent.getInstance().addServiceMsg(from, msg);
						Friends subscription = FriendAgent.getInstance().getFriendByUid(from);
						if (subscription != null) {
							// lasttime was already saved above, so reusing the field here does not
							// change the stored marker. It becomes nickname§from§msg, for example
							// "News§1001§Hello".
							pojo.lasttime = subscription.nickname + "§" + from + "§" + msg;
							setResult(pojo);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
