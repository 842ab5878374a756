/*
 * Keeps one user ID per thread in a static TransmittableThreadLocal. Code sets it with setUserId,
 * later code on the same thread reads it with getUserId, and clear removes it when the work ends.
 */
package com.zensadex.starter.common.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * @Description 全局用户ID
 */
public final class GlobalUserContextHolder {

    private static final ThreadLocal<String> THREAD_LOCAL_USER = new TransmittableThreadLocal<>();

    /**
     * 私有构造函数，防止实例化
     */
    private GlobalUserContextHolder() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public static void setUserId(String userId) {
        THREAD_LOCAL_USER.set(userId);
    }

    /**
     * 获取用户ID
     */
    public static String getUserId() {
        return THREAD_LOCAL_USER.get();
    }

    /**
     * 清除用户ID
     */
    public static void clear() {
        // Removing the entry keeps a pooled thread from handing the previous user ID to its next
        // task.
        THREAD_LOCAL_USER.remove();
    }
}
