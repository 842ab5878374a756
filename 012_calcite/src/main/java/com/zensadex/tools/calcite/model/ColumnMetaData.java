/*
 * Lombok bean for one column's name, type, value and time kind, with generated accessors.
 */
package com.zensadex.tools.calcite.model;

import com.zensadex.tools.calcite.enums.ColumnTimeTypeEnum;

import lombok.Data;

/**
 * 列元数据，时间列带时间类型
 */
@Data
public class ColumnMetaData {

    private String columnName;

    private String columnType;

    private Object columnValue;

    private ColumnTimeTypeEnum timeType;
}
