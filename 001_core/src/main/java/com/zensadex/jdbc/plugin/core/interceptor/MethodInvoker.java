/*
 * Calls a target method chosen by name with an argument array.
 */
package com.zensadex.jdbc.plugin.core.interceptor;

/**
 * 方法调用接口
 * 定义方法调用的统一契约
 */
public interface MethodInvoker {
    Object invoke(String methodName, Object[] args) throws Throwable;
}
