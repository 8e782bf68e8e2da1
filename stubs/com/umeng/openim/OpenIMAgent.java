// Stand-in for the IM kit (closed vendor SDK): process-level setup of the IM environment.
package com.umeng.openim;

import android.app.Application;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

public class OpenIMAgent {
	private static final OpenIMAgent INSTANCE = new OpenIMAgent();
	private static volatile Application application;
	private Object globalConfig;

	public static OpenIMAgent getInstance(Application app) {
		application = app;
		return INSTANCE;
	}

	/**
	 * The application given last, whose package the kit's chat intents name.
	 */
	public static Application getApplication() {
		return application;
	}

	/**
	 * Builds the bound global-config advice; a class that lacks the (Pointcut) constructor fails here.
	 */
	public synchronized void init() {
		globalConfig = AdviceBinder.createAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT);
	}
}
