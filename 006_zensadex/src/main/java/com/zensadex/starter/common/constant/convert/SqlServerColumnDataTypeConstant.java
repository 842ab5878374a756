/*
 * Groups SQL Server column type names into unmodifiable lists by value category, so a name can be
 * classified by which list contains it.
 */
package com.zensadex.starter.common.constant.convert;

import java.util.List;

/**
 * @description SQL server 字段类型常量
 */

public class SqlServerColumnDataTypeConstant {


    public static final List<String> STRING_TYPE = List.of("char", "nchar", "ntext", "nvarchar", "nvarchar", "text", "varchar", "xml");
    /**
     * bit is grouped with the integer types.
     */
    public static final List<String> INT_TYPE = List.of("tinyint", "smallint", "int", "bit");
    public static final List<String> LONG_TYPE = List.of("bigint");
    public static final List<String> FLOAT_TYPE = List.of("float", "real");
    /**
     * The currency types money and smallmoney are classed as decimals.
     */
    public static final List<String> DECIMAL_TYPE = List.of("decimal", "numeric", "money", "smallmoney");
    public static final List<String> DATE_TYPE = List.of("date", "datetime", "datetime2", "time", "timestamp", "smalldatetime");
    /**
     * image is grouped with the binary types.
     */
    public static final List<String> BINARY_TYPE = List.of("binary", "varbinary", "image");
}
