// Stand-in for the IM kit (closed vendor SDK): what updateOrCreateCustomConversation writes into the custom conversation "custom"+identity.
package com.alibaba.mobileim.conversation;

public class YWCustomConversationUpdateModel {
	private String identity;
	private String content;
	private long lastestTime;
	private String extraData;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLastestTime() {
		return lastestTime;
	}

	public void setLastestTime(long lastestTime) {
		this.lastestTime = lastestTime;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
