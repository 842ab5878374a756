package com.zensadex.starter.common.constant;

/**
 * Provider模块常量池
 *
 */
public interface ProviderConstant {
    /**
     * 服务header
     */
    String PROVIDER = "/provider";

    /**
     * 日志级别
     */
    String PROVIDER_LOG_SET = PROVIDER + "/log/set";
}
