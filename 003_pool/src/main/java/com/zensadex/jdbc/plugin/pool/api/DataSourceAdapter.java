package com.zensadex.jdbc.plugin.pool.api;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.util.Properties;

/**
 * DataSourceAdapterFactory keeps one shared instance per database type, so any state an
 * implementation holds is shared by every caller of that type.
 */
public interface DataSourceAdapter {


    /**
     * validate custom db driver
     *
     * @param driverConfig driverConfig
     * @return boolean
     */
    boolean validateDriver(DriverConfig driverConfig);

    /**
     * check and set the timezone of the connection
     *
     * @param connection connection
     */
    void checkAndSetTimezone(Connection connection);

    /**
     * getDataSource assemble HikariDataSource
     *
     * @param info datasourceinfo
     * @return HikariDataSource
     */
    HikariDataSource createDataSource(BaseConnectionInfo info);

    /**
     * get db driver by dbType
     *
     * @param dbType dbType
     * @param key key
     * @return String
     */
    String getDriver(DbTypeEnum dbType, String key);

    /**
     * get assemble url
     *
     * @param info info
     * @return String
     */
    String getUrl(BaseConnectionInfo info);

    /**
     * build connection properties
     *
     * @param info info
     * @return Properties
     */
    Properties buildConnectionProperties(BaseConnectionInfo info)throws PoolException;

    /**
     * Get database driver JAR file path.
     *
     * @param jarList jarList
     * @return Driver JAR file path
     */
    String getDriverJarPath(String jarList) throws PoolException;

    /**
     * Automatically adapt to the database version and dynamically adjust the JDBC driver ClassName and URL configuration.
     * @param info DataSourceConnectionInfo
     * @return Returns a list of available JDBC driver ClassNames and URLs.
     */
    AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo info);
}
