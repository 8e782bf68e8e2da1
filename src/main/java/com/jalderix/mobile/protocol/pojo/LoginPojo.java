package com.jalderix.mobile.protocol.pojo;

public class LoginPojo extends BasePojo {
	public String imid;
	/** "y" when the number must register first. */
	public String vcode;
}
