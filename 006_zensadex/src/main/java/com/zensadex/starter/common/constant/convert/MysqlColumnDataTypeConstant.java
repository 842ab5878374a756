/*
 * Groups lower-case MySQL column type names into unmodifiable lists by value category. A type name
 * can be classified by which list contains it. The class cannot be instantiated.
 */
package com.zensadex.starter.common.constant.convert;

import java.util.List;

/**
 * @description Mysql字段类型常量
 */
public final class MysqlColumnDataTypeConstant {

    /**
     * Throws instead of being empty, so even a reflective call cannot create an instance.
     */
    private MysqlColumnDataTypeConstant() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static final List<String> STRING_TYPE = List.of("enum", "char", "varchar", "tinytext", "text", "mediumtext", "longtext", "json", "set");
    /**
     * The unsigned tinyint, smallint and mediumint variants fit an int (mediumint unsigned tops
     * out at 16777215), so they sit here. int unsigned reaches 4294967295, so it goes to
     * LONG_TYPE.
     */
    public static final List<String> INT_TYPE = List.of("tinyint", "smallint", "mediumint", "int", "integer", "bool", "tinyint unsigned", "smallint unsigned", "mediumint unsigned", "bit");
    public static final List<String> LONG_TYPE = List.of("bigint", "bigint unsigned", "int unsigned", "integer unsigned");
    public static final List<String> FLOAT_TYPE = List.of("float", "real");
    public static final List<String> DOUBLE_TYPE = List.of("double", "double precision");
    public static final List<String> DECIMAL_TYPE = List.of("decimal", "numeric");
    public static final List<String> YEAR_TYPE = List.of("year");
    /**
     * 'year' appears here and in YEAR_TYPE, so it belongs to both lists.
     */
    public static final List<String> DATE_TYPE = List.of("time", "date", "datetime", "timestamp", "year");
    public static final List<String> BINARY_TYPE = List.of("binary", "varbinary", "longvarbinary");
    public static final List<String> BLOB_TYPE = List.of("tinyblob", "blob", "mediumblob", "longblob");
    public static final List<String> SPACE_TYPE = List.of("geometry");

}
