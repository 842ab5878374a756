/*
 * Reads a servlet request's parameters into a map with one string per name, through Hutool's
 * JakartaServletUtil.
 */
package com.zensadex.starter.common.util;

import cn.hutool.extra.servlet.JakartaServletUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

/**
 * 请求工具
 */
public final class HttpServletRequestUtil {

    /**
     * 请求参数；同一参数出现多次时，其值以 "," 连接。
     */
    public static Map<String, String> getParameters(HttpServletRequest request) {
        return JakartaServletUtil.getParamMap(request);
    }

    private HttpServletRequestUtil() {
        // Throwing here stops even reflection from creating an instance.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
