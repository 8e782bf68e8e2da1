// Stand-in for the IM kit (closed vendor SDK): a contact known by its user id only; the kit holds no profiles, so the shown name is the user id.
package com.alibaba.mobileim.contact;

public class YWContact implements IYWContact {
	private final String userId;
	private final String appKey;

	public YWContact(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getShowName() {
		return userId;
	}

	@Override
	public String getAvatarPath() {
		return null;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}
}
