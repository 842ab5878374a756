/*
 * Holds the SQL that reads the Doris server version; the private constructor blocks instantiation.
 */
package com.zensadex.jdbc.plugin.common.constant;

/**
 * Doris SQL 常量
 */
public final class DorisConstant {

    /**
     * 查询数据库版本
     */
    public static final String DATABASE_VERSION_SQL = "SELECT VERSION()";

    private DorisConstant() {
    }
}
