// Stand-in for the IM kit (closed vendor SDK): listener for incoming messages.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface IYWPushListener {
	void onPushMessage(IYWContact user, YWMessage message);

	void onPushMessage(YWTribe tribe, YWMessage message);
}
