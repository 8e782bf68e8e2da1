// Stand-in for the IM kit (closed vendor SDK): app-supplied profile lookup.
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {
	IYWContact onFetchContactInfo(String userId);
}
