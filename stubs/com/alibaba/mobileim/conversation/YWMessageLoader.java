// Stand-in for the IM kit (closed vendor SDK): the messages of its conversation.
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface YWMessageLoader {
	/** A copy, oldest first. */
	List<YWMessage> getLoadedMessages();

	void deleteMessage(YWMessage message);
}
