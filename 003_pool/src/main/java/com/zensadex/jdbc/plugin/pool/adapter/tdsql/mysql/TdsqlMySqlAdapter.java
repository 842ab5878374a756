/*
 * Adapts the connection pool to a TDSQL MySQL server by supplying the driver class, the driver jar
 * path, a JDBC URL and SSL connection properties. getUrl and buildConnectionProperties produce
 * separate outputs. The URL switches SSL on only when both useSSL and requireSSL are set, while
 * the properties add key store settings whenever certificate content is present.
 * checkAndSetTimezone works on a connection that is already open. validateDriver and
 * autoAdaptDbDriver both load the driver and report the outcome instead of throwing, and every
 * version lookup goes through VERSION_DRIVER_MAP, which holds the single key "8.0".
 */
package com.zensadex.jdbc.plugin.pool.adapter.tdsql.mysql;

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
 * TDSQL MySQL适配器实现类
 * 继承AbstractDataSourceAdapter，用于处理TDSQL MySQL数据库的特定配置和连接逻辑
 *
 * <p>功能说明：
 * <ul>
 *   <li>提供TDSQL MySQL数据库的JDBC URL构建逻辑</li>
 *   <li>管理不同版本的TDSQL MySQL驱动类映射</li>
 *   <li>配置时区、SSL连接等参数</li>
 * </ul>
 *
 * <p>注意事项：
 * <ul>
 *   <li>SSL配置需要正确设置才能启用加密连接</li>
 * </ul>
 *
 */
