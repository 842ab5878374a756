/*
 * Prints a console line before each intercepted call, another on success with the elapsed
 * milliseconds, and the exception message on standard error on failure. beforeExecute resets the
 * context's start time, so the reported duration starts there, not where the proxy handler first
 * set it.
 */
package com.zensadex.jdbc.plugin.core.interceptor.impl;

import com.zensadex.jdbc.plugin.common.model.interceptor.ExecutionContext;
import com.zensadex.jdbc.plugin.core.interceptor.IMethodInterceptor;

/**
 * Default logging interceptor
 */
public class LoggingInterceptor implements IMethodInterceptor {

    @Override
    public boolean beforeExecute(Object instance, String methodName, Object[] arguments, ExecutionContext context) {
        context.setStartTime(System.currentTimeMillis());
        System.out.println("[Interceptor] Before execute: " + methodName);
        // Returning true means this interceptor never skips a call.
        return true;
    }

    @Override
    public void afterSuccess(Object instance, String methodName, Object[] arguments, Object result, ExecutionContext context) {
        long duration = System.currentTimeMillis() - context.getStartTime();
        System.out.printf("[Interceptor] After success: %s, duration: %dms%n", methodName, duration);
    }

    @Override
    public void afterFailure(Object instance, String methodName, Object[] arguments, Throwable exception, ExecutionContext context) {
        System.err.println("[Interceptor] After failure: " + methodName + ", error: " + exception.getMessage());
    }
}
