/*
 * Service messages since lasttime, which Gson keeps as untyped objects.
 */
package com.jalderix.mobile.protocol.pojo;

import java.util.List;

public class ServiceMsgPojo extends BasePojo {
	public String lasttime;
	public List<Object> service_msg;
}