public class TdsqlMySqlAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(TdsqlMySqlAdapter.class);
    /**
     * TDSQL MySQL驱动类映射表
     * key: 数据库版本前缀（如"8.0"）
     * value: 对应版本的JDBC驱动类全限定名
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of("8.0", "com.mysql.cj.jdbc.Driver");

    /**
     * 通用连接URL参数
     * 设置tinyInt1isBit参数可以让MySQL不将tinyInt(1)类型的字段映射为java的布尔类型
     */
    private static final String COMMON_URL_PARAMS = "serverTimezone=Asia/Shanghai"
            + "&allowPublicKeyRetrieval=true&useUnicode=true"
            + "&characterEncoding=utf8"
            + "&tinyInt1isBit=false"
            + "&transformedBitIsBoolean=false";
    /**
     * Loads the driver through IsolatedDriverManager with the TDSQL MySQL type and com.mysql as
     * the isolated package, then checks the driver's major version against the configured version
     * with the inherited checkVersionCompatibility. A null configured version skips the check and
     * counts as valid, and any exception during loading or checking gives false instead of
     * propagating.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    // 动态加载驱动类
                    .setDriverType(DbTypeEnum.TDSQLMYSQL.getValue())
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

    /**
     * Reads both the global and the session time zone but compares only the global one (column 1)
     * with the allowed values Asia/Shanghai and SYSTEM. For any other value, for example a global
     * +00:00, it sets this connection's session zone to +08:00; the global setting is never
     * changed. A null connection is ignored, and any SQL failure comes out as a PoolException that
     * carries only the original message.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        if (connection == null) {
            return;
        }

        try {
            try (Statement stmt = connection.createStatement();
                 // 检查全局和会话时区设置
                 ResultSet rs = stmt.executeQuery(
                         "SELECT @@global.time_zone, @@session.time_zone")) {

                if (rs.next()) {
                    String globalTimeZone = rs.getString(1);
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");
                    boolean needSetTimeZone = whiteTimeZones.stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");

                        // 设置会话时区（中国时区）
                        try (Statement setStmt = connection.createStatement()) {
                            setStmt.execute("SET time_zone = '+08:00'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new PoolException(e.getMessage());
        }
    }

    /**
     * 根据数据库版本获取对应的驱动类名
     *
     * @param dbType TDSQL MySQL数据库类型枚举
     * @param version 数据库版本字符串（如"8.0.33"）
     * @return 对应的驱动类全限定名
     *
     * @apiNote 匹配规则：
     *   1. 遍历驱动映射表，找到第一个版本前缀匹配的条目
     *   2. 如果没有找到匹配项，返回默认驱动类
     *  
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            // 如果版本为空，返回8.0版本的驱动
            return VERSION_DRIVER_MAP.get("8.0");
        }
        // The first key that prefixes the version wins, so "8.0.33" matches "8.0". A version such
        // as "5.7" matches no key and falls back to the same class name, so every non-null input
        // returns com.mysql.cj.jdbc.Driver.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver");
    }

    /**
     * 构建TDSQL MySQL数据库的JDBC连接URL
     *
     * @param config 连接配置对象，包含主机、端口、数据库名等信息
     * @return 构建好的JDBC连接URL字符串
     *
     * @throws IllegalArgumentException 当输入参数不合法时抛出
     *
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // 确定是否启用SSL连接
        boolean useSsl = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();

        // 构建基础URL
        String baseUrl;
        // getDriverUrl ignores the version and always returns TDSQL_MYSQL_8. Its URL template is
        // formatted with host, port and database in that order.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }

        // 拼接URL参数
        return baseUrl + "?"
                + COMMON_URL_PARAMS
                + (useSsl ? "&useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA" : "") // SSL配置
                + (config.getRewriteBatchedStatements() ? "&rewriteBatchedStatements=true" : "");
    }

    /**
     * 构建TDSQL MySQL数据库连接属性
     *
     * @param info 连接配置对象，包含SSL配置信息
     * @return 构建好的连接属性对象
     *
     * @throws IllegalArgumentException 当输入参数或SSL配置为空时抛出
     *
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // Both the info and its SSL config must be non-null, even when SSL is off. The returned
        // Properties hold only SSL settings: sslMode VERIFY_CA when useSSL is TRUE,
        // verifyServerCertificate when it is configured, and trust or client key store entries
        // when certificate content is given. One key store password protects both stores and is
        // also placed in the properties.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();

        // VERIFY_CA is set here only when useSSL is enabled. verifyServerCertificate is added
        // only when it was configured explicitly.
        if (Boolean.TRUE.equals(ssl.getUseSSL())) {
            sslProps.setProperty("sslMode","VERIFY_CA");
        }
        if(ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate",String.valueOf(ssl.getVerifyServerCertificate()));
        }


        //ca加密
        if (ssl.getCaCertContent() != null) {
            // The CA certificate becomes an in-memory JKS trust store. It is written to a temp
            // file that is removed at JVM exit and handed to the driver as a file URL built with
            // toURI().toURL(), not as a plain path. Any failure becomes a PoolException that keeps
            // only the cause's message.
            try {
                //包含明文ca证书的JKS文件
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                // 设置信任库路径 - 使用临时文件路径
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit(); // 退出时清理文件
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                sslProps.setProperty("trustCertificateKeyStoreUrl",trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }
        //client加密
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            // Runs only when both the client certificate and the client key are present; either
            // one alone is ignored. The pair becomes a PKCS12 key store in a temp .p12 file, which
            // is referenced by URL in the same way as the trust store.
            try {
                //包含由客户端密钥和证书明文组成的PKCS12文件
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                // 设置密钥库路径 - 使用临时文件路径
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit(); // 退出时清理文件
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                sslProps.setProperty("clientCertificateKeyStoreUrl",clientKeyStoreFile.toURI().toURL().toString());
                sslProps.setProperty("clientCertificateKeyStoreType", "PKCS12");
                sslProps.setProperty("clientCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }
        return sslProps;
    }

    /**
     * Every branch returns the TDSQL_MYSQL_8 jar path, whether the version is null, starts with 8
     * or is anything else.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // 如果没有传入dbVersion，则提供默认值
        if (dbVersion == null) {
            return DriverVersionEnum.TDSQL_MYSQL_8.getJarPath();
        }
        if (StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("8")) {
            return DriverVersionEnum.TDSQL_MYSQL_8.getJarPath();
        }
        return DriverVersionEnum.TDSQL_MYSQL_8.getJarPath();
    }

    /**
     * Returns TDSQL_MYSQL_8 for every dbVersion, null included, and getUrl formats that constant's
     * URL template.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) {
            return DriverVersionEnum.TDSQL_MYSQL_8;
        }
        return DriverVersionEnum.TDSQL_MYSQL_8;
    }


    /**
     * 实现自动适配数据库驱动的方法
     *
     * <p>1. 处理不同版本驱动的加载
     * <ul>
     *   <li>优先尝试8.x版本的驱动类</li>
     *   <li>如果失败，再依次尝试所有支持的版本</li>
     * </ul>
     *
     * <p>2. 返回包含版本信息、驱动类名和JAR包路径的结果
     * <ul>
     *   <li>version: 加载成功的驱动版本</li>
     *   <li>driverClassName: 加载成功的驱动类全限定名</li>
     *   <li>jarUrl: 驱动JAR包路径</li>
     * </ul>
     *
     * <p>3. 实现失败场景下的降级处理
     * <ul>
     *   <li>驱动加载失败时记录警告并尝试下一个版本</li>
     *   <li>所有版本都失败时返回默认版本和驱动类</li>
     * </ul>
     *
     * @param config 包含数据库类型等连接配置的对象
     * @return 包含自适应结果的对象
     *
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        // 创建结果对象

        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();

        // 获取所有支持的驱动版本列表
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 首先尝试加载最新版本的驱动 (MySQL 8.x)
        for (String version : versionList) {
            // The first pass tries only keys that start with "8", which with the current map is
            // the single key "8.0".
            if (!version.startsWith("8")) {
                continue; // 只处理MySQL 8.x版本
            }

            String driverClass = VERSION_DRIVER_MAP.get(version);
            // The jar path is resolved from the connection's db type, the configured jar URL and
            // the version. The inherited loadDriver must then succeed before anything is written
            // to result; on a failure the error is logged and the next key is tried.
            try {
                // 获取驱动JAR包路径
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(
                        config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);

                // 尝试加载驱动
                loadDriver(driverClass, driverJarPath);

                // 加载成功，设置结果并返回
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;

            } catch (Exception e) {
                // 记录加载失败的具体信息，便于问题排查
                log.warn("MySQL 8.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 如果最新版本都失败了，尝试其他兼容版本
        for (String version : versionList) {
            // The second pass tries every key without the prefix filter, so keys already tried in
            // the first pass are loaded again.
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // 获取驱动JAR包路径
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);

                // 尝试加载驱动
                loadDriver(driverClass, driverJarPath);

                // 加载成功，设置结果并返回
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;

            } catch (Exception e) {
                // 记录加载失败的具体信息
                log.warn("MySQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 如果所有版本都失败，返回默认配置
        String defaultVersion = "8.0";
        // When every attempt fails, result carries version "8.0" and its driver class but no jar
        // URL.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }

}
