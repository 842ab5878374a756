/*
 * Keeps one system group ID per thread in a static TransmittableThreadLocal. setSysGroupId stores
 * it, getSysGroupId returns it, or null when nothing is set, and clear removes it.
 */
package com.zensadex.starter.common.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * @Description 用户组
 */
public final class UserGroupContextHolder {

    private static final ThreadLocal<String> THREAD_LOCAL_SYS_GROUP = new TransmittableThreadLocal<>();

    /**
     * 私有构造函数，防止实例化
     */
    private UserGroupContextHolder() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 设置 SysGroupID
     *
     * @param sysGroupId 系统组ID
     */
    public static void setSysGroupId(String sysGroupId) {
        THREAD_LOCAL_SYS_GROUP.set(sysGroupId);
    }

    /**
     * 获取 SysGroupID
     */
    public static String getSysGroupId() {
        return THREAD_LOCAL_SYS_GROUP.get();
    }


    /**
     * 清除 SysGroupID
     */
    public static void clear() {
        // Call this when the work ends so a reused pool thread does not keep the old group ID.
        THREAD_LOCAL_SYS_GROUP.remove();
    }
}
