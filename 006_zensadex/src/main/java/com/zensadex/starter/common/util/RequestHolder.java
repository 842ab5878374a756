package com.zensadex.starter.common.util;

import cn.hutool.extra.servlet.JakartaServletUtil;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求
 */
public final class RequestHolder {

    /**
     * Client IP of the current request: the first address of a proxy header such as
     * X-Forwarded-For when the gateway set one, else the remote address; null outside a request.
     */
    public static String getHttpServletRequestIpAddress() {
        if (!(RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes)) {
            return null;
        }
        return JakartaServletUtil.getClientIP(attributes.getRequest());
    }

    private RequestHolder() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
