package com.quabevia.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

/**
 * Global SDK settings bound to YWSDK_GLOBAL_CONFIG_POINTCUT in UMIMCustom; it keeps the SDK's defaults.
 */
public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig {

    public YWSDKGlobalConfigSample(Pointcut pointcut) {
        super(pointcut);
    }
}
