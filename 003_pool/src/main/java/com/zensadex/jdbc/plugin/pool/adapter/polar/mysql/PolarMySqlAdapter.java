/*
 * Adapts the pool to PolarDB for MySQL. It chooses the MySQL driver class and jar, builds the JDBC
 * URL, and builds the SSL Properties. It also validates a driver loaded in an isolated class space
 * and sets the session time zone to UTC+8 when the server's global zone is not on a short list.
 * Every version lookup here resolves to the single "8.0" map entry or the POLAR_MYSQL_8 enum, so a
 * version string changes the outcome only in validateDriver. buildConnectionProperties writes
 * keystores to temporary files and passes their file: URLs to the driver; the JVM deletes those
 * files only when it exits.
 */
package com.zensadex.jdbc.plugin.pool.adapter.polar.mysql;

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
 * VERSION_DRIVER_MAP holds one entry, "8.0" to com.mysql.cj.jdbc.Driver, and both getDriver and
 * autoAdaptDbDriver read it. COMMON_URL_PARAMS is appended to every URL that getUrl builds.
 */
public class PolarMySqlAdapter extends AbstractDataSourceAdapter {    private static final Logger log = LoggerFactory.getLogger(PolarMySqlAdapter.class);

    // MySQL 版本与驱动类映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(

