// Stand-in for the IM kit (closed vendor SDK): conversation id helpers.
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.conversation.ConversationStore;

public class AccountUtils {

	/**
	 * The user id inside a P2P conversation id; any other id comes back unchanged.
	 */
	public static String getShortUserID(String conversationId) {
		if (conversationId != null && conversationId.startsWith(ConversationStore.P2P_PREFIX)) {
			return conversationId.substring(ConversationStore.P2P_PREFIX.length());
		}
		return conversationId;
	}
}
