/*
 * Keeps, per thread, the current data source ID and schema in two independent ThreadLocals, so
 * setting one leaves the other unchanged. A thread that never set a value gets null from the
 * matching getter. Neither value is removed here, so it lasts until it is overwritten.
 */
package com.zensadex.jdbc.plugin.common.handler;

/**
 * 当前线程的数据源上下文：数据源 ID（拦截事件记录用）与 schema（执行前切换用）
 */
public final class DataSourceContextHolder {

    private static final ThreadLocal<Long> DATA_SOURCE_ID = new ThreadLocal<>();

    private static final ThreadLocal<String> SCHEMA = new ThreadLocal<>();

    private DataSourceContextHolder() {
    }

    public static Long getDataSourceId() {
        return DATA_SOURCE_ID.get();
    }

    public static void setDataSourceId(Long dataSourceId) {
        DATA_SOURCE_ID.set(dataSourceId);
    }

    public static String getSchema() {
        return SCHEMA.get();
    }

    public static void setSchema(String schema) {
        SCHEMA.set(schema);
    }
}
