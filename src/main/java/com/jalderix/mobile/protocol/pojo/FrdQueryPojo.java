package com.jalderix.mobile.protocol.pojo;

public class FrdQueryPojo extends BasePojo {
	public String frd_uid;
	public String imid;
	public String nickname;
	public String head;
	/** Set from FriendAgent.isFriend, not by the server. */
	public int isFriend;
}
