/*
 * Single shared instance that puts the server base URL in front of each request path. The base URL
 * is read from preferences on every call, so a changed setting takes effect at once.
 */
package com.jalderix.mobile.protocol;

import android.content.Context;

import com.jalderix.mobile.R;
import com.jalderix.mobile.util.PrefersUtil;
import com.quabevia.framework.app.AppConfigure;

public class HttpURLManager {
	private static final String PREFS_FILE = "system";
	private static final String KEY_SERVER_URL = "server_url";

	private static final HttpURLManager sInstance = new HttpURLManager();

	public static HttpURLManager getInstance() {
		return sInstance;
	}

	/** The server's base URL (the "server_url" setting, else R.string.server_url) followed by the path. */
	public String getURLPath(String path) {
		Context context = AppConfigure.getAppContext();
		// This is plain concatenation, so the stored base URL and the path must between them carry
		// the separating slash.
		return PrefersUtil.getString(context, PREFS_FILE, KEY_SERVER_URL, context.getString(R.string.server_url)) + path;
	}
}
