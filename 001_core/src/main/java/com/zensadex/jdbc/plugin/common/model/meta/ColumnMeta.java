package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;

/**
 * 字段元数据
 */
@Data
public class ColumnMeta {

    /**
     * 表名
     */
    private String tableName;

    /**
     * 字段名
     */
    private String columnName;

    /**
     * JDBC 类型（java.sql.Types）
     */
    private Integer dataType;

    /**
     * 数据库类型名
     */
    private String typeName;

    /**
     * 字段长度
     */
    private Integer columnSize;

    /**
     * 是否可空
     */
    private Boolean nullable;

    /**
     * 注释
     */
    private String remarks;

    /**
     * 数值精度
     */
    private Integer numericPrecision;

    /**
     * 小数位数
     */
    private Integer numericScale;

    /**
     * 时间精度
     */
    private Integer datetimePrecision;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 是否主键
     */
    private String isPrimaryKey;

    /**
     * 是否外键
     */
    private String isForeignKey;

    /**
     * 是否自增
     */
    private Boolean autoIncrement;
}
