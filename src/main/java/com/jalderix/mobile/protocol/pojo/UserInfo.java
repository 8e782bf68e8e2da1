package com.jalderix.mobile.protocol.pojo;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/** RC4-encrypted, as the server sends them. */
	public String uid;
	public String pwd;
}
