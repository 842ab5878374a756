package com.zensadex.starter.common.util;

import com.zensadex.starter.common.exception.BaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC 连接的获取与关闭
 */
public final class DBUtil {

    private static final Logger log = LoggerFactory.getLogger(DBUtil.class);

    /**
     * Loads the driver class when one is named, then opens the connection. A missing driver or a
     * refused connection becomes a BaseException that carries the cause.
     */
    public static Connection getConnection(String driver, String jdbcUrl, String username, String password) {
        try {
            if (StringUtils.isNotBlank(driver)) {
                Class.forName(driver);
            }
            return DriverManager.getConnection(jdbcUrl, username, password);
        } catch (ClassNotFoundException | SQLException e) {
            throw new BaseException("数据库连接失败: " + e.getMessage(), e);
        }
    }

    /**
     * Closes a connection, statement or result set; null is skipped and a failure is only logged.
     */
    public static void close(AutoCloseable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Exception e) {
            log.warn("关闭数据库资源失败", e);
        }
    }

    private DBUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
