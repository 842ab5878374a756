/*
 * Tests DatabaseConnectionUtil in two ways. testConnection is run against a live PostgreSQL
 * server: valid settings must return true, and a wrong password or a driver class that cannot be
 * loaded must raise BaseException. getJdbcUrl is checked for the URL it builds for each supported
 * type and for a null type.
 */
package com.zensadex.starter.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zensadex.starter.common.connector.DatabaseInfo;
import com.zensadex.starter.common.enums.DatasourceTypeEnum;
import com.zensadex.starter.common.exception.BaseException;

import org.junit.jupiter.api.Test;

/**
 * Runs against the PostgreSQL server on loopback (user and password zensadex, database zensadex).
 */
class DatabaseConnectionUtilTest {

    /**
     * Builds the settings for the local PostgreSQL server. Only the password varies, so each
     * failing case has a single cause.
     */
    private static DatabaseInfo postgres(String password) {
        DatabaseInfo info = new DatabaseInfo();
        info.setHost("127.0.0.1");
        info.setPort(5432);
        info.setInstance("zensadex");
        info.setType(DatasourceTypeEnum.POSTGRES);
        info.setDriver("org.postgresql.Driver");
        info.setUsername("zensadex");
        info.setPassword(password);
        return info;
    }

    @Test
    void connectsToRealDatabaseAndReportsFailures() {
        assertTrue(DatabaseConnectionUtil.testConnection(postgres("zensadex")));
        assertThrows(BaseException.class, () -> DatabaseConnectionUtil.testConnection(postgres("wrong")));

        // The credentials stay valid and only the driver class changes to one that cannot be
        // loaded, so the failure comes from loading the driver, not from logging in.
        DatabaseInfo noDriver = postgres("zensadex");
        noDriver.setDriver("org.example.MissingDriver");
        assertThrows(BaseException.class, () -> DatabaseConnectionUtil.testConnection(noDriver));
    }

    @Test
    void buildsUrlPerDatabaseType() {
        // MySQL URLs get fixed encoding, SSL and timezone query parameters. SQL Server puts the
        // database after a semicolon instead of a slash.
        assertEquals("jdbc:mysql://h:3306/db?characterEncoding=UTF-8&useSSL=false&serverTimezone=Asia/Shanghai",
                DatabaseConnectionUtil.getJdbcUrl("h", 3306, "db", DatasourceTypeEnum.MYSQL));
        assertEquals("jdbc:sqlserver://h:1433;database=db",
                DatabaseConnectionUtil.getJdbcUrl("h", 1433, "db", DatasourceTypeEnum.MSSQL));
        // A blank instance name leaves the PostgreSQL URL with no database path at all, and a null
        // type throws BaseException instead of returning a URL.
        assertEquals("jdbc:postgresql://h:5432",
                DatabaseConnectionUtil.getJdbcUrl("h", 5432, " ", DatasourceTypeEnum.POSTGRES));
        assertThrows(BaseException.class, () -> DatabaseConnectionUtil.getJdbcUrl("h", 1, "db", null));
    }
}
