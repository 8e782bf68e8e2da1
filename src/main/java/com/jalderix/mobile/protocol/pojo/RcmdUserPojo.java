/*
 * Reply with a user's nickname and head image, plus an invite message and its URL.
 */
package com.jalderix.mobile.protocol.pojo;

public class RcmdUserPojo extends BasePojo {
	public String nickname;
	public String head;
	public String invite_msg;
	public String invite_url;
}
