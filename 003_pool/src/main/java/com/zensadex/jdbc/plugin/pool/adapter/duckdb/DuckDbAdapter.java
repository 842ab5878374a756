/*
 * Supplies the DuckDB side of the pooling layer. The driver jar is found from the configured jar
 * base URL and the version, the driver is loaded in isolation, and createDataSource wraps it in a
 * Hikari pool whose connections use the fixed URL from getUrl. Version lookups all resolve to the
 * single 1.2 entry, and no time zone or connection properties are applied.
 */
package com.zensadex.jdbc.plugin.pool.adapter.duckdb;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.pool.adapter.AbstractDataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.datasource.IsolatedDriverDataSource;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.ConnectionOptions;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.properties.DriverProperties;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DuckDB数据库连接适配器实现类
 * 提供DuckDB数据库连接的特定实现逻辑，包括：
 * - DuckDB驱动兼容性处理
 * - 连接URL构建
 * - 连接池创建
 * - 版本与驱动映射管理
 */
public class DuckDbAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(DuckDbAdapter.class);


    // DuckDB版本与驱动类的映射表
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "1.2", "org.duckdb.DuckDBDriver"
    );

    /**
     * Builds the pool in a fixed order: resolve the jar, describe it in a DriverConfig, load it
     * through validateDriver, then hand driverCfg.getDriver() to IsolatedDriverDataSource.
     */
    @Override
    public HikariDataSource createDataSource(BaseConnectionInfo config) {
        try {
            // 动态加载对应版本的JAR
            DriverProperties driverConfig = PropertySourceLoader.getDriverConfig();
            // The jar path depends on the db type, the configured jar base URL and the requested
            // version.
            String driverJarPath = IsolatedDriverManager
                    .getDriverJarPath(config.getDbType(), driverConfig.getJarUrl(), config.getVersion());

            DriverConfig driverCfg = new DriverConfig().setJarPath(driverJarPath).setDriverClassName(config.getDriverClassName()).setVersion(config.getVersion());

            // 验证驱动兼容性
            validateDriver(driverCfg);

            HikariConfig hikariConfig = new HikariConfig();
            // Connections come from the isolated driver with getUrl's constant URL, so host, port
            // and database play no part in the URL.
            hikariConfig.setDataSource(new IsolatedDriverDataSource(driverCfg.getDriver(),
                    getUrl(config), config.getUsername(), config.getPassword()));

            // Pool names look like localhost:0:(u) for host localhost, port 0 and username u, even
            // though the URL ignores these values.
            hikariConfig.setPoolName(String.format("%s:%s:(%s)",
                    config.getHost(),
                    config.getPort(),
                    config.getUsername()));


            ConnectionOptions baseOptions = config.getConnectionOptions();
            if (Objects.nonNull(baseOptions)) {
                // The leak detection threshold is copied whenever options exist; the other
                // settings are copied only when non-null, leaving Hikari's defaults otherwise.
                hikariConfig.setLeakDetectionThreshold(baseOptions.getLeakDetectionThreshold());
                if (baseOptions.getMaximumPoolSize()!=null){
                    hikariConfig.setMaximumPoolSize(baseOptions.getMaximumPoolSize());
                }
                if (baseOptions.getMinimumIdle()!=null){
                    hikariConfig.setMinimumIdle(baseOptions.getMinimumIdle());
                }
                if (baseOptions.getIdleTimeout()!=null){
                    hikariConfig.setIdleTimeout(baseOptions.getIdleTimeout());
                }
                if (baseOptions.getMaxLifetime()!=null){
                    hikariConfig.setMaxLifetime(baseOptions.getMaxLifetime());
                }

                if (baseOptions.getConnectionTimeout()!=null){
                    hikariConfig.setConnectionTimeout(baseOptions.getConnectionTimeout());
                }
            }
            // Passing a config to the HikariDataSource constructor starts the pool at once.
            return new HikariDataSource(hikariConfig);
        } catch (Exception e) {
            // Any failure is rethrown unchecked with only the original message.
            throw new RuntimeException(e.getMessage());
        }
    }



    /**
     * 验证数据库驱动是否符合DuckDB驱动标准
     * 使用隔离的类加载器加载驱动并验证兼容性
     *
     * @param driverConfig 驱动配置
     * @return 驱动是否有效并符合要求
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // Uses the DuckDB type and org.duckdb as the isolated package prefix; a load failure
            // is logged and returns false.
            Driver driver= IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.DUCKDB.getValue()).setIsolatedPackages(Set.of("org.duckdb"))
            );

            // 未指定版本时不做版本校验
            if (driverConfig.getVersion() == null) {
                return true;
            }
            // 检查版本兼容性
            int majorVersion = driver.getMajorVersion();

            // Returns the inherited checkVersionCompatibility result for the driver's major
            // version and the configured version.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            log.warn("DuckDB driver validation failed", e);
            return false;
        }
    }


    /**
     * A no-op: nothing is queried or set on the connection.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        // DuckDB无需设置时区
    }


    /**
     * 根据数据库类型和版本获取对应的驱动类名
     * 如果未指定版本，返回默认的DuckDB驱动
     *
     * @param dbType 数据库类型
     * @param version 数据库版本，可为null
     * @return 对应的驱动类名
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            // A null version picks the "1.2" entry.
            return VERSION_DRIVER_MAP.get("1.2");
        }
        // Otherwise the first key prefixing the version wins, e.g. "1.2.1" matches "1.2"; "0.9"
        // matches nothing and falls back to the same class, so every input yields
        // org.duckdb.DuckDBDriver.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("org.duckdb.DuckDBDriver");
    }

    /**
     * 构建DuckDB数据库连接URL（内存库）
     *
     * @param config 数据库连接信息
     * @return DuckDB数据库连接URL
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {

        // config is not read, so every call returns this same URL.
        return "jdbc:duckdb:";
    }


    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // No driver properties are supplied for DuckDB.
        return new Properties();
    }

    /**
     * 根据数据库版本获取JAR包路径
     *
     * @param dbVersion 数据库版本
     * @return JAR包路径
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {

        // Null, empty, 1-prefixed and any other version all resolve to the DUCKDB_1_2 jar.
        if (dbVersion==null){
            return DriverVersionEnum.DUCKDB_1_2.getJarPath();
        }
        if (StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("1")) {
            return DriverVersionEnum.DUCKDB_1_2.getJarPath();
        }
        return DriverVersionEnum.DUCKDB_1_2.getJarPath();
    }

    /**
     * Unlike the Doris adapter, nothing is loaded here: version 1.2 and its class are returned
     * directly, with no jar URL set.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();

        // 直接使用默认版本
        String defaultVersion = "1.2";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }



}
