package com.zensadex.jdbc.plugin.core.interceptor;

import com.zensadex.jdbc.plugin.common.model.interceptor.InterceptEvent;

/**
 * Subscriber interface for intercepted calls
 */
public interface IInterceptSubscriber {
    /**
     * Called when a method execution completes
     *
     * @param executionRecord Execution details
     */
    void onIntercept(InterceptEvent executionRecord);
}
