// Stand-in for the IM kit (closed vendor SDK): the customisation points that advice classes bind to.
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
	CHATTING_FRAGMENT_UI_POINTCUT,
	CHATTING_FRAGMENT_OPERATION_POINTCUT,
	YWSDK_GLOBAL_CONFIG_POINTCUT
}
