/*
 * Holds PostgreSQL queries listing distinct encodings from pg_conversion, and each collation with
 * its encoding. The result columns are aliased to Charset and Collation.
 */
package com.zensadex.starter.common.constant.convert;

/**
 * @description postgresql基础元数据常量
 */
public class PostgresqlBaseInfoSqlConstant {
    public static final String QUERY_ALL_CHARACTER_SETS_SQL = "SELECT DISTINCT pg_encoding_to_char(conforencoding) AS \"Charset\" FROM pg_conversion ORDER BY 1;";
    public static final String QUERY_ALL_COLLATIONS_SQL = "SELECT collname AS \"Collation\", pg_encoding_to_char(collencoding) AS \"Charset\" FROM pg_collation ORDER BY 1;";
}
