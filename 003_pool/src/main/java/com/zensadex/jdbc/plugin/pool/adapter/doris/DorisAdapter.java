/*
 * Connects to Doris through the MySQL JDBC driver. getDriver, getDriverJarPath and getDriverUrl
 * turn an optional version string into a driver class, a jar and a URL template. getUrl appends
 * fixed query parameters plus optional SSL and batch flags. buildConnectionProperties writes PEM
 * certificate content into temporary keystore files and returns driver properties that point at
 * them. validateDriver and autoAdaptDbDriver load the driver from a jar, and checkAndSetTimezone
 * adjusts the session time zone on an open connection; all fields are static and immutable.
 */
package com.zensadex.jdbc.plugin.pool.adapter.doris;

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
 * Doris数据库连接适配器实现类（通过MySQL驱动连接）
 * 提供Doris数据库连接的特定实现逻辑，包括：
 * - MySQL驱动兼容性处理
 * - 连接URL构建
 * - 时区设置和验证
 * - SSL/TLS配置
 * - 版本与驱动映射管理
 */
public class DorisAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(DorisAdapter.class);

    // 版本与驱动类的映射表
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "5", "com.mysql.cj.jdbc.Driver"
    );

    // 通用连接参数常量
    private static final String COMMON_URL_PARAMS = "serverTimezone=Asia/Shanghai" +
            "&allowPublicKeyRetrieval=true" +
            "&useUnicode=true" +
            "&characterEncoding=utf8" +
            "&tinyInt1isBit=false" +
            "&transformedBitIsBoolean=false";


    /**
     * 验证数据库驱动是否符合MySQL驱动标准
     * 使用隔离的类加载器加载驱动并验证兼容性
     *
     * @param driverConfig 驱动配置
     * @return 驱动是否有效并符合要求
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // Loading goes through IsolatedDriverManager with the Doris type and com.mysql as the
            // isolated package prefix; any failure, such as a missing jar or class, lands in the
            // catch and yields false instead of an exception.
            Driver driver= IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.DORIS.getValue()).setIsolatedPackages(Set.of("com.mysql"))
            );

            // 未指定版本时不做版本校验
            if (driverConfig.getVersion() == null) {
                return true;
            }
            // 检查版本兼容性
            int majorVersion = driver.getMajorVersion();

            // The answer is the inherited checkVersionCompatibility result for the loaded driver's
            // major version and the configured version string.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads the global and session time zones, but only the global value decides: if it is neither
     * Asia/Shanghai nor SYSTEM, this session is switched to +08:00 while the global setting and
     * other connections stay unchanged. A null connection is a no-op.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {

        if (connection==null){
            return;
        }
        try {
            try (Statement stmt = connection.createStatement();
                 // 1. 获取全局和会话级时区
                 ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {

                if (rs.next()) {
                    // A NULL global value never equals a whitelist entry, so it also triggers the
                    // session change.
                    String globalTimeZone = rs.getString(1);

                    // 定义白名单
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");

                    // 如果当前时区不在白名单中，则进行设置
                    if (whiteTimeZones.stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone))) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        // A second Statement is used because the first still holds its open
                        // ResultSet; SET time_zone without GLOBAL affects only this session.
                        try (Statement setStmt = connection.createStatement()) {
                            // SET语法
                            setStmt.execute("SET time_zone = '+08:00'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any SQL failure is rethrown as PoolException carrying the original message.
            throw new PoolException(e.getMessage());
        }
    }


    /**
     * 根据数据库类型和版本获取对应的驱动类名
     * 如果未指定版本，返回默认驱动
     *
     * @param dbType 数据库类型
     * @param version 数据库版本，可为null
     * @return 对应的驱动类名
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            // With no version the "5" entry is used, which is the MySQL cj driver class.
            return VERSION_DRIVER_MAP.get("5");
        }
        // Otherwise the first key that prefixes the version wins, e.g. "5.7.99" matches "5"; "2.1"
        // matches nothing and falls back to the same class, so every input resolves to
        // com.mysql.cj.jdbc.Driver.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver");
    }

    /**
     * 构建数据库连接URL
     * 包含基础URL格式和通用连接参数
     *
     * @param config 数据库连接信息
     * @return 完整的数据库连接URL
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Rejects a missing config, a null host or a non-positive port before any formatting.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL flags go into the URL only when both useSSL and requireSSL are set; useSSL alone
        // leaves them out and relies on buildConnectionProperties.
        boolean useSsl = (config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL());

        // The version picks the URL template; every version, null included, maps to DORIS_2_1.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);

        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            // The template is filled with host, port and database in that order.
            baseUrl = String.format(
                    driverVersionEnum.getUrl(),
                    config.host,
                    config.port,
                    config.database
            );
        } else {
            baseUrl = String.format(
                    "jdbc:mysql://%s:%d",
                    config.host,
                    config.port
            );
        }

        return baseUrl + "?" + COMMON_URL_PARAMS +
                (useSsl ? "&useSSL=true&requireSSL=true" +
                        "&verifyServerCertificate=true&sslMode=VERIFY_CA" : "")
                + (config.getRewriteBatchedStatements() ? "&rewriteBatchedStatements=true" : "")
                ;
    }


    /**
     * Builds only SSL-related driver properties; the password from getKeyStorePassword protects
     * both generated keystores and is repeated in the properties so the driver can open them.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // Unlike getUrl, a missing SSL config is an error here even when SSL is not wanted.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }

        String password = info.getKeyStorePassword(); // 证书密码
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }
        // Once useSSL is on, sslMode is always VERIFY_CA, whatever verifyServerCertificate holds.
        sslProps.setProperty("sslMode", "VERIFY_CA");
        if (ssl.getVerifyServerCertificate()!=null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }
        // CA and client material are handled independently: either, both or neither may produce a
        // keystore.
        if (ssl.getCaCertContent()!=null) {
            // --- 1. 处理 CA 证书 (truststore) ---
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password,CertConvertTypeEnum.JKS);
                // The truststore goes to a temp file because the driver takes keystores by URL;
                // deleteOnExit removes it only at JVM exit, so each call leaves one file for the
                // JVM's lifetime.
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                // The file URI, e.g. file:/tmp/truststore123.jks, is what the driver reads.
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                // Conversion or write failures surface as PoolException with the cause's message
                // appended.
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }


        // --- 2. 处理客户端证书和私钥 (keystore) ---
        // 只有在同时提供了证书和私钥的情况下才处理
        if (ssl.getClientCertContent()!=null && ssl.getClientKeyContent()!=null) {

            try {
                // 将PEM格式的证书和私钥转换为PKCS12
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);

                // 创建并保存客户端 PKCS12 KeyStore
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                // The client keystore is PKCS12 and, like the truststore, stays on disk until JVM
                // exit.
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                sslProps.setProperty("clientCertificateKeyStoreUrl", clientKeyStoreFile.toURI().toURL().toString());
                sslProps.setProperty("clientCertificateKeyStoreType", "PKCS12");
                sslProps.setProperty("clientCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败："+e.getMessage());
            }
        }

        return sslProps;
    }

    /**
     * 根据数据库版本获取JAR包路径
     *
     * @param dbVersion 数据库版本
     * @return JAR包路径
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {

        // Null, empty, 5-prefixed and any other version all resolve to the DORIS_2_1 jar.
        if (dbVersion==null){
            return DriverVersionEnum.DORIS_2_1.getJarPath();
        }
        if (StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("5")) {
            return DriverVersionEnum.DORIS_2_1.getJarPath();
        }
        return DriverVersionEnum.DORIS_2_1.getJarPath();
    }

    /**
     * Returns the enum whose URL template getUrl formats; every input, null included, yields
     * DORIS_2_1.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion==null){
            return DriverVersionEnum.DORIS_2_1;
        }
        if (dbVersion.startsWith("5")) {
            return DriverVersionEnum.DORIS_2_1;
        }
        return DriverVersionEnum.DORIS_2_1;
    }


    /**
     * Tries map keys starting with "5" first, then every key, returning the first version whose
     * jar path resolves and whose class loads via the inherited loadDriver. Map.of has no fixed
     * iteration order, so only the first pass puts 5-prefixed versions ahead; with the single key
     * "5" the second pass retries that same version.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        // 版本自动适配逻辑
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试以5开头的版本
        for (String version : versionList) {
            if (!version.startsWith("5")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The jar path comes from the database type, the configured jar base URL and the
                // version key.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                // A failure is logged and the loop moves on instead of aborting.
                log.warn("MySQL 8.x 驱动加载失败: {}", e.getMessage());
            }
        }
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
                log.warn("MySQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 如果所有版本都失败，使用默认版本
        String defaultVersion = "5";
        // If nothing loads, version "5" and its class are returned with no jar URL set.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }


}
