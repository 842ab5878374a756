/*
 * Holds a per-thread tenant slot that setTenantId fills and clear empties. getTenantId never reads
 * that slot and returns TenantConstant.TENANT_ID_DEFAULT, so every caller gets the same tenant
 * whatever was set.
 */
package com.zensadex.starter.common.context;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.zensadex.starter.common.constant.TenantConstant;

/**
 * @Description 多租户ID
 */
public final class TenantContextHolder {

    /**
     * TransmittableThreadLocal lets the stored value follow tasks submitted to TTL-wrapped
     * executors.
     */
    private static final ThreadLocal<String> THREAD_LOCAL_TENANT = new TransmittableThreadLocal<>();

    /**
     * 私有构造函数，防止实例化
     */
    private TenantContextHolder() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 设置租户ID
     *
     * @param tenantId 租户ID
     */
    public static void setTenantId(String tenantId) {
        THREAD_LOCAL_TENANT.set(tenantId);
    }

    /**
     * 获取租户ID（固定返回默认租户）
     */
    public static String getTenantId() {
        return TenantConstant.TENANT_ID_DEFAULT;
    }

    /**
     * 清除租户ID
     */
    public static void clear() {
        THREAD_LOCAL_TENANT.remove();
    }
}
