/*
 * Reply carrying one picture reference in pic, along with the BasePojo status.
 */
package com.jalderix.mobile.protocol.pojo;

public class PhotoPojo extends BasePojo {
	public String pic;
}
