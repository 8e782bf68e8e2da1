// Stand-in for the IM kit (closed vendor SDK): sends messages into its conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface YWMessageSender {
	/**
	 * callback (may be null) gets onSuccess on the main thread; timeout is in seconds.
	 */
	void sendMessage(YWMessage message, long timeout, IWxCallback callback);
}
