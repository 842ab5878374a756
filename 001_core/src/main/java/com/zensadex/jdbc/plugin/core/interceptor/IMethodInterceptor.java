package com.zensadex.jdbc.plugin.core.interceptor;

import com.zensadex.jdbc.plugin.common.model.interceptor.ExecutionContext;

/**
 * Method interceptor interface for extensibility
 */
public interface IMethodInterceptor {
    /**
     * Before method execution
     *
     * @param instance    Service instance
     * @param methodName  Method name
     * @param arguments   Method arguments
     * @param context     Execution context
     * @return true to continue execution, false to skip
     */
    boolean beforeExecute(Object instance, String methodName, Object[] arguments, ExecutionContext context);

    /**
     * After successful method execution
     *
     * @param instance    Service instance
     * @param methodName  Method name
     * @param arguments   Method arguments
     * @param result      Method result
     * @param context     Execution context
     */
    void afterSuccess(Object instance, String methodName, Object[] arguments, Object result, ExecutionContext context);

    /**
     * After method execution failure
     *
     * @param instance    Service instance
     * @param methodName  Method name
     * @param arguments   Method arguments
     * @param exception   Thrown exception
     * @param context     Execution context
     */
    void afterFailure(Object instance, String methodName, Object[] arguments, Throwable exception, ExecutionContext context);
}
