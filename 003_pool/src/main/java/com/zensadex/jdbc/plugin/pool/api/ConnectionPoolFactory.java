package com.zensadex.jdbc.plugin.pool.api;

import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

/**
 * Both methods report failure as PoolException. testConnection returns the HikariDataSource itself
 * rather than a single Connection.
 */
public interface ConnectionPoolFactory {

    /**
     * Create pooled connection
     *
     * @param dataSourceConnectionInfo DataSource ConnectionInfo
     * @return Pooled Connection
     */
    Connection getConnection(BaseConnectionInfo dataSourceConnectionInfo) throws PoolException;

    /**
     * Test Connection
     *
     * @param dataSourceConnectionInfo DataSource ConnectionInfo
     * @return HikariDataSource
     */
    HikariDataSource testConnection(BaseConnectionInfo dataSourceConnectionInfo) throws PoolException;
}
