/*
 * Builds JDBC connection details from a DatabaseInfo and opens or closes connections through
 * DBUtil. getDatabaseConnectorByDatabaseInfo builds the URL with getJdbcUrl and copies the driver,
 * credentials and type into a DatabaseConnector. getConnection and testConnection then use that
 * connector. The close methods only forward to DBUtil.
 */
package com.zensadex.starter.common.util;

import com.zensadex.starter.common.connector.DatabaseConnector;
import com.zensadex.starter.common.connector.DatabaseInfo;
import com.zensadex.starter.common.enums.DatabaseHeaderEnum;
import com.zensadex.starter.common.enums.DatasourceTypeEnum;
import com.zensadex.starter.common.exception.BaseException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接工具类
 * <p>
 * 用于处理数据库连接相关操作,包括获取连接、关闭资源、构建JDBC URL等功能
 * </p>
 *
 */
public class DatabaseConnectionUtil {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionUtil.class);

    /**
     * 根据数据库连接器信息获取数据库连接
     * <p>
     * 使用提供的连接器信息获取数据库连接
     * </p>
     *
     * @param connector 数据库连接器信息
     * @return 数据库连接对象
     */
    public static Connection getConnection(DatabaseConnector connector){
        // The connector's type field is not passed on; only the driver, URL and credentials reach
        // DBUtil.
        return DBUtil.getConnection(connector.getDriver(), connector.getJdbcUrl(), connector.getUsername(), connector.getPassword());
    }

    /**
     * 关闭结果集
     *
     * @param rs 要关闭的结果集
     */
    public static void close(ResultSet rs) {
        DBUtil.close(rs);
    }

    /**
     * 关闭数据库语句
     *
     * @param statement 要关闭的语句对象
     */
    public static void close(Statement statement) {
        DBUtil.close(statement);
    }

    /**
     * 关闭数据库连接
     *
     * @param conn 要关闭的连接对象
     */
    public static void close(Connection conn) {
        DBUtil.close(conn);
    }

    /**
     * 根据数据库连接信息生成JDBC URL
     * <p>
     * 根据不同的数据库类型生成相应的JDBC消息格式的URL
     * </p>
     *
     * @param host     数据库主机地址
     * @param port     数据库端口
     * @param database 数据库名称
     * @param type     数据库类型
     * @return JDBC URL字符串
     */
    public static String getJdbcUrl(String host, Integer port, String database, DatasourceTypeEnum type) {
        if (type == null) {
            throw new  BaseException("数据源类型不能为空");
        }
        // A blank database name leaves the path off entirely, so the URL points only at the host
        // and port.
        String databaseStr = StringUtils.isNotBlank(database) ? "/" + database : "";
        String url = "";
        switch (type) {
            case MYSQL:
                // For example, host db, port 3306 and database sales give header +
                // "db:3306/sales?characterEncoding=UTF-8&useSSL=false&serverTimezone=Asia/Shanghai".
                // A null port is written as the text "null".
                url = DatabaseHeaderEnum.getDatabaseHeader(type) + host + ":" + port + databaseStr + "?characterEncoding=UTF-8&useSSL=false&serverTimezone=Asia/Shanghai";
                break;
            case MSSQL:
                // SQL Server takes the database as a ";database=" property, not a "/" path. For
                // example, db, 1433 and sales give header + "db:1433;database=sales".
                databaseStr = StringUtils.isNotBlank(database) ? ";database=" + database : "";
                //sqlserver连接格式需要有连接符;
                url = DatabaseHeaderEnum.getDatabaseHeader(type) + host + ":" + port + databaseStr;
                break;
            default:
                // Every other type uses header + host:port/database with no query parameters. The
                // header prefix for each type comes from DatabaseHeaderEnum.
                url = DatabaseHeaderEnum.getDatabaseHeader(type) + host + ":" + port + databaseStr;
        }
        return url;
    }

    /**
     * 构建数据库连接
     *
     * @param databaseInfo 数据库信息
     * @return 连接器
     */
    public static DatabaseConnector getDatabaseConnectorByDatabaseInfo(DatabaseInfo databaseInfo) {
        // When only an instance is set, it is used as the database name. This changes the
        // DatabaseInfo that the caller passed in, and an explicit database name always wins over
        // the instance.
        if (databaseInfo.getInstance() != null && databaseInfo.getDatabaseName() == null) {
            databaseInfo.setDatabaseName(databaseInfo.getInstance());
        }
        String jdbcUrl = getJdbcUrl(databaseInfo.getHost(), databaseInfo.getPort(), databaseInfo.getDatabaseName(), databaseInfo.getType());
        DatabaseConnector databaseConnector = new DatabaseConnector();
        databaseConnector.setJdbcUrl(jdbcUrl);
        databaseConnector.setDriver(databaseInfo.getDriver());
        databaseConnector.setUsername(databaseInfo.getUsername());
        databaseConnector.setPassword(databaseInfo.getPassword());
        databaseConnector.setType(databaseInfo.getType());
        return databaseConnector;
    }

    /**
     * 测试和数据库连接是否成功
     *
     * @param databaseInfo 数据库连接信息
     * @return 连接测试结果
     */
    public static Boolean testConnection(DatabaseInfo databaseInfo) {
        DatabaseConnector connector = getDatabaseConnectorByDatabaseInfo(databaseInfo);
        Connection conn = null;
        // The method never returns false. A failure can only show up as an exception from
        // getConnection or close, and the connection is closed straight away because it only needs
        // to open.
        conn = getConnection(connector);
        close(conn);
        return true;
    }

}
