package com.zensadex.starter.common.util;

import cn.hutool.core.util.IdUtil;

/**
 * ID 生成
 */
public final class IdGenerator {

    /**
     * 雪花算法ID
     */
    public static Long generateSnowFlakeId() {
        return IdUtil.getSnowflakeNextId();
    }

    /**
     * 32 hex digits without hyphens, so it can also serve as a field key.
     */
    public static String generateUUID() {
        return IdUtil.fastSimpleUUID();
    }

    private IdGenerator() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
