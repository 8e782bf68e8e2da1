// Stand-in for the IM kit (closed vendor SDK): message factory. Subtypes: 0 text, 66 P2P custom, 17 tribe custom.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(text);
		return new YWMessage(YWMessage.SUB_TYPE_TEXT, body);
	}

	public static YWMessage createCustomMessage(YWMessageBody body) {
		return new YWMessage(YWMessage.SUB_TYPE_P2P_CUSTOM, body);
	}

	public static YWMessage createTribeCustomMessage(YWMessageBody body) {
		return new YWMessage(YWMessage.SUB_TYPE_TRIBE_CUSTOM, body);
	}
}
