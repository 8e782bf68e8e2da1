// Stand-in for the IM kit (closed vendor SDK): online status of a contact.
package com.alibaba.mobileim.contact;

public interface IYWOnlineContact {
	/** 0: online. */
	int getOnlineStatus();
}
