package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询结果中一列的元数据：列名、数据库类型名与首行的值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ColumnMetaInfo {

    /**
     * 列名（列标签）
     */
    private String columnName;

    /**
     * 数据库类型名
     */
    private String columnType;

    /**
     * 首行的值，没有数据时为 null
     */
    private Object columnValue;
}
