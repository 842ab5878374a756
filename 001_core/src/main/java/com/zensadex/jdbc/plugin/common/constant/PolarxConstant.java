/*
 * Holds the SQL that reads the PolarDB-X server version; the private constructor blocks
 * instantiation.
 */
package com.zensadex.jdbc.plugin.common.constant;

/**
 * PolarDB-X SQL 常量
 */
public final class PolarxConstant {

    /**
     * 查询数据库版本
     */
    public static final String DATABASE_VERSION_SQL = "SELECT VERSION()";

    private PolarxConstant() {
    }
}
