/*
 * Adapts the connection pool to StarRocks by way of the MySQL driver class
 * com.mysql.cj.jdbc.Driver, which every version entry maps to. getUrl and
 * buildConnectionProperties together describe a connection. The URL carries fixed encoding and
 * timezone parameters plus optional SSL and batch flags. The properties add the SSL mode and the
 * trust and client key stores, which are written to temporary files. validateDriver loads drivers
 * through the isolated driver manager and autoAdaptDbDriver through the inherited loadDriver,
 * while checkAndSetTimezone runs on an open connection to align its session timezone; the static
 * version map and URL parameter string are the only shared state.
 */
package com.zensadex.jdbc.plugin.pool.adapter.starrocks;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StarRocks数据库适配器实现，通过MySQL驱动连接。
 */
public class StarRocksAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(StarRocksAdapter.class);

    /**
     * 版本和驱动类名的映射。
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "5", "com.mysql.cj.jdbc.Driver",
            "8", "com.mysql.cj.jdbc.Driver"
    );

    /**
     * 通用JDBC连接参数。
     */
    private static final String COMMON_URL_PARAMS =
            "serverTimezone=Asia/Shanghai" +
                    "&allowPublicKeyRetrieval=true" +
                    "&useUnicode=true" +
                    "&characterEncoding=utf8" +
                    "&tinyInt1isBit=false" +
                    "&transformedBitIsBoolean=false";

    /**
     * The setters are applied to the caller's DriverConfig, marking it as StarRocks and isolating
     * the com.mysql packages before loading. With no requested version, a successful load alone
     * returns true; otherwise the driver's major version goes to the inherited compatibility
     * check. Any exception from loading or checking yields false and is not logged.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    .setDriverType(DbTypeEnum.STARROCKS.getValue())
                    .setIsolatedPackages(Set.of("com.mysql")));

            if (driverConfig.getVersion() == null) {
                return true;
            }
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        // A null connection is skipped without error.
        if (connection == null) {
            return;
        }
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {
            // If the query returns no row, nothing is changed. Only column 1, the global zone, is
            // compared; the session zone in column 2 is fetched but not read. The match is exact
            // and case-sensitive, so asia/shanghai would still trigger the SET.
            if (rs.next()) {
                String globalTimeZone = rs.getString(1);
                List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");
                boolean needSetTimeZone = whiteTimeZones.stream()
                        .noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));
                // 全局时区为 Asia/Shanghai 或 SYSTEM 时不设置，否则将会话时区设为 +08:00
                if (needSetTimeZone) {
                    log.info("Setting timezone to " + "Asia/Shanghai" + "...");
                    // A second statement is used because re-executing stmt would close the result
                    // set still being read.
                    try (Statement setStmt = connection.createStatement()) {
                        setStmt.execute("SET time_zone = '+08:00'");
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is passed on to PoolException, not the exception itself.
            throw new PoolException(e.getMessage());
        }
    }

    /**
     * dbType is ignored. The version is matched by prefix against the map keys: 5.7.44 picks key
     * 5, 8.0 picks key 8, anything else such as 3.2 falls to the orElse value, and null uses key
     * 5. Every path yields the same class name.
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("5");
        }

        // 按版本前缀匹配驱动类名
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // The port test rejects both an unset 0 and negative values; host is checked only for
        // null, so an empty host passes.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL parameters enter the URL only when both useSSL and requireSSL are true. With useSSL
        // alone the URL has none of them, yet buildConnectionProperties still adds SSL properties.
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();

        String baseUrl;
        // getDriverUrl returns STARROCKS_3_5 for every version, so that enum's URL pattern is
        // filled with host, port and database in that order whenever a database is set.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(driverVersionEnum.getUrl(),
                    config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }

        // COMMON_URL_PARAMS is always joined with a ?, so a base URL that already had a query
        // string would end up with two separators. rewriteBatchedStatements is appended last and
        // only when the flag is true.
        return baseUrl
                + "?" + COMMON_URL_PARAMS
                + (useSsl
                ? "&useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA"
                : "")
                + (config.getRewriteBatchedStatements() ? "&rewriteBatchedStatements=true" : "");
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // Unlike getUrl, a missing SSL configuration is an error here rather than meaning no SSL.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        // The same password protects both the trust store and the client key store built below,
        // and it is handed to the driver for each.
        String password = info.getKeyStorePassword(); // 用于 Keystore
        SslConfigInfo ssl = info.getSslConfig(); // 获取 SSL 配置

        // 构造一个仅包含 SSL 属性的 Properties 对象返回
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }

        // sslMode is fixed to VERIFY_CA whenever useSSL is true, regardless of requireSSL.
        // verifyServerCertificate is added only when it was explicitly configured.
        sslProps.setProperty("sslMode", "VERIFY_CA");
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }
        // 处理caCertContent,生成truststore
        if (ssl.getCaCertContent() != null) {
            try {
                // 创建 truststore
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);

                // 保存 truststore 到临时文件
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                // deleteOnExit removes the file only at normal JVM shutdown, so each call with CA
                // content leaves a new truststore file in the temp directory until then.
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    // password.toCharArray() needs a non-null password; that failure, like any
                    // other in this block, is reported as a PoolException.
                    caJksData.store(fos, password.toCharArray());
                }

                // 配置 MySQL 驱动使用自定义 truststore
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }
        // 处理clientCertContent, clientKeyContent生成keystore
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            // A client key store is built only when both certificate and key content are present;
            // one without the other is ignored without notice.
            try {
                // 创建 Keystore
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                // 保存 Keystore 到临时文件
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                // This store is written as PKCS12 while the trust store is JKS, and each type
                // property matches its file's format.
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
     * 始终返回 StarRocks 3.5 驱动的 JAR 路径。
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        return DriverVersionEnum.STARROCKS_3_5.getJarPath();
    }

    /**
     * Every branch returns STARROCKS_3_5, so dbVersion has no effect on the result.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) {
            return DriverVersionEnum.STARROCKS_3_5;
        }
        if (dbVersion.startsWith("5")) {
            return DriverVersionEnum.STARROCKS_3_5;
        }
        return DriverVersionEnum.STARROCKS_3_5;
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // Map.of defines no iteration order, so the order in which keys 5 and 8 are tried in the
        // second pass is not fixed.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        // 优先尝试以 5 开头的版本
        for (String version : versionList) {
            // The first pass tries only key 5.
            if (!version.startsWith("5")) continue;
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The JAR path is resolved from the dbType, the configured JAR base URL and the
                // version key. A failure in resolving or loading only logs a warning, and the loop
                // moves to the next key.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("StarRocks 驱动加载失败: {}", e.getMessage());
            }
        }
        // The second pass tries every key, including 5 again.
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("StarRocks {} 驱动加载失败: {}", version, e.getMessage());
            }
        }
        // 如果都失败，返回默认版本
        String defaultVersion = "8";
        // If nothing loads, version 8 and its driver class are returned, but jarUrl is left unset
        // on this path, unlike the successful returns.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
