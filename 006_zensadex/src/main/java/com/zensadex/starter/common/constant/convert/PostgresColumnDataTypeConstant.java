/*
 * Groups PostgreSQL column type names, including short aliases and long spelled-out forms, into
 * lists by value category. A name can be classified by list membership.
 */
package com.zensadex.starter.common.constant.convert;

import java.util.Arrays;
import java.util.List;

/**
 * @description 字段类型常量
 */

public class PostgresColumnDataTypeConstant {

    public static final List<String> STRING_TYPE =
        List.of("json", "jsonb", "char", "varchar", "character varying", "char varying", "character", "character_data", "text", "uuid",
            "xml", "inet", "macaddr", "name", "serial", "bigserial");
    /**
     * Built with Arrays.asList rather than List.of, so set is allowed but add and remove are not.
     * Its entries are upper case.
     */
    public static final List<String> JSON_TYPE = Arrays.asList("JSON", "JSONB");
    public static final List<String> INT_TYPE = List.of("int", "int2", "integer", "smallint", "bigint", "bit");
    /**
     * Upper case, while INT_TYPE holds lower-case bigint. An exact contains check for "bigint"
     * matches INT_TYPE only.
     */
    public static final List<String> LONG_TYPE = List.of("INT8", "BIGINT");
    public static final List<String> FLOAT_TYPE = List.of("float4", "real");
    public static final List<String> DOUBLE_TYPE = List.of("float8", "double precision");
    public static final List<String> DECIMAL_TYPE = List.of("decimal", "numeric", "money");
    /**
     * Covers both the with- and without-time-zone forms plus short aliases such as timestamptz.
     */
    public static final List<String> DATE_TYPE = List.of("date", "abstime", "time", "time with time zone", "time without time zone", "timestamp",
        "time_stamp", "timestamp with time zone", "timestamp without time zone", "timestamptz", "timestz");
    public static final List<String> BINARY_TYPE = List.of("bytea");
}
