package com.zensadex.starter.common.constant.convert;

/**
 * @description postgresql基础元数据常量
 */
public class PostgresqlBaseInfoSqlConstant {
    public static final String QUERY_ALL_CHARACTER_SETS_SQL = "SHOW CHARACTER SET;";
    public static final String QUERY_ALL_COLLATIONS_SQL = "SHOW COLLATION;";
}
