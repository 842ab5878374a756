package com.zensadex.starter.common.constant;

/**
 * 数据权限
 *
 */
public class DataScopeConstant {
    /**
     * 全局用户组ID
     */
    public static final Long GLOBAL_USER_GROUP_ID = 100000L;

    /**
     * 用户组缓存KEY
     */
    public static final String REDIS_CACHE_KEY_PREFIX = "zensadex::datascope::";
}
