/*
 * Sorts lowercase Doris type names into category sets, so a column type is classified by a
 * contains lookup on each set. No name appears in two sets, so at most one set matches. Unsigned
 * forms are separate entries, so the lookup needs the full name, such as "int unsigned". The sets
 * come from Set.of, so contains(null) throws NullPointerException.
 */
package com.zensadex.jdbc.plugin.common.constant.convert;

import java.util.Set;

/**
 * Doris 字段类型分组，类型名为小写（含经 MySQL 协议驱动读出的类型名）
 */
public final class DorisColumnDataTypeConstant {

    public static final Set<String> STRING_TYPE = Set.of("char", "varchar", "string", "text", "tinytext",
            "mediumtext", "longtext");

    /**
     * Nested and semi-structured types, including json and variant, form their own group here
     * rather than joining STRING_TYPE.
     */
    public static final Set<String> STRUCT_TYPE = Set.of("array", "map", "struct", "json", "jsonb", "variant");

    public static final Set<String> AGG_TYPE = Set.of("hll", "bitmap", "quantile_state", "agg_state");

    public static final Set<String> IP_TYPE = Set.of("ipv4", "ipv6");

    public static final Set<String> DATE_TYPE = Set.of("date", "datev2");

    public static final Set<String> TIME_TYPE = Set.of("time");

    public static final Set<String> DATETIME_TYPE = Set.of("datetime", "datetimev2", "timestamp");

    public static final Set<String> NUMERIC_TYPE = Set.of("boolean", "bit", "tinyint", "smallint", "int", "integer",
            "bigint", "largeint", "float", "double", "decimal", "decimalv2", "decimalv3", "tinyint unsigned",
            "smallint unsigned", "int unsigned", "bigint unsigned", "decimal unsigned");

    private DorisColumnDataTypeConstant() {
    }
}
