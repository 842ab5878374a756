/*
 * Keeps, per thread, a map of column metadata keyed by column label.
 * SqlDataHandelUtils.handleResData replaces the map after each query it processes. There is no
 * remove here, so a map stays on its thread until the next set call. A thread that never set one
 * gets null from getColumnMeta.
 */
package com.zensadex.jdbc.plugin.common.handler;

import com.zensadex.jdbc.plugin.common.model.meta.ColumnMetaInfo;

import java.util.Map;

/**
 * 当前线程最近一次查询结果的列元数据，键为列标签
 */
public final class ColumnMetaDataContextHolder {

    private static final ThreadLocal<Map<String, ColumnMetaInfo>> COLUMN_META = new ThreadLocal<>();

    private ColumnMetaDataContextHolder() {
    }

    public static Map<String, ColumnMetaInfo> getColumnMeta() {
        return COLUMN_META.get();
    }

    public static void setColumnMeta(Map<String, ColumnMetaInfo> columnMeta) {
        COLUMN_META.set(columnMeta);
    }
}
