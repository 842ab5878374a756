/*
 * Adapts the connection pool to a TDSQL PostgreSQL server. It names the driver class and jar,
 * builds a jdbc:postgresql URL, turns certificate content into key store and PEM files referenced
 * from connection properties, and moves a connection's session time zone to Asia/Shanghai when
 * needed. getUrl decides ssl in the URL from useSSL and requireSSL together, while
 * buildConnectionProperties sets ssl and sslmode from useSSL alone. validateDriver and
 * getDriverJarPath pass version strings through VersionFormatUtils.formatPostgresVersion first,
 * and every driver lookup goes through VERSION_DRIVER_MAP, which holds the single key "15".
 */
package com.zensadex.jdbc.plugin.pool.adapter.tdsql.postgresql;

import com.zensadex.jdbc.plugin.common.enums.CertConvertTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.common.utils.CertificateUtils;
import com.zensadex.jdbc.plugin.common.utils.VersionFormatUtils;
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
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TDSQL PostgreSQL数据库适配器实现类
 * 继承AbstractDataSourceAdapter，提供TDSQL PostgreSQL数据库特定的连接和版本管理功能
 *
 * <p>功能说明：
 * <ul>
 *   <li>版本到驱动类的映射关系管理</li>
 *   <li>数据库连接URL的构建</li>
 *   <li>驱动版本自动适配逻辑</li>
 * </ul>
 *
 * <p>注意事项：
 * <ul>
 *   <li>仅支持TDSQL PostgreSQL 15版本</li>
 * </ul>
 *
 */
