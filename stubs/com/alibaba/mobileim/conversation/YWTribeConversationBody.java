// Stand-in for the IM kit (closed vendor SDK): body of a tribe conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public class YWTribeConversationBody implements YWConversationBody {
	private final YWTribe tribe;

	YWTribeConversationBody(YWTribe tribe) {
		this.tribe = tribe;
	}

	public YWTribe getTribe() {
		return tribe;
	}
}
