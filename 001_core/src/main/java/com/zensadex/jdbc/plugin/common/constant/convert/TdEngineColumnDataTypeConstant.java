/*
 * Sorts lowercase TDengine type names into category sets for contains lookups. varbinary and
 * geometry are grouped as strings, and bool has its own set rather than joining the numeric set.
 */
package com.zensadex.jdbc.plugin.common.constant.convert;

import java.util.Set;

/**
 * TDengine 字段类型分组，类型名为小写
 */
public final class TdEngineColumnDataTypeConstant {

    public static final Set<String> STRING_TYPE = Set.of("binary", "varchar", "nchar", "varbinary", "geometry");

    public static final Set<String> BOOLEAN_TYPE = Set.of("bool");

    public static final Set<String> TIMESTAMP_TYPE = Set.of("timestamp");

    public static final Set<String> NUMERIC_TYPES = Set.of("tinyint", "smallint", "int", "bigint", "float", "double",
            "decimal", "tinyint unsigned", "smallint unsigned", "int unsigned", "bigint unsigned");

    public static final Set<String> JSON_TYPE = Set.of("json");

    private TdEngineColumnDataTypeConstant() {
    }
}
