/*
 * Key background image entry listed in ConfPojo.keybg; unlike the replies, it does not extend
 * BasePojo.
 */
package com.jalderix.mobile.protocol.pojo;

public class KeyBgPojo {
	public String url;
	public String thumb;
	public String size;
	public boolean downed;
}
