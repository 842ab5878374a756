/*
 * Sorts lowercase SelectDB type names into category sets for contains lookups; no name appears in
 * two sets. The grouping differs from the Doris sets: json, variant, array, map and struct count
 * as strings, and hll, bitmap and quantile_state count as blobs. As with any Set.of set,
 * contains(null) throws NullPointerException, so callers must check for a null type name first.
 */
package com.zensadex.jdbc.plugin.common.constant.convert;

import java.util.Set;

/**
 * SelectDB 字段类型分组，类型名为小写（含经 MySQL 协议驱动读出的类型名）
 */
public final class SelectDbColumnDataTypeConstant {

    public static final Set<String> STRING_TYPE = Set.of("char", "varchar", "string", "tinytext", "text",
            "mediumtext", "longtext", "enum", "set", "json", "jsonb", "variant", "array", "map", "struct");

    public static final Set<String> BLOB_TYPE = Set.of("tinyblob", "blob", "mediumblob", "longblob", "hll",
            "bitmap", "quantile_state");

    public static final Set<String> BINARY_TYPE = Set.of("binary", "varbinary");

    /**
     * Besides the geometry types, ipv4 and ipv6 are also placed in this group.
     */
    public static final Set<String> SPACE_TYPE = Set.of("geometry", "point", "linestring", "polygon", "multipoint",
            "multilinestring", "multipolygon", "geometrycollection", "ipv4", "ipv6");

    public static final Set<String> DATE_TYPE = Set.of("date", "datev2");

    public static final Set<String> TIME_TYPE = Set.of("time");

    public static final Set<String> DATETIME_TYPE = Set.of("datetime", "datetimev2", "timestamp");

    public static final Set<String> YEAR_TYPE = Set.of("year");

    public static final Set<String> INT_TYPE = Set.of("boolean", "bit", "tinyint", "smallint", "mediumint", "int",
            "integer", "tinyint unsigned", "smallint unsigned", "mediumint unsigned", "int unsigned");

    /**
     * largeint falls in the long group together with bigint and its unsigned form.
     */
    public static final Set<String> LONG_TYPE = Set.of("bigint", "bigint unsigned", "largeint");

    public static final Set<String> FLOAT_TYPE = Set.of("float", "float unsigned");

    public static final Set<String> DOUBLE_TYPE = Set.of("double", "double unsigned", "real");

    public static final Set<String> DECIMAL_TYPE = Set.of("decimal", "decimal unsigned", "decimalv2", "decimalv3",
            "numeric");

    private SelectDbColumnDataTypeConstant() {
    }
}
