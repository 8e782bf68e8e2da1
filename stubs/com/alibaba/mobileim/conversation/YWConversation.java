// Stand-in for the IM kit (closed vendor SDK): a P2P, tribe or custom conversation of one kit.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
	private final ConversationStore store;
	private final String conversationId;
	private final YWConversationType type;
	private final YWConversationBody body;
	final List<YWMessage> messages = new ArrayList<YWMessage>();
	boolean top;
	boolean listed;
	int unreadCount;
	String customContent;
	long customTime;

	private final YWMessageSender sender = new YWMessageSender() {
		@Override
		public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
			store.send(YWConversation.this, message, callback);
		}
	};

	private final YWMessageLoader loader = new YWMessageLoader() {
		@Override
		public List<YWMessage> getLoadedMessages() {
			synchronized (store) {
				return new ArrayList<YWMessage>(messages);
			}
		}

		@Override
		public void deleteMessage(YWMessage message) {
			store.deleteMessage(YWConversation.this, message);
		}
	};

	YWConversation(ConversationStore store, String conversationId, YWConversationType type, YWConversationBody body) {
		this.store = store;
		this.conversationId = conversationId;
		this.type = type;
		this.body = body;
	}

	public YWConversationType getConversationType() {
		return type;
	}

	public YWConversationBody getConversationBody() {
		return body;
	}

	public String getConversationId() {
		return conversationId;
	}

	public boolean isTop() {
		synchronized (store) {
			return top;
		}
	}

	public YWMessage getLastestMessage() {
		synchronized (store) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public String getLatestContent() {
		YWMessage last = getLastestMessage();
		return last == null ? customContent : last.getListText();
	}

	public long getLatestTimeInMillisecond() {
		YWMessage last = getLastestMessage();
		return last == null ? customTime : last.getTimeInMillisecond();
	}

	public String getLatestMessageAuthorId() {
		YWMessage last = getLastestMessage();
		return last == null ? null : last.getAuthorUserId();
	}

	public int getUnreadCount() {
		synchronized (store) {
			return unreadCount;
		}
	}

	public YWMessageSender getMessageSender() {
		return sender;
	}

	public YWMessageLoader getMessageLoader() {
		return loader;
	}
}
