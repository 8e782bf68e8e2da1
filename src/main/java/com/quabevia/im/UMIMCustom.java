/*
 * Registers three customization classes with the IM SDK's advice binder, each bound to its own
 * pointcut: the chat page UI, the chat page operations, and callbacks for changes to the SDK's
 * global configuration.
 */
package com.quabevia.im;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

public class UMIMCustom {

    private static String TAG = UMIMCustom.class.getSimpleName();
    /**
     * 设置自定义UI用来覆盖SDK原有UI界面
     */
    public static void initCustom() {

        //覆盖SDK原有界面的UI定制类
      AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustomSample.class);
        /**
         * 覆盖会话页面操作，用来自定义会话页面的标题或者更多面板中的操作项
         */
       AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustomSample.class);
       /**
         * 设置SDK全局配置的pointcut，用来在SDK全局信息变化的时候获取回调
         */
       AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);

    }
}