            "8.0", "com.mysql.cj.jdbc.Driver"
    );

    // 通用连接参数
    private static final String COMMON_URL_PARAMS =
            "serverTimezone=Asia/Shanghai&allowPublicKeyRetrieval=true&useUnicode=true&" +
                    "characterEncoding=utf8&tinyInt1isBit=false&transformedBitIsBoolean=false";

    /**
     * 验证驱动兼容性
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        // Before loading, the config is tagged as POLARMYSQL and given com.mysql as its isolated
        // package set. Any failure, in loading or in the version check, yields false rather than
        // an exception.
        try {
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig
                            .setDriverType(DbTypeEnum.POLARMYSQL.getValue())
                            .setIsolatedPackages(Set.of("com.mysql"))

            );

            // With no configured version there is nothing to compare, so a driver that merely
            // loads counts as valid.
            if (driverConfig.getVersion() == null) {
                return true;
            }

            // 检查版本兼容性
            int majorVersion = driver.getMajorVersion();
            // The driver's own major version, e.g. 8 for an 8.x jar, is compared with the
            // configured version string by the inherited checkVersionCompatibility.
            return checkVersionCompatibility(majorVersion,
                    driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查并设置MySQL时区
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        // A null connection is ignored rather than reported.
        if (connection == null) {
            return;
        }

        try (Statement stmt = connection.createStatement()) {
            String sql = "SELECT @@global.time_zone, @@session.time_zone";
            try (java.sql.ResultSet rs = stmt.executeQuery(sql)) {
                if (rs.next()) {
                    // Only the global zone in column 1 decides whether the session is changed.
                    String globalTimeZone = rs.getString(1);

                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");

                    // Example: a global zone of "UTC" matches neither entry, so the session is
                    // switched, while "SYSTEM" or "Asia/Shanghai" leaves it alone. The match is
                    // exact and case-sensitive, and a null zone also counts as a mismatch.
                    boolean needSetTimeZone = whiteTimeZones.stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));

                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        try (Statement setStmt = connection.createStatement()) {
                            // This sets a fixed +08:00 offset for this session only; the server's
                            // global setting is untouched.
                            setStmt.execute("SET time_zone = '+08:00'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any SQL failure is rethrown as PoolException built from the message text only.
            throw new PoolException(e.getMessage());
        }
    }


    /**
     * 根据版本获取驱动类
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("8.0");
        }

        // A version is matched by prefix against the map keys, e.g. "8.0.32" hits "8.0". An
        // unmatched version such as "5.7" falls back to the same class name, so every input yields
        // com.mysql.cj.jdbc.Driver.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver");
    }

    /**
     * 构建连接URL
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Host and a positive port are required; the database may be empty.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL parameters go on the URL only when useSSL and requireSSL are both true. useSSL alone
        // leaves them off the URL, and buildConnectionProperties then supplies the SSL settings.
        boolean useSsl = config.getSslConfig() != null &&
                config.getSslConfig().getUseSSL() &&
                config.getSslConfig().getRequireSSL();

        // 获取对应版本
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);

        String baseUrl;
        // 处理不同版本的驱动
        if (!StringUtils.isEmpty(config.database)) {
            // With a database, the POLAR_MYSQL_8 URL template receives host, port and database in
            // that order. Without one, a bare host:port URL is built instead.
            baseUrl = String.format(driverVersionEnum.getUrl(),
                    config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:mysql://%s:%d",
                    config.host, config.port);
        }

        return baseUrl + "?" + COMMON_URL_PARAMS +
                (useSsl ? "&useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA" : "") +
                (config.getRewriteBatchedStatements() ? "&rewriteBatchedStatements=true" : "");
    }

    /**
     * Returns only SSL driver properties, and an empty set when useSSL is not TRUE. One keystore
     * password protects both the trust store and the client store, and the driver receives that
     * same password for each.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // 参数校验
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }

        // 1. 提取公共配置（keyStore密码）
        String password = info.getKeyStorePassword();

        // 2. 提取SSL核心配置
        SslConfigInfo ssl = info.getSslConfig();

        // 3. 初始化SSL属性集合
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }
        // MySql 驱动层面的必选
        sslProps.setProperty("sslMode", "VERIFY_CA");
        // When verifyServerCertificate is null, no value is passed for it.
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }

        // 4. 处理CA证书（信任库），返回SSL属性和信任库路径
        if (ssl.getCaCertContent() != null) {
            try {
                // The CA content becomes a JKS trust store written to a temp file. The driver
                // receives the store as a file: URL together with its type and password.
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // 5. 处理客户端证书（密钥库），返回SSL属性和密钥库路径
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
                // A conversion or write failure becomes a PoolException, so the caller gets no
                // partial property set.
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }
        return sslProps;
    }


    /**
     * Every branch returns the POLAR_MYSQL_8 jar path, so a null, "8.x" or other dbVersion gives
     * the same result.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // 如果 dbVersion 为 null，直接返回 MySQL 8 的路径
        if (dbVersion == null) {
            return DriverVersionEnum.POLAR_MYSQL_8.getJarPath();
        }

        // 如果 dbVersion 是 MySQL 8 版本，返回 MySQL 8 的路径
        if (StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("8")) {
            return DriverVersionEnum.POLAR_MYSQL_8.getJarPath();
        }

        // 默认返回 MySQL 8 的路径
        return DriverVersionEnum.POLAR_MYSQL_8.getJarPath();
    }

    /**
     * 根据版本号获取驱动链接信息
     *
     * @param dbVersion 数据库版本号
     * @return DriverUrl 驱动链接信息
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        // 如果 dbVersion 为 null，返回默认的驱动链接
        if (dbVersion == null) {
            // Both paths return POLAR_MYSQL_8, whatever the version.
            return DriverVersionEnum.POLAR_MYSQL_8;
        }
        // 默认返回 MySQL 8 的链接
        return DriverVersionEnum.POLAR_MYSQL_8;
    }

    /**
     * Tries each mapped version: it resolves the jar from the configured jar URL and loads the
     * driver class from it, returning version, class and jar on the first success. Keys starting
     * with "8" are tried first, then every key without that filter, so with the single "8.0" entry
     * a failing load is attempted twice. If every attempt fails, version "8.0" and its class are
     * returned with no jar URL set.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo baseIConnectionDTO) {
        AutoAdaptDbDriverInfo autoAdaptDbDriverInfo = new AutoAdaptDbDriverInfo();

        // 获取版本-驱动映射列表
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 首先尝试新版本(8.x系列)
        for (String version : versionList) {
            if (!version.startsWith("8")) continue;

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath
                        (baseIConnectionDTO.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);

                // If path resolution or loading throws, the warning is logged and the next key is
                // tried. Reaching the setters below means the driver loaded.
                loadDriver(driverClass,driverJarPath);

                autoAdaptDbDriverInfo.setVersion(version);
                autoAdaptDbDriverInfo.setDriverClassName(driverClass);
                autoAdaptDbDriverInfo.setJarUrl(driverJarPath);

                return autoAdaptDbDriverInfo;
            } catch (Exception e) {
                log.warn("MySQL 8.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 回退到其他版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath
                        (baseIConnectionDTO.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);

                loadDriver(driverClass,driverJarPath);

                autoAdaptDbDriverInfo.setVersion(version);
                autoAdaptDbDriverInfo.setDriverClassName(driverClass);
                autoAdaptDbDriverInfo.setJarUrl(driverJarPath);

                return autoAdaptDbDriverInfo;
            } catch (Exception e) {
                log.warn("MySQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 什么结果都没有测试出来
        String defaultVersion = "8.0";
        autoAdaptDbDriverInfo.setVersion(defaultVersion);
        autoAdaptDbDriverInfo.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));

        return autoAdaptDbDriverInfo;
    }
}
