// Stand-in for the IM kit (closed vendor SDK): conversation lookup and read marks (WXAPI.getConversationManager()).
package com.alibaba.mobileim.conversation;

public interface YWConversationManager {
	YWConversation getConversationByConversationId(String conversationId);

	void markReaded(YWConversation conversation);
}
