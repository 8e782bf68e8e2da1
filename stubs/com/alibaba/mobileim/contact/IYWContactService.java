// Stand-in for the IM kit (closed vendor SDK): contact service.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface IYWContactService {
	/**
	 * onSuccess gets a Map<String, IYWOnlineContact> keyed by user id.
	 */
	void syncContactsOnlineStatus(List<IYWContact> contacts, IWxCallback callback);
}
