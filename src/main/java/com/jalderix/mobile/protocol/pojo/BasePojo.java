/*
 * Status code and message shared by the JSON replies that the protocols parse.
 */
package com.jalderix.mobile.protocol.pojo;

public class BasePojo {
	/** 0 on success. */
	public int code;
	public String msg;
}
