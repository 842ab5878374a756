package com.zensadex.starter.common.constant;

/**
 * 租户
 *
 */
public interface TenantConstant {

    /**
     * 租户ID
     */
    String TENANT_ID = "zensadex-tenant";

    /**
     * 租户ID参数
     */
    String TENANT_ID_PARAM = "tenantId";

    /**
     * 默认租户ID
     */
    String TENANT_ID_DEFAULT = "100000";
}
