// Stand-in for the IM kit (closed vendor SDK): global access to the kit in use.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

/**
 * The kit in use is the kit that logged in last, or of the chat page shown since.
 */
public class WXAPI {
	private static final WXAPI INSTANCE = new WXAPI();
	private volatile YWIMKit kit;

	public static WXAPI getInstance() {
		return INSTANCE;
	}

	public void setIMKit(YWIMKit kit) {
		this.kit = kit;
	}

	public YWConversationManager getConversationManager() {
		YWIMKit current = kit;
		return current == null ? null : current.conversations;
	}

	/** No profile callback is registered with the stand-in. */
	public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
		return null;
	}

	public IYWContactProfileCallback getContactProfileCallback() {
		return null;
	}

	/**
	 * The contact of the kit's P2P conversation with that user, or null.
	 */
	public IYWContact getWXIMContact(String userId) {
		YWIMKit current = kit;
		YWConversation c = current == null ? null : current.conversations.getConversationByUserId(userId);
		return c == null ? null : ((YWP2PConversationBody) c.getConversationBody()).getContact();
	}
}
