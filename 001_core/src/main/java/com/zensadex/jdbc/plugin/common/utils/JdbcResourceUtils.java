/*
 * Closes JDBC connections without letting a close failure reach the caller.
 */
package com.zensadex.jdbc.plugin.common.utils;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC 资源工具
 */
public final class JdbcResourceUtils {

    private static final Logger log = LoggerFactory.getLogger(JdbcResourceUtils.class);

    private JdbcResourceUtils() {
    }

    /**
     * 关闭连接；null 忽略，关闭失败只记录日志
     *
     * @param connection 数据库连接
     */
    public static void closeConnection(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            // Only the message is logged, not the stack trace, and the exception is not rethrown.
            log.warn("关闭数据库连接失败: {}", e.getMessage());
        }
    }
}
