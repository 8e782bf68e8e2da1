// Stand-in for the IM kit (closed vendor SDK): body of a custom conversation.
package com.alibaba.mobileim.conversation;

public class YWCustomConversationBody implements YWConversationBody {
	private volatile String extraData;

	YWCustomConversationBody(String extraData) {
		this.extraData = extraData;
	}

	public String getExtraData() {
		return extraData;
	}

	void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
