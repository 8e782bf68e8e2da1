// Stand-in for the IM kit (closed vendor SDK): app-supplied profile lookup across app keys.
package com.alibaba.mobileim.contact;

public interface IYWCrossContactProfileCallback {
	IYWContact onFetchContactInfo(String userId, String appKey);
}
