/*
 * Reply describing one group by its id, name, head image and admin, along with the BasePojo
 * status.
 */
package com.jalderix.mobile.protocol.pojo;

public class GroupPojo extends BasePojo {
	public String gid;
	public String gname;
	public String head;
	public String admin;
}
