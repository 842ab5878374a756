package com.zensadex.jdbc.plugin.common.constant;

/**
 * Amazon RDS MySQL SQL 常量
 */
public final class AmazonMysqlConstant {

    /**
     * 查询数据库版本
     */
    public static final String DATABASE_VERSION_SQL = "SELECT VERSION()";

    private AmazonMysqlConstant() {
    }
}
