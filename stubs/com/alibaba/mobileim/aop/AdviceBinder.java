// Stand-in for the IM kit (closed vendor SDK): binds advice classes to pointcuts and builds them through their (Pointcut) constructor.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
	private static final Map<PointCutEnum, Class<?>> ADVICES = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> advice) {
		ADVICES.put(pointcut, advice);
	}

	/**
	 * A new instance of the class bound to the pointcut, or null when none is bound.
	 */
	public static Object createAdvice(PointCutEnum pointcut) {
		Class<?> advice;
		synchronized (AdviceBinder.class) {
			advice = ADVICES.get(pointcut);
		}
		if (advice == null) {
			return null;
		}
		try {
			return advice.getConstructor(Pointcut.class).newInstance(pointcut);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create advice " + advice.getName(), e);
		}
	}
}
