// Stand-in for the IM kit (closed vendor SDK): debug log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class WxLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
