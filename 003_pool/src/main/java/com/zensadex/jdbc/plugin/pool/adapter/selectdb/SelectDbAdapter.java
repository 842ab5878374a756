/*
 * Connects the pool to SelectDB through the MySQL driver class com.mysql.cj.jdbc.Driver.
 * validateDriver loads that driver in isolation and checks its major version against the
 * configured one. getDriver, getDriverJarPath and getDriverUrl choose the class, the jar and the
 * URL template, and every version resolves to the same class and the SELECTDB_2_1 entry. getUrl
 * and buildConnectionProperties build the connection settings, with certificate content written to
 * temporary key store files. checkAndSetTimezone adjusts an open session, and autoAdaptDbDriver
 * probes the version map and falls back to version "5".
 */
package com.zensadex.jdbc.plugin.pool.adapter.selectdb;

import com.zensadex.jdbc.plugin.common.enums.CertConvertTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.common.utils.CertificateUtils;
import com.zensadex.jdbc.plugin.pool.adapter.AbstractDataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.model.SslConfigInfo;
import com.zensadex.jdbc.plugin.pool.utils.JarPathHandelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

/**
 * selectdb adapter
 */
@Slf4j
public class SelectDbAdapter extends AbstractDataSourceAdapter {

    /**
     * Keys are version prefixes matched with startsWith. The only key is "5", so getDriver and
     * autoAdaptDbDriver never see another version.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "5", "com.mysql.cj.jdbc.Driver"
    );
    /**
     * Appended directly after "?" in getUrl, so it must not start with "&". Every optional
     * parameter added after it does start with "&".
     */
    private static final String COMMON_URL_PARAMS = "serverTimezone=Asia/Shanghai" +
            "&allowPublicKeyRetrieval=true" +
            "&useUnicode=true" +
            "&characterEncoding=utf8" +
            "&tinyInt1isBit=false" +
            "&transformedBitIsBoolean=false";

