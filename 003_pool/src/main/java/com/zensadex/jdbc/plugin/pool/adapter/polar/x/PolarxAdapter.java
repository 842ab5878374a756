/*
 * Connects the pool to the POLARX database type through the MySQL Connector/J driver class. It
 * loads and checks that driver in an isolated class loader, builds the jdbc:mysql URL and the SSL
 * connection properties, forces a UTC+8 session time zone when needed, and picks the driver jar.
 * getUrl and buildConnectionProperties read the same SslConfigInfo, but the URL adds SSL flags
 * only when useSSL and requireSSL are both true, while the properties need only useSSL. The
 * single-entry version map feeds getDriver and autoAdaptDbDriver, so both resolve to
 * com.mysql.cj.jdbc.Driver.
 */
package com.zensadex.jdbc.plugin.pool.adapter.polar.x;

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

public class PolarxAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(PolarxAdapter.class);
    //驱动版本映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "8.0", "com.mysql.cj.jdbc.Driver"  // MySQL 8.x 驱动类
    );

    //公共 URL 参数常量
    private static final String COMMON_URL_PARAMS = "serverTimezone=Asia/Shanghai" +
            "&allowPublicKeyRetrieval=true" +  // 允许公钥检索
            "&useUnicode=true" + //允许操作中文
            "&characterEncoding=utf8" + //设置编码格式
            "&tinyInt1isBit=false" + //禁止 tinyint(1) 映射成 Boolean
            "&transformedBitIsBoolean=false"; // 禁用 Bit 类型自动转 Boolean

    /**
     * Loads the configured driver with the type set to POLARX and com.mysql classes isolated, so
     * these classes come from the configured jar rather than the host class path. Any failure
     * while loading or comparing versions is swallowed and reported as false.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            //加载驱动
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    .setDriverType(DbTypeEnum.POLARX.getValue())
                    .setIsolatedPackages(Set.of("com.mysql")));
            // A missing target version means loading alone is enough. The driver has already
            // loaded at this point, so the result is true.
            if (driverConfig.getVersion() == null) {
                return true;
            }

            // 获取驱动主版本号
            int majorVersion = driver.getMajorVersion();

            // 检查版本兼容性
            return this.checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            // This covers a jar that cannot be loaded and any exception from the version check.
            // Callers get no cause, only false.
            return false;
        }
    }

    /**
     * Only the global time zone decides whether the session time zone is changed. The session
     * value read by the query is never looked at, so a session already on another zone is left
     * alone when the global zone is whitelisted.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        // A null connection is ignored, so callers may pass a connection that failed to open
        // without a null check.
        if (connection == null) {
            return;
        }
        try {
            try (Statement stmt = connection.createStatement();
                 //获取全局时区和会话时区 MySQL 变量
                 //@@ 是 MySQL 的系统变量前缀，用于标识系统变量。
                 //@@global.time_zone：表示全局时区设置，影响所有会话。
                 //@@session.time_zone：表示当前会话时区设置，仅影响当前连接。
                 ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {
                // An empty result set leaves the session untouched.
                if (rs.next()) {
                    String globalTimeZone = rs.getString(1);
                    // 根据全局时区的设置判断是否需要设置会话时区
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");
                    // An exact, case-sensitive match is required. For example, a global zone of
                    // "UTC" matches neither "Asia/Shanghai" nor "SYSTEM", so the session is set. A
                    // null value from the server also counts as needing the change.
                    boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));
                    // 如果当前会话时区需要设置
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        // 设置会话时区为 Asia/Shanghai
                        try (Statement setStmt = connection.createStatement()) {
                            // The fixed offset +08:00 is used here instead of a named zone, so no
                            // daylight-saving rules apply to the session.
                            setStmt.execute("SET time_zone = '+08:00'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is carried over. The original exception and its stack trace are not
            // attached to the PoolException.
            throw new PoolException(e.getMessage());
        }
    }

    /**
     * The only map key is "8.0", and the fallback is the same class. So every version, including
     * null and "5.7", yields com.mysql.cj.jdbc.Driver.
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("8.0");
        }
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver"); // 默认驱动类
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // 验证输入参数
        if (config == null || config.host == null || config.port <= 0) {
            // A host of "" passes this check. Only a null host or a port of zero or less is
            // rejected.
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        // SSL/TLS 配置（若启用）
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();
        // The enum's URL template is expected to take host, port and database, in that order, as
        // the format call below supplies them.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);
        // 根据数据库名称是否为空动态构建不同的 URL
        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            // 有数据库名称的场景
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port, config.database);
        } else {
            // 无数据库名称的场景
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }
        // The common parameters always come first, so the SSL block and the batching flag can each
        // start with "&". Batched statement rewriting is always on, whatever the config says.
        return baseUrl + "?" + COMMON_URL_PARAMS
                + (useSsl ? "&useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA" : "")
                + "&rewriteBatchedStatements=true";
    }

    /**
     * Returns driver properties that go alongside the URL. Certificate material from the config is
     * written to temporary keystore files, and the driver is pointed at them by file URL. One
     * keystore password from the connection info protects both the trust store and the client
     * store.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        // 输入参数校验
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();

        // SSL 配置
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            // An empty Properties object is returned here, not null, so callers can merge it
            // without a check.
            return sslProps;
        }
        // VERIFY_CA is set whenever SSL is used. verifyServerCertificate is added only when it is
        // set explicitly.
        sslProps.setProperty("sslMode", "VERIFY_CA");
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }

        // TrustStore 配置
        // 将 PEM 格式的 CA 证书转换为 JKS 格式
        if (ssl.getCaCertContent() != null) {
            try {
                // The PEM CA text is converted into a JKS keystore in memory, which is then
                // written out as a file for the driver to read.
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                // Each call creates a new temporary file. deleteOnExit removes it only when the
                // JVM ends, so these files build up while the process keeps running.
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                // The driver expects a URL here rather than a plain path, hence the file: URI
                // form.
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                // Any conversion or IO error becomes a PoolException, and the trust-store
                // properties set so far in this call are discarded.
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }


        }

        // KeyStore 配置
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
                // This wraps a client store failure as a PoolException. Only the message of the
                // cause is kept.
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }

        return sslProps;
    }

    /**
     * Every branch returns the POLAR_X jar path. The version only decides which return statement
     * is taken, for example "8.0.32", "5.7" or null.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null) {
            return DriverVersionEnum.POLAR_X.getJarPath();
        }
        if (StringUtils.isNotEmpty(dbVersion)) {
            if (dbVersion.startsWith("8")) {
                return DriverVersionEnum.POLAR_X.getJarPath();
            }
        }
        return DriverVersionEnum.POLAR_X.getJarPath();
    }

    /**
     * Always returns POLAR_X, whether or not a version is given.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) {
            return DriverVersionEnum.POLAR_X;
        }
        return DriverVersionEnum.POLAR_X;
    }

    /**
     * Tries to load each driver candidate until one loads, and reports its version, class and jar.
     * Candidates whose key starts with "8" are tried first, then every key. With one key, "8.0"
     * can be tried twice.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        
        // 优先尝试 MySQL 8.x
        for (String version : versionList) {
            if (!version.startsWith("8")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The jar path is resolved from the database type, the configured jar base URL and
                // the candidate version. A failure here is caught like a load failure.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);

                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("MySQL 8.x 驱动加载失败: {}", e.getMessage());
            }
        }
        
        // 如果 8.x 失败，尝试其他版本 MySQL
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
                log.warn("MySQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }
        
        // 兜底返回 MySQL 8.0
        String defaultVersion = "8.0";
        // The fallback reports version 8.0 and its driver class, but leaves the jar URL unset,
        // since no jar was found to load.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
