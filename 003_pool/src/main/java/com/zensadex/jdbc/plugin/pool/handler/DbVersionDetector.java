/*
 * Looks up a version query for each database type in a static map that is filled once and only
 * read afterwards, runs it on a connection and returns the first column of the first row.
 * getVersion opens a temporary pool from the connection details, borrows one connection and hands
 * it to detect. Try-with-resources closes the connection and then the pool, so each call pays the
 * full cost of creating and shutting down a pool.
 */
package com.zensadex.jdbc.plugin.pool.handler;

import com.zensadex.jdbc.plugin.common.constant.AmazonMysqlConstant;
import com.zensadex.jdbc.plugin.common.constant.DorisConstant;
import com.zensadex.jdbc.plugin.common.constant.MariaDbSqlConstant;
import com.zensadex.jdbc.plugin.common.constant.MysqlSqlConstant;
import com.zensadex.jdbc.plugin.common.constant.PolarMysqlConstant;
import com.zensadex.jdbc.plugin.common.constant.PolarxConstant;
import com.zensadex.jdbc.plugin.common.constant.SelectDbSqlConstant;
import com.zensadex.jdbc.plugin.common.constant.StarRocksSqlConstant;
import com.zensadex.jdbc.plugin.common.constant.TdsqlMysqlConstant;
import com.zensadex.jdbc.plugin.common.constant.TdsqlcConstant;
import com.zensadex.jdbc.plugin.common.constant.TiDbSqlConstant;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.factory.DefaultConnectionPoolFactory;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members; the private constructor throws, so even reflective instantiation
 * fails.
 */
public final class DbVersionDetector {

    // 数据库版本查询SQL映射
    private static final Map<DbTypeEnum, String> VERSION_QUERIES = new HashMap<>();

    static {
        // 初始化各数据库版本查询SQL
        VERSION_QUERIES.put(DbTypeEnum.MYSQL, MysqlSqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.DORIS, DorisConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.MARIADB, MariaDbSqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.STARROCKS, StarRocksSqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.SELECTDB, SelectDbSqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.TIDB, TiDbSqlConstant.DATABASE_VERSION_SQL);
        // This query can return several rows, but detect reads only the first one.
        VERSION_QUERIES.put(DbTypeEnum.ORACLE, "SELECT BANNER FROM v$version");
        VERSION_QUERIES.put(DbTypeEnum.POSTGRESQL, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.SQLSERVER, "SELECT @@VERSION AS VERSION;");
        // Unlike the Oracle query, this one limits the result to a single row.
        VERSION_QUERIES.put(DbTypeEnum.DM, "SELECT BANNER FROM v$version LIMIT 1");
        VERSION_QUERIES.put(DbTypeEnum.KINGBASE, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.TIMESCALEDB, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.POLARMYSQL, PolarMysqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.POLARPOSTGRESQL, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.POLARX, PolarxConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.TDSQLMYSQL, TdsqlMysqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.TDSQLA, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.TDSQLC, TdsqlcConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.TDSQLPOSTGRESQL, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.AMAZONMYSQL, AmazonMysqlConstant.DATABASE_VERSION_SQL);
        VERSION_QUERIES.put(DbTypeEnum.AMAZONPOSTGRESQL, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.DUCKDB, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.IBMDB2, "SELECT SERVICE_LEVEL AS \"version\" FROM TABLE (SYSPROC.ENV_GET_INST_INFO()) AS INSTANCEINFO;");
        VERSION_QUERIES.put(DbTypeEnum.CLICKHOUSE, "SELECT version()");
        VERSION_QUERIES.put(DbTypeEnum.TDENGINE, "SELECT server_version()");
        VERSION_QUERIES.put(DbTypeEnum.IOTDB, "SHOW VERSION");
    }

    /**
     * 检测数据库版本
     *
     * @param conn   数据库连接
     * @param dbType 数据库类型
     * @return 数据库版本字符串
     * @throws SQLException 数据库异常
     */
    public static String detect(Connection conn, DbTypeEnum dbType) throws SQLException {
        // A null type is rejected with an exception rather than being treated like an unsupported
        // type.
        if (dbType == null) {
            throw new IllegalArgumentException("dbType is blank");
        }

        // A type that was never put in the map gets null back, and the connection is not touched
        // at all.
        String versionSql = VERSION_QUERIES.get(dbType);
        if (StringUtils.isBlank(versionSql)) {
            return null;
        }

        // The statement and result set are closed on both return and failure, and any SQLException
        // reaches the caller unchanged.
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(versionSql)) {

            // An empty result gives the literal "unknown". Callers can therefore tell an
            // unsupported type (null) apart from a query that returned no rows ("unknown").
            return rs.next() ? rs.getString(1) : "unknown";
        }
    }

    /**
     * 获取数据库版本
     *
     * @param connectionInfo 连接信息
     * @return 数据库版本
     * @throws Exception 数据库异常
     */
    public static String getVersion(BaseConnectionInfo connectionInfo) throws Exception {
        // Resources close in reverse order, so the connection goes back to the pool before the
        // pool itself is closed.
        try (HikariDataSource dataSource = DefaultConnectionPoolFactory.getInstance().testConnection(connectionInfo);
            Connection tempConn = dataSource.getConnection()) {
            return DbVersionDetector.detect(tempConn, connectionInfo.getDbType());
        }
    }

    private DbVersionDetector() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