    /**
     * 校验驱动版本与配置版本的兼容性
     *
     * @param driverConfig 驱动配置
     * @return true 兼容，false 不兼容或驱动加载失败
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // The setters are chained, so each one returns the same DriverConfig. The config is
            // tagged as SELECTDB and limited to the com.mysql package before the isolated load.
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.SELECTDB.getValue())
                            .setIsolatedPackages(Set.of("com.mysql"))
            );

            // With no configured version, a successful load is the only check.
            if (driverConfig.getVersion() == null) {
                return true;
            }

            // 校验逻辑
            int majorVersion = driver.getMajorVersion();
            // Passes the loaded driver's own major version to the shared compatibility check.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            // Load failures and compatibility errors both come back as false, and the exception
            // itself is dropped.
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        // A null connection is a no-op rather than an error.
        if (connection == null) {
            return;
        }

        try {
            // Both zones are selected, but only column 1, the global zone, decides the outcome.
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {
                if (rs.next()) {
                    String globalTimeZone = rs.getString(1);
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");
                    // True unless the global zone is exactly "Asia/Shanghai" or "SYSTEM". For
                    // example "UTC" triggers the change, and so does a null value, because the
                    // whitelist strings never equal null.
                    boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));

                    if (needSetTimeZone) {
                        // 设置时区为Asia/Shanghai
                        log.info("Setting timezone to Asia/Shanghai...");
                        try (Statement setStmt = connection.createStatement()) {
                            // Without GLOBAL this changes only the current session. It uses the
                            // fixed offset +08:00 instead of a named zone.
                            setStmt.execute("SET time_zone = '+08:00'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any SQL failure is rethrown as PoolException, carrying only the original message.
            throw new PoolException(e.getMessage());
        }
    }

    // 获取适配的驱动
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        // A null version falls back to the "5" entry.
        if (version == null) {
            return VERSION_DRIVER_MAP.get("5");
        }
        // Prefix match, so "5.7.99" matches key "5". A non-matching version such as "2.1" reaches
        // orElse, which returns the same class name.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(entry -> version.startsWith(entry.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver");
    }

    /**
     * 获取 MySQL 连接 URL
     *
     * @param  config  连接配置信息，支持：
     *                   - host 数据库主机地址（必填）
     *                   - port 端口（必填）
     *                   - database 数据库名（可选）
     *                   - sslConfig SSL配置（可选）
     * @return 返回格式：jdbc:mysql://host:port/db?params
     * @throws IllegalArgumentException 当输入无效时抛出
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Host and port are mandatory, while database may be empty.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL parameters are added only when useSSL and requireSSL are both true.
        // verifyServerCertificate is not consulted here.
        boolean useSsl = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();

        // Every version yields SELECTDB_2_1. Its template is formatted with host, port and
        // database, in that order.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);
        String baseUrl;
        // A null or empty database skips the template and produces a URL with no path segment.
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(
                    driverVersionEnum.getUrl(),
                    config.host,
                    config.port,
                    config.database
            );
        } else {
            // 无数据库名时，使用MySQL标准URL格式
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }
        return baseUrl + "?"
                + COMMON_URL_PARAMS
                + (useSsl ? "&useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA" : "")
                + (Boolean.TRUE.equals(config.getRewriteBatchedStatements()) ? "&rewriteBatchedStatements=true" : "");

    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // An SSL config object is required even when SSL is switched off.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }

        // The same password protects the written key stores and is handed to the driver. If it is
        // null when certificate content is present, toCharArray throws, and the catch turns that
        // into PoolException.
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }

        // VERIFY_CA is set whenever useSSL is true, whatever the URL says.
        sslProps.setProperty("sslMode", "VERIFY_CA");

        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }

        // Each call writes a new temporary JKS trust store from the CA content. deleteOnExit keeps
        // the file until the JVM exits.
        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                // The trust store is passed as a file: URL, not a plain path.
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // Client certificate and key are both needed; if only one is supplied, the client store is
        // silently skipped.
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }
                sslProps.setProperty("clientCertificateKeyStoreUrl", clientKeyStoreFile.toURI().toURL().toString());
                sslProps.setProperty("clientCertificateKeyStoreType", "PKCS12");
                sslProps.setProperty("clientCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }

        return sslProps;
    }

    /**
     * Every branch, null, "5…" or anything else, returns the SELECTDB_2_1 jar path.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null) {
            return DriverVersionEnum.SELECTDB_2_1.getJarPath();
        }
        if(StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("5")) {
            return DriverVersionEnum.SELECTDB_2_1.getJarPath();
        }
        return DriverVersionEnum.SELECTDB_2_1.getJarPath();
    }

    /**
     * Supplies the URL template used by getUrl. All inputs give SELECTDB_2_1.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) {
            return DriverVersionEnum.SELECTDB_2_1;
        }
        if(dbVersion.startsWith("5")) {
            return DriverVersionEnum.SELECTDB_2_1;
        }
        return DriverVersionEnum.SELECTDB_2_1;
    }

    /**
     * 自动适配并加载可用的 SelectDB 驱动
     * 遍历 VERSION_DRIVER_MAP 中的版本（优先 5.x），尝试加载驱动。
     * 返回第一个加载成功的驱动信息（版本、类名、JAR 路径）。
     * 若所有驱动加载失败，使用默认版本（5.x）返回。
     *
     * @param config 连接配置，用于获取驱动 JAR 路径所需的数据库类型
     * @return AutoAdaptDbDriverInfo 包含可用驱动的版本、类名及 JAR 路径
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // Copies the map keys for iteration. With the single key "5", the fallback loop retries
        // the same version that the first loop already tried.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试 5.x 版本
        for (String version : versionList) {
            if (!version.startsWith("5")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The jar location comes from the connection's db type, the globally configured
                // jar URL and the candidate version.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(
                        config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version
                );
                // Any load failure is logged and the next candidate is tried.
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("SelectDb 驱动加载失败: {}", e.getMessage());
            }
        }

        // 兜底：遍历所有版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(
                        config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version
                );
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("SelectDb {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 所有版本均加载失败，使用默认版本返回
        String defaultVersion = "5";
        // The default result has a version and class name but no jarUrl.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
