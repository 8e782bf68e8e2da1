// Stand-in for the IM kit (closed vendor SDK): an IM contact.
package com.alibaba.mobileim.contact;

public interface IYWContact {
	String getUserId();

	String getShowName();

	String getAvatarPath();

	String getAppKey();
}
