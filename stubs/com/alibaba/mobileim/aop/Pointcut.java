// Stand-in for the IM kit (closed vendor SDK): the handle handed to advice constructors.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