public class TdsqlPostgresqlAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(TdsqlPostgresqlAdapter.class);

    /**
     * 数据库版本与驱动类名的映射表
     * 定义TDSQL PostgreSQL不同版本对应的驱动类
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "15", "org.postgresql.Driver");


    /**
     * Loads the driver in isolation under the org.postgresql package, then overwrites the caller's
     * driverConfig version with its formatted form, so the caller sees the changed value
     * afterwards. A version that formats to null counts as valid. Otherwise the driver's major
     * version is checked against it, and any exception gives false.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    // 动态加载驱动类
                    .setDriverType(DbTypeEnum.TDSQLPOSTGRESQL.getValue())
                    .setIsolatedPackages(Set.of("org.postgresql")));
            // 将版本信息重新格式化
            driverConfig.setVersion(VersionFormatUtils.formatPostgresVersion(driverConfig.getVersion()));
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
     * Reads the session setting with current_setting('timezone') and leaves Asia/Shanghai or PRC
     * as they are. Any other value, such as UTC, causes SET timezone = 'Asia/Shanghai' on this
     * connection only. Errors are rethrown as PoolException without a throws clause, which
     * compiles only because PoolException is unchecked.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) {
        if (connection == null) {
            return;
        }

        try {
            try (Statement stmt = connection.createStatement();
                 // 检查时区设置
                 ResultSet rs = stmt.executeQuery("SELECT current_setting('timezone')")) {

                if (rs.next()) {
                    String currentTimeZone = rs.getString(1);
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");
                    boolean needSetTimeZone = whiteTimeZones.stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");

                        // 设置会话时区（中国时区）
                        try (Statement setStmt = connection.createStatement()) {
                            setStmt.execute("SET timezone = 'Asia/Shanghai'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new PoolException(e.getMessage());
        }
    }

    /**
     * 根据数据库类型和版本获取对应的JDBC驱动类名
     *
     * @param dbType TDSQL PostgreSQL数据库类型枚举值
     * @param version 数据库版本号字符串
     * @return 对应的JDBC驱动类的全限定名
     *
     * @apiNote 当前仅支持TDSQL PostgreSQL 15版本，其他版本将返回默认驱动类
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        // 如果没有传入版本号，则返回15版本对应的驱动类作为默认值
        if (version == null) {
            // For a non-null version the first key that prefixes it wins, so "15.4" matches "15".
            // A version such as "14.2" matches nothing and falls back to the same
            // org.postgresql.Driver, so every input yields that class.
            return VERSION_DRIVER_MAP.get("15");
        }

        // 使用流式API查找匹配版本的驱动类名
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("org.postgresql.Driver"); // 默认驱动类
    }

    /**
     * 构建TDSQL PostgreSQL数据库的JDBC连接URL
     *
     * @param config 连接配置信息，包含主机、端口、数据库名等连接参数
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

        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format("jdbc:postgresql://%s:%d/%s", config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:postgresql://%s:%d/postgres", config.host, config.port);
        }

        // 拼接URL参数 - 确保正确的分隔符
        StringBuilder params = new StringBuilder();
        // The query string always starts with ?ssl=..., so every later parameter is joined with &.
        params.append("?");

        // SSL 配置
        if (useSsl) {
            params.append("ssl=true");
        } else {
            params.append("ssl=false");
        }

        // 添加批量重写参数
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append("&");
            // 批量重写参数
            params.append("batchMode=on");
        }

        return baseUrl + params;
    }

    /**
     * 构建TDSQL PostgreSQL数据库的连接属性
     *
     * @param info 连接配置信息，包含SSL配置等连接参数
     * @return 构建好的连接属性对象
     *
     * @throws IllegalArgumentException 当输入参数为空时抛出
     *
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
        // The info and its SSL config must be non-null even when SSL is off. sslmode follows from
        // useSSL and verifyServerCertificate: SSL off gives disable, SSL on with verification TRUE
        // gives verify-ca, and SSL on with verification null or false gives require. Certificate
        // content is added regardless of these flags.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();
        // SSL follows the useSSL switch.
        boolean useSsl = Boolean.TRUE.equals(ssl.getUseSSL());
        sslProps.setProperty("ssl", String.valueOf(useSsl));

        // 根据证书验证设置 sslmode
        if (!useSsl) {
            sslProps.setProperty("sslmode", "disable");
        } else if (ssl.getVerifyServerCertificate() != null && ssl.getVerifyServerCertificate()) {
            sslProps.setProperty("sslmode", "verify-ca");
        } else {
            sslProps.setProperty("sslmode", "require");
        }

        // ca加密
        if (ssl.getCaCertContent() != null) {
            // The CA certificate is stored twice. One copy is a JKS trust store exposed through
            // the javax.net.ssl trust store properties by absolute path, and the other is a PEM
            // file for sslrootcert; both are temp files removed at JVM exit. Any failure,
            // including writing the PEM file, becomes a PoolException that carries only the
            // message.
            try {
                // 包含明文ca证书的JKS文件
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(
                        ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);

                // 设置信任库路径 - 使用临时文件路径
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit(); // 退出时清理文件

                // 将 KeyStore 写入文件
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                // 设置信任库相关属性
                sslProps.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);
                sslProps.setProperty("sslrootcert", writePemCertificates(caJksData).getAbsolutePath());
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // client加密
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            // Runs only when both the client certificate and the client key are present. The pair,
            // with the extra argument "user", becomes a PKCS12 store in a temp .p12 file. Its path
            // and the shared key store password go into both the javax.net.ssl key store
            // properties and sslkey/sslpassword.
            try {
                // 包含由客户端密钥和证书明文组成的PKCS12文件
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(
                        ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12, "user");

                // 设置密钥库路径 - 使用临时文件路径
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit(); // 退出时清理文件

                // 将 KeyStore 写入文件
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                // 设置密钥库相关属性
                sslProps.setProperty("javax.net.ssl.keyStore", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
                sslProps.setProperty("javax.net.ssl.keyStorePassword", password);
                // The PostgreSQL driver reads a .p12 client key store from sslkey with sslpassword.
                sslProps.setProperty("sslkey", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("sslpassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }

        return sslProps;
    }

    /**
     * Writes every certificate in the key store to one temp .crt file as consecutive PEM blocks,
     * skipping aliases that hold no certificate; an empty store gives an empty file. The MIME
     * encoder wraps the Base64 body at 64 characters with a newline between lines but adds none
     * after the last line, which is why a newline is written before the END marker. The file is
     * deleted at JVM exit, so the returned path is only usable while the process runs.
     */
    private static File writePemCertificates(KeyStore keyStore) throws Exception {
        File pemFile = File.createTempFile("rootcert", ".crt");
        pemFile.deleteOnExit();
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        try (FileOutputStream fos = new FileOutputStream(pemFile)) {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                Certificate cert = keyStore.getCertificate(aliases.nextElement());
                if (cert == null) {
                    continue;
                }
                String pem = "-----BEGIN CERTIFICATE-----\n"
                        + encoder.encodeToString(cert.getEncoded())
                        + "\n-----END CERTIFICATE-----\n";
                fos.write(pem.getBytes(StandardCharsets.US_ASCII));
            }
        }
        return pemFile;
    }

    /**
     * 获取指定版本数据库驱动的JAR包路径
     *
     * @param dbVersion 数据库版本号字符串
     * @return 对应版本的驱动JAR包路径
     *
     * @throws PoolException 当获取驱动JAR包路径失败时抛出
     *
     * @apiNote 如果未指定版本号，返回默认驱动路径
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // 如果没有传入dbVersion，则提供默认值
        if (dbVersion == null) {
            // 返回默认驱动路径
            return DriverVersionEnum.POLAR_POSTGRESQL.getJarPath();
        }
        //格式化版本信息
        dbVersion = VersionFormatUtils.formatPostgresVersion(dbVersion);
        // A null version, a version that formats to a non-empty string and one that formats to
        // empty or null all return the POLAR_POSTGRESQL jar path, so formatting does not change
        // the result.
        if (StringUtils.isNotEmpty(dbVersion)) {
            return DriverVersionEnum.POLAR_POSTGRESQL.getJarPath();
        }
        // 默认情况下返回默认驱动路径
        return DriverVersionEnum.POLAR_POSTGRESQL.getJarPath();
    }

    /**
     * Tries to load org.postgresql.Driver from the jar resolved for each version key, first only
     * keys that start with "15" and then every key again without that filter. The first successful
     * load fills in the version, the driver class and the jar URL, and each failure is logged at
     * warn level before the next key is tried. If nothing loads, the result holds version "15" and
     * its driver class but no jar URL.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();

        // 获取所有支持的驱动版本列表
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 首先尝试加载最新版本的驱动 (PostgreSQL 15.x)
        for (String version : versionList) {
            // 只处理 PostgreSQL 15.x 版本
            if (!version.startsWith("15")) {
                continue;
            }

            String driverClass = VERSION_DRIVER_MAP.get(version);
            // The jar path comes from the connection's db type, the jar URL configured in
            // PropertySourceLoader and the version key. The result is only filled in after the
            // inherited loadDriver returns without throwing.
            try {
                // 获取驱动 JAR 包路径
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
                // 记录加载失败的警告信息
                log.warn("PostgreSQL 15.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 如果最新版本都失败了，尝试其他兼容版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // 获取驱动 JAR 包路径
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
                // 记录加载失败的警告信息
                log.warn("PostgreSQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 如果所有版本都失败，则使用默认版本
        String defaultVersion = "15";
        // 设置默认版本
        result.setVersion(defaultVersion);
        // 设置默认驱动类
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        // 返回默认值
        return result;
    }

}
