// Stand-in for the IM kit (closed vendor SDK): conversation service of a kit.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWPushListener;

import java.util.List;

public interface IYWConversationService {
	void addPushListener(IYWPushListener listener);

	void removePushListener(IYWPushListener listener);

	void addConversationListener(IYWConversationListener listener);

	void removeConversationListener(IYWConversationListener listener);

	List<YWConversation> getConversationList();

	YWConversation getConversationByUserId(String userId);

	YWConversation getTribeConversation(long tribeId);

	YWConversation getConversationByConversationId(String conversationId);

	void setTopConversation(YWConversation conversation);

	void removeTopConversation(YWConversation conversation);

	void deleteConversation(YWConversation conversation);

	boolean updateOrCreateCustomConversation(YWCustomConversationUpdateModel model);
}
