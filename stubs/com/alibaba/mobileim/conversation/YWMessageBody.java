// Stand-in for the IM kit (closed vendor SDK): message body: content and the summary shown in lists and notifications.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
	private String content;
	private String summary;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
