package com.zensadex.jdbc.plugin.common.constant;

/**
 * TDSQL MySQL SQL 常量
 */
public final class TdsqlMysqlConstant {

    /**
     * 查询数据库版本
     */
    public static final String DATABASE_VERSION_SQL = "SELECT VERSION()";

    private TdsqlMysqlConstant() {
    }
}
