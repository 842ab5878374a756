/*
 * Adapts the connection pool to Dameng databases. It maps a version string to a driver class,
 * builds the jdbc:dm URL and SSL properties, picks a driver jar, and validates or auto-detects a
 * driver. validateDriver loads the driver through IsolatedDriverManager with the dm.jdbc package
 * isolated, then compares the driver's major version with the formatted configured version using
 * the inherited checkVersionCompatibility. autoAdaptDbDriver resolves jar paths from the
 * configured jar URL and tries each mapped version. If every load fails, it falls back to version
 * 8 with no jar URL. Timezone handling does nothing.
 */
package com.zensadex.jdbc.plugin.pool.adapter.dameng;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.common.utils.VersionFormatUtils;
import com.zensadex.jdbc.plugin.pool.adapter.AbstractDataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.utils.JarPathHandelUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DamengAdapter extends AbstractDataSourceAdapter {

    /**
     * The only key is "8". getDriver matches keys by prefix and autoAdaptDbDriver iterates over
     * them, so adding a version here extends both.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of("8",
            "dm.jdbc.driver.DmDriver");
    private final static Logger log = LoggerFactory.getLogger(DamengAdapter.class);

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {

        try {
            // The driver type and isolated packages are set on driverConfig before loading, and
            // the result of those chained setters is what loadDriver receives.
            Driver driver = IsolatedDriverManager
                    .loadDriver(driverConfig.setDriverType(DbTypeEnum.DM.getValue()).setIsolatedPackages(Set.of("dm.jdbc")));
            // The configured version is overwritten with its formatted form. A null result means
            // there is no version to compare, so any driver that loaded is accepted.
            driverConfig.setVersion(VersionFormatUtils.formatDamengVersion(driverConfig.getVersion()));
            if (driverConfig.getVersion() == null) {
                return true;
            }

            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception ex) {
            // Any failure while loading or comparing, including a missing driver class, reports
            // the driver as invalid instead of throwing.
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) {

        // nothing to do
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {

        // Without a version, the version-8 class is returned. Otherwise the first key that
        // prefixes the version wins, so "8.1.3" matches "8". A version such as "7" matches no key
        // and still gets the same DmDriver class through orElse.
        if (version == null) {
            return VERSION_DRIVER_MAP.get("8");
        }
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("dm.jdbc.driver.DmDriver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {

        if (config == null || config.getHost() == null || config.getPort() <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        if (config.getConnectRecipe() == null) {
            throw new IllegalArgumentException("connect recipe must be provided");
        }
        // SSL URL parameters are added only when both useSSL and requireSSL are set, while
        // buildConnectionProperties below checks useSSL alone.
        boolean useSSL = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();

        String baseUrl = String.format("jdbc:dm://%s:%d", config.getHost(), config.getPort());
        StringBuilder params = new StringBuilder();
        if (useSSL) {
            params.append("?").append("ssl").append("=").append("true").append("&")
                    .append("sslMode").append("=").append("verify_ca");
        }

        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append(params.isEmpty() ? "?" : "&");
            params.append("defaultBatchValue=100");
        }

        return baseUrl + params;
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {

        // Without an SSL config that enables SSL, no SSL properties are returned.
        if (info == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO cannot be null.");
        }
        if (info.getSslConfig() == null || !Boolean.TRUE.equals(info.getSslConfig().getUseSSL())) {
            return new Properties();
        }

        // SSL Configuration
        Properties sslProps = new Properties();
        // These three SSL properties are fixed values and take no certificate content from the SSL
        // config.
        sslProps.setProperty("dm.net.ssl_cipher_suites", "(SSL_RSA_WITH_AES_256_CBC_SHA)");
        sslProps.setProperty("dm.net.ssl_version", "1.2");
        sslProps.setProperty("dm.net.ssl", "true");

        return sslProps;
    }

    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {

        // 未传递version时，默认为8
        if (dbVersion == null) {
            return DriverVersionEnum.DAMENG_8.getJarPath();
        }
        // Every branch of this method returns the DAMENG_8 jar path, whatever version is passed
        // in.
        dbVersion = VersionFormatUtils.formatOracleVersion(dbVersion);
        if (StringUtils.isNotEmpty(dbVersion)) {
            return DriverVersionEnum.DAMENG_8.getJarPath();
        }
        return DriverVersionEnum.DAMENG_8.getJarPath();
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {

        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // The first pass tries only keys starting with "8". A failed load is logged and the next
        // key is tried.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        for (String version : versionList) {
            if (!version.startsWith("8")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("Dameng 驱动加载失败: {}", e.getMessage());
            }
        }
        // The second pass tries every key regardless of prefix, so keys already tried in the first
        // pass are tried again.
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("Dameng {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // When no driver loads, the result names version 8 and its class but leaves the jar URL
        // unset.
        String defaultVersion = "8";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
