// Stand-in for the IM kit (closed vendor SDK): told on the main thread of every change to the conversations.
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
	void onItemUpdated();
}
