/*
 * Holds MySQL statements that list every character set and collation the server offers.
 */
package com.zensadex.starter.common.constant.convert;

/**
 * @description Mysql基础元数据常量
 */
public class MysqlBaseInfoSqlConstant {
    public static final String QUERY_ALL_CHARACTER_SETS_SQL = "SHOW CHARACTER SET;";
    public static final String QUERY_ALL_COLLATIONS_SQL = "SHOW COLLATION;";
}
