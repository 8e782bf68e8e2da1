// Stand-in for the IM kit (closed vendor SDK): base of the global-config advice, built once by OpenIMAgent.init().
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig {

	public YWSDKGlobalConfig(Pointcut pointcut) {
	}
}
