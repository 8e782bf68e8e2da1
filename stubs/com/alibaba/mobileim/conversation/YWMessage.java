// Stand-in for the IM kit (closed vendor SDK): a message.
package com.alibaba.mobileim.conversation;

/**
 * Each recipient's kit holds its own copy, with that kit's conversation id and its own read mark.
 */
public class YWMessage {
	public static final int SUB_TYPE_TEXT = 0;
	public static final int SUB_TYPE_TRIBE_CUSTOM = 17;
	public static final int SUB_TYPE_P2P_CUSTOM = 66;

	private final int subType;
	private final YWMessageBody body;
	private long msgId;
	private String conversationId;
	private String authorUserId;
	private String authorAppkey;
	private long timeInMillisecond;
	private YWMessageSendState hasSend = YWMessageSendState.UNSENT;
	private volatile boolean read;

	YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	void markSent(String conversationId, String authorUserId, String authorAppkey, long msgId, long time) {
		this.conversationId = conversationId;
		this.authorUserId = authorUserId;
		this.authorAppkey = authorAppkey;
		this.msgId = msgId;
		this.timeInMillisecond = time;
		this.hasSend = YWMessageSendState.SENT;
		this.read = true;
	}

	YWMessage copyFor(String conversationId) {
		YWMessage copy = new YWMessage(subType, body);
		copy.markSent(conversationId, authorUserId, authorAppkey, msgId, timeInMillisecond);
		copy.read = false;
		return copy;
	}

	void markRead() {
		read = true;
	}

	boolean isCustom() {
		return subType == SUB_TYPE_P2P_CUSTOM || subType == SUB_TYPE_TRIBE_CUSTOM;
	}

	/** The line shown for the message in lists: the summary of a custom message, else its content. */
	String getListText() {
		return isCustom() ? body.getSummary() : body.getContent();
	}

	public int getSubType() {
		return subType;
	}

	public String getContent() {
		return body.getContent();
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getAuthorUserId() {
		return authorUserId;
	}

	public String getAuthorAppkey() {
		return authorAppkey;
	}

	public String getAuthorId() {
		return authorUserId == null ? null : ConversationStore.P2P_PREFIX + authorUserId;
	}

	public long getMsgId() {
		return msgId;
	}

	/** Seconds. */
	public long getTime() {
		return timeInMillisecond / 1000;
	}

	public long getTimeInMillisecond() {
		return timeInMillisecond;
	}

	public YWMessageSendState getHasSend() {
		return hasSend;
	}

	public int getReadCount() {
		return read ? 1 : 0;
	}

	public int getUnreadCount() {
		return read ? 0 : 1;
	}

	/** The stand-in has no @-mentions: 0, and no acknowledgements. */
	public int getAtFlag() {
		return 0;
	}

	public String getAtMsgAckUid() {
		return null;
	}

	public String getAtMsgAckUUid() {
		return null;
	}
}
