// Stand-in for the IM kit (closed vendor SDK): whether a message has been sent.
package com.alibaba.mobileim.conversation;

public enum YWMessageSendState {
	UNSENT(0), SENT(1);

	private final int value;

	YWMessageSendState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
