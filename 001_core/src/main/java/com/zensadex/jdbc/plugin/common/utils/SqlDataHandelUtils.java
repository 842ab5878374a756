/*
 * Reads a whole ResultSet into a list of label-keyed rows, then records each column's type name
 * and first-row value in ColumnMetaDataContextHolder for the current thread. handleResData drives
 * the row loop and relies on processColumnData to normalise java.time values into java.sql types.
 * The caller keeps ownership of the ResultSet, which is not closed here.
 */
package com.zensadex.jdbc.plugin.common.utils;

import com.zensadex.jdbc.plugin.common.handler.ColumnMetaDataContextHolder;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMetaInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果处理工具
 */
public final class SqlDataHandelUtils {

    private SqlDataHandelUtils() {
    }

    /**
     * 把结果集转为行列表，每行按列顺序以列标签为键；
     * 同时把各列的类型名与首行的值记入 ColumnMetaDataContextHolder
     *
     * @param resultSet 结果集
     * @return 行列表
     */
    public static List<LinkedHashMap<String, Object>> handleResData(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        int colCount = meta.getColumnCount();
        List<LinkedHashMap<String, Object>> rows = new ArrayList<>();
        // Every row is held in memory at once, so the whole result set must fit in the heap.
        while (resultSet.next()) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<>();
            processColumnData(colCount, resultSet, meta, row);
            rows.add(row);
        }
        // Built after the loop so that the first row's values exist. For an empty result, every
        // column still gets its type name, with a null value.
        Map<String, ColumnMetaInfo> columnMeta = new LinkedHashMap<>();
        for (int i = 1; i <= colCount; i++) {
            String label = meta.getColumnLabel(i);
            // Looks up by label, so if two columns share a label, such as two "id" columns from a
            // join, both entries show the later column's value.
            Object firstValue = rows.isEmpty() ? null : rows.getFirst().get(label);
            columnMeta.put(label, new ColumnMetaInfo(label, meta.getColumnTypeName(i), firstValue));
        }
        // Replaces whatever map this thread held before, even when the result is empty.
        ColumnMetaDataContextHolder.setColumnMeta(columnMeta);
        return rows;
    }

    /**
     * 把当前行的各列放入 row，键为列标签；java.time 的日期时间值转为对应的 java.sql 类型，
     * 使各驱动读出的时间值类型一致
     *
     * @param colCount 列数
     * @param rs       已定位到当前行的结果集
     * @param meta     结果集元数据
     * @param row      接收列值的行
     */
    public static void processColumnData(int colCount, ResultSet rs, ResultSetMetaData meta,
                                         LinkedHashMap<String, Object> row) throws SQLException {
        // Columns are read in order, so a later column with the same label overwrites an earlier
        // one in the row.
        for (int i = 1; i <= colCount; i++) {
            Object value = rs.getObject(i);
            // LocalDateTime becomes Timestamp, LocalDate becomes java.sql.Date and LocalTime
            // becomes Time. Nulls and all other types, including OffsetDateTime, are stored
            // unchanged.
            if (value instanceof LocalDateTime dateTime) {
                value = Timestamp.valueOf(dateTime);
            } else if (value instanceof LocalDate date) {
                value = java.sql.Date.valueOf(date);
            } else if (value instanceof LocalTime time) {
                value = Time.valueOf(time);
            }
            row.put(meta.getColumnLabel(i), value);
        }
    }
}
