package com.zensadex.jdbc.plugin.common.model.interceptor;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 拦截事件：一次被拦截调用的服务、方法、参数、结果与执行上下文
 */
@Data
@AllArgsConstructor
public class InterceptEvent {

    /**
     * 服务名
     */
    private String serviceInterface;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 调用参数
     */
    private Object[] args;

    /**
     * 调用结果，失败时为 null
     */
    private Object result;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 失败时的异常
     */
    private Throwable throwable;

    /**
     * 执行上下文
     */
    private ExecutionContext context;
}
