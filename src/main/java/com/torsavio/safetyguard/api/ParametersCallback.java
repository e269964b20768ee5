package com.torsavio.safetyguard.api;

import java.util.Map;

/**
 * 类 ParametersCallback 自定义请求参数
 */
public interface ParametersCallback {

    /**
     * @return accessToken
     */
    String getToken();

    /**
     * Order id sent along with the request parameters.
     */
    String getOrderId();

    /**
     * @return 组件语言
     */
    String getLanguage();

    /**
     * @return 场景类型
     */
    int getMode();

    /**
     * @return 额外参数
     */
    Map<String, String> getExtras();
}
