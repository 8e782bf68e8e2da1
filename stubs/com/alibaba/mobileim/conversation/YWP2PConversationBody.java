// Stand-in for the IM kit (closed vendor SDK): body of a P2P conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public class YWP2PConversationBody implements YWConversationBody {
	private final IYWContact contact;

	YWP2PConversationBody(IYWContact contact) {
		this.contact = contact;
	}

	public IYWContact getContact() {
		return contact;
	}
}
