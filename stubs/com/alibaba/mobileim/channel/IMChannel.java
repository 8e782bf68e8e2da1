// Stand-in for the IM kit (closed vendor SDK): the channel's debug switch (YWAPI.enableSDKLogOutput sets it).
package com.alibaba.mobileim.channel;

public class IMChannel {
	public static volatile boolean DEBUG = false;
}
