/*
 * Red packet reply holding its id, the amount as a string in fen, a flag and a result URL.
 */
package com.jalderix.mobile.protocol.pojo;

public class RedPacketPojo extends BasePojo {
	public String rpid;
	/** In fen. */
	public String money;
	public String in_flag;
	public String result_url;
}
