/*
 * Adapts ClickHouse, which has two driver generations keyed by version prefix: "27" for
 * com.clickhouse.jdbc and "20" for the legacy ru.yandex driver. The version prefix "20" selects
 * the legacy jar and URL template; null or any other version selects the 27 ones. When no version
 * is known, autoAdaptDbDriver probes by connecting with the new driver and falls back to "20" on
 * SQLException, then loads the chosen driver. Time zone handling and connection properties are
 * empty.
 */
package com.zensadex.jdbc.plugin.pool.adapter.clickhouse;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.pool.adapter.AbstractDataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.datasource.IsolatedDriverDataSource;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.utils.JarPathHandelUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClickHouseAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(ClickHouseAdapter.class);

    /**
     * Map.of gives no iteration order, but no string starts with both "27" and "20", so the prefix
     * search in getDriver always gives one answer.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "27", "com.clickhouse.jdbc.ClickHouseDriver",
            "20", "ru.yandex.clickhouse.ClickHouseDriver");

    /**
     * Only "com.clickhouse" is isolated, so the legacy ru.yandex package is outside that set.
     * Unlike the PostgreSQL adapter, the version is compared without first being normalized.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig
                            .setDriverType(DbTypeEnum.CLICKHOUSE.getValue())
                            .setIsolatedPackages(Set.of("com.clickhouse")));
            if (driverConfig.getVersion() == null){
                return true;
            }
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {}

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null){
            return VERSION_DRIVER_MAP.get("27");
        }

        // "20.3" selects the ru.yandex driver. "23.8" matches no key and gets the new driver from
        // orElse.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.clickhouse.jdbc.ClickHouseDriver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        // The chosen enum's URL template is formatted with host, port and database. Without a
        // database, a fixed URL with no path is used whatever the version.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);
        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:clickhouse://%s:%d", config.host, config.port);
        }
        return baseUrl;
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        return new Properties();
    }

    /**
     * "20..." maps to the CLICKHOUSE_20_1 jar; null or any other version maps to CLICKHOUSE_27.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null){
            return DriverVersionEnum.CLICKHOUSE_27.getJarPath();
        } else if (dbVersion.startsWith("20")) {
            return DriverVersionEnum.CLICKHOUSE_20_1.getJarPath();
        } else{
            return DriverVersionEnum.CLICKHOUSE_27.getJarPath();
        }
    }

    /**
     * Uses the same prefix rule as getDriverJarPath but returns the enum, whose URL template
     * getUrl uses.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null){
            return DriverVersionEnum.CLICKHOUSE_27;
        } else if (dbVersion.startsWith("20")) {
            return DriverVersionEnum.CLICKHOUSE_20_1;
        } else{
            return DriverVersionEnum.CLICKHOUSE_27;
        }
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        // Probing runs only when no version is set. A version given by the caller is trusted as
        // is.
        if (StringUtils.isBlank(config.getVersion())) {
            String defaultVersion = "27";
            String driverJarPath = IsolatedDriverManager.getDriverJarPath(
                    config.getDbType(),
                    PropertySourceLoader.getDriverConfig().getJarUrl(),
                    defaultVersion
            );
            String defaultDriverClass = VERSION_DRIVER_MAP.get(defaultVersion);
            DriverConfig driverConfig = new DriverConfig().setJarPath(driverJarPath).setDriverClassName(defaultDriverClass).setVersion(defaultVersion);
            // The version is set to "27" before getUrl runs, so the probe URL uses the 27
            // template. The config passed in is changed either way.
            config.setVersion(defaultVersion);
            boolean validDriver = this.validateDriver(driverConfig);
            if (!validDriver) {
                throw new IllegalArgumentException("驱动版本不匹配或版本信息缺失");
            }
            // Reads the driver held on driverConfig after validation has loaded it.
            Driver driver = driverConfig.getDriver();
            // 新版驱动连接失败时回退到旧版驱动
            try (Connection conn = new IsolatedDriverDataSource(driver, this.getUrl(config), config.getUsername(), config.getPassword()).getConnection()) {
                log.info("auto adapt db driver success: {}", conn);
                config.setVersion(defaultVersion);
            } catch (SQLException ignore) {
                config.setVersion("20");
            }
        }
        log.info(">>>> [ClickHouse] after detect version: {}", config.getVersion());
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // Same prefix match as getDriver, so a full version such as "20.3" still finds its
        // driver class.
        String driverClass = getDriver(DbTypeEnum.CLICKHOUSE, config.getVersion());
        try {
            String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), config.getVersion());
            log.info(">>>> [ClickHouse] load driver ... jar path: {}", driverJarPath);
            loadDriver(driverClass, driverJarPath);
            result.setVersion(config.getVersion());
            result.setDriverClassName(driverClass);
            result.setJarUrl(driverJarPath);
            return result;
        } catch (Exception e) {
            log.warn("ClickHouse {} 驱动加载失败: {}", config.getVersion(), e.getMessage());
            // If loading fails, the result falls back to the "27" class without a jar URL, even if
            // "20" was detected.
            String defaultVersion = "27";
            result.setVersion(defaultVersion);
            result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
            return result;
        }
    }
}
