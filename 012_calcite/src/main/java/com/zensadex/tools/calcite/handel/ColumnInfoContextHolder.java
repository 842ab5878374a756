/*
 * Keeps one column-metadata map per thread; get returns null until it is set on that thread, and
 * only setting null empties it again, as the tests do after each case.
 */
package com.zensadex.tools.calcite.handel;

import com.zensadex.tools.calcite.model.ColumnMetaData;

import java.util.Map;

/**
 * 当前线程的列元数据，键为列名
 */
public class ColumnInfoContextHolder {

    private static final ThreadLocal<Map<String, ColumnMetaData>> COLUMN_META = new ThreadLocal<>();

    private ColumnInfoContextHolder() {
    }

    public static Map<String, ColumnMetaData> getColumnMeta() {
        return COLUMN_META.get();
    }

    public static void setColumnMeta(Map<String, ColumnMetaData> columnMeta) {
        COLUMN_META.set(columnMeta);
    }
}
