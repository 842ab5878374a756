/*
 * Holds the SQL that reads the TiDB server version; the private constructor blocks instantiation.
 */
package com.zensadex.jdbc.plugin.common.constant;

/**
 * TiDB SQL 常量
 */
public final class TiDbSqlConstant {

    /**
     * 查询数据库版本
     */
    public static final String DATABASE_VERSION_SQL = "SELECT VERSION()";

    private TiDbSqlConstant() {
    }
}
