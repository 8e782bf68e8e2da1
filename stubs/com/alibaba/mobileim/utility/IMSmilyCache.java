// Stand-in for the IM kit (closed vendor SDK): emoticon spans; the stand-in has no emoticon images, so the text stays as it is.
package com.alibaba.mobileim.utility;

import android.content.Context;

public class IMSmilyCache {
	private static final IMSmilyCache INSTANCE = new IMSmilyCache();

	public static IMSmilyCache getInstance() {
		return INSTANCE;
	}

	public CharSequence getSmilySpan(Context context, String text, int sizePx, boolean flag) {
		return text;
	}
}
