/*
 * Holds the SQL that reads the TDSQL-C server version; the private constructor blocks
 * instantiation.
 */
package com.zensadex.jdbc.plugin.common.constant;

/**
 * TDSQL-C SQL 常量
 */
public final class TdsqlcConstant {

    /**
     * 查询数据库版本
     */
    public static final String DATABASE_VERSION_SQL = "SELECT VERSION()";

    private TdsqlcConstant() {
    }
}
