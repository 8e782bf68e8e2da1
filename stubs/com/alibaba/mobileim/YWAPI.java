// Stand-in for the IM kit (closed vendor SDK): entry point, one kit per user id in this process.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
	private static final Map<String, YWIMKit> KITS = new HashMap<String, YWIMKit>();
	private static String lastAppKey = "";

	public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
		lastAppKey = appKey;
		YWIMKit kit = KITS.get(userId);
		if (kit == null) {
			kit = new YWIMKit(userId, appKey);
			KITS.put(userId, kit);
		}
		return kit;
	}

	public static void enableSDKLogOutput(boolean enable) {
		IMChannel.DEBUG = enable;
	}

	/**
	 * The user's kit, made with the last app key given when the user has none yet.
	 */
	static synchronized YWIMKit kitOf(String userId) {
		return getIMKitInstance(userId, lastAppKey);
	}

	static synchronized YWIMKit existingKit(String userId) {
		return KITS.get(userId);
	}

	static synchronized void clear() {
		KITS.clear();
	}
}
