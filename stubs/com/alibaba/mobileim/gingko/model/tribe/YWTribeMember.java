// Stand-in for the IM kit (closed vendor SDK): a tribe member, known by user id (also its shown name).
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribeMember {
	private final String userId;

	public YWTribeMember(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getShowName() {
		return userId;
	}
}
