/*
 * Adapts the pool's data-source contract to MySQL 5.x and 8.x servers. Version prefixes choose the
 * driver class, the driver jar and the URL template. getUrl adds fixed encoding, type-mapping and
 * time-zone parameters, a fixed verifying SSL segment and optional batch rewriting.
 * buildConnectionProperties turns certificate content into temporary trust and client key-store
 * files. checkAndSetTimezone adjusts an open connection, and autoAdaptDbDriver probes the mapped
 * versions, 8.0 first, until a driver jar loads.
 */
package com.zensadex.jdbc.plugin.pool.adapter.mysql;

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

public class MySqlAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(MySqlAdapter.class);

    // MySQL版本与驱动类的映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "5.5", "com.mysql.jdbc.Driver",
            "5.6", "com.mysql.jdbc.Driver",
            "5.7", "com.mysql.jdbc.Driver",
            "8.0", "com.mysql.cj.jdbc.Driver"
    );

    // 常用连接参数（不含SSL相关参数）
    private static final String COMMON_URL_PARAMS =
            "serverTimezone=Asia/Shanghai&" +                // 时区设置
                    "allowPublicKeyRetrieval=true&" +                // 允许获取公钥
                    "useUnicode=true&" +                             // 使用Unicode
                    "characterEncoding=utf8&" +                      // 字符编码
                    "tinyInt1isBit=false&" +                         // 设置tinyInt类型不被解析为Bit类型
                    "transformedBitIsBoolean=false";                 // 设置Bit类型不被解析为布尔值

    /**
     * Changes the caller's config in place, setting the MySQL type and the isolated com.mysql
     * package, then loads the driver apart from other copies. No version means success once
     * loading worked; otherwise the major version goes through the inherited compatibility check.
     * Failures are logged together with the config and reported as false.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // 使用 IsolatedDriverManager 加载驱动
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.MYSQL.getValue())
                            .setIsolatedPackages(Set.of("com.mysql")));

            // 针对 MySQL 的特定校验
            if (driverConfig.getVersion() == null) {
                return true; // 未指定版本，直接返回true
            }
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());

        } catch (Exception e) {
            log.error("Failed to validate driver, config: {}", driverConfig, e);
            return false;
        }
    }

    /**
     * Only the global zone decides: any value other than Asia/Shanghai or SYSTEM, null included,
     * makes this session use +08:00; for example, a global +00:00 triggers it. A null connection
     * does nothing, and SQL errors are rethrown as PoolException with the message only.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        if(connection == null) {
            return;
        }

        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {

            if (rs.next()) {
                String globalTimeZone = rs.getString(1);

                // 检查是否需要设置时区
                List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");
                boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(
                        whiteTimeZone -> whiteTimeZone.equals(globalTimeZone)
                );

                if (needSetTimeZone) {
                    // 设置会话级时区
                    log.info("Setting timezone to Asia/Shanghai...");
                    try (Statement setStmt = connection.createStatement()) {
                        setStmt.execute("SET time_zone = '+08:00'");
                    }
                }
            }
        } catch (Exception e) {
            throw new PoolException(e.getMessage());
        }
    }

    /**
     * dbType is ignored; the version is matched by key prefix. Null gives the 8.0 class, and
     * "5.6.51" matches 5.6 and gets com.mysql.jdbc.Driver. "5.1.73" matches no key and takes the
     * 5.7 class because it starts with 5. "8.4.0" matches no key, since 8.0 is not its prefix, and
     * gets com.mysql.cj.jdbc.Driver.
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if(version==null) {
            return VERSION_DRIVER_MAP.get("8.0");
        }

        // 根据版本号前缀匹配驱动
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse(version.startsWith("5") ? VERSION_DRIVER_MAP.get("5.7") : "com.mysql.cj.jdbc.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL enters the URL only when a config exists with useSSL and requireSSL both true.
        boolean useSsl = config.getSslConfig()!=null&&config.getSslConfig().getUseSSL()&&config.getSslConfig().getRequireSSL();

        // 核心连接参数（IP + 端口 + 数据库名）
        String baseUrl;
        DriverVersionEnum driverVersionEnum = this.getDriverUrl(config.version);
        if(!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }

        // The SSL segment is fixed to verifying mode whatever verifyServerCertificate says; that
        // flag reaches the driver only through buildConnectionProperties. Example: host db1, port
        // 3306, database app, SSL and batching on gives the filled template, then
        // ?serverTimezone=...&transformedBitIsBoolean=false&useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA&rewriteBatchedStatements=true.
        return baseUrl +
                "?" + COMMON_URL_PARAMS +
                (useSsl?
                        "&useSSL=true&requireSSL=true&"+
                                "verifyServerCertificate=true&sslMode=VERIFY_CA":
                        "")+
                (config.getRewriteBatchedStatements()?
                    "&rewriteBatchedStatements=true":
                "");
    }

    /**
     * Info and its SSL config must both be non-null. An empty Properties is returned when useSSL
     * is not true; requireSSL is not checked here, unlike getUrl. One key-store password guards
     * the trust store and the client store and is handed to the driver; if it is null, toCharArray
     * fails and the failure is rethrown as PoolException.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }

        // 无论哪种模式，都配置 sslMode=VERIFY_CA
        sslProps.setProperty("sslMode", "VERIFY_CA");
        // An explicit flag is passed along; null leaves the driver's own default.
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }

        // 单向认证：只需 truststore
        if (ssl.getCaCertContent() != null) {
            try {
                // 生成 JKS 格式的 truststore 用于单向认证
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(
                        ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);

                // 临时保存文件用于JDBC连接
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                // The file stays until the JVM exits, and every call creates another one, because
                // the driver reads the store through a file URL.
                trustStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                // 设置 trustStore 属性
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);

            } catch ( Exception e) {
                throw new PoolException("证书ca加密失败："+e.getMessage());
            }
        }


        // Client authentication is set up only when both certificate and key are given; with
        // either missing, the connection stays one-way.
        if(ssl.getClientCertContent() != null && ssl.getClientKeyContent()!=null) {
            try {
                // 双向认证处理
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(
                        ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                sslProps.setProperty("clientCertificateKeyStoreUrl", clientKeyStoreFile.toURI().toURL().toString());
                sslProps.setProperty("clientCertificateKeyStoreType", "PKCS12");
                sslProps.setProperty("clientCertificateKeyStorePassword", password);
            } catch ( Exception e) {
                throw new PoolException("证书client加密失败："+e.getMessage());
            }
        }
        return sslProps;
    }

    /**
     * Versions starting with 8, plus null, empty and unknown ones such as "9.0", get the 8.0 jar.
     * Anything starting with 5, e.g. "5.5.62" or "5.6.40", gets the 5.7 jar, so the 5.5 and 5.6
     * map entries share it. The body throws nothing.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException{

        if (dbVersion == null) return DriverVersionEnum.MYSQL_8_0.getJarPath();
        if (StringUtils.isNotEmpty(dbVersion)) {
            if (dbVersion.startsWith("8")) {
                return DriverVersionEnum.MYSQL_8_0.getJarPath();
            }else if(dbVersion.startsWith("5")) {
                return DriverVersionEnum.MYSQL_5_7.getJarPath();
            }
        }

        return DriverVersionEnum.MYSQL_8_0.getJarPath();
    }

    /**
     * Uses the same prefix rules as getDriverJarPath, so the URL template and the jar for a
     * version come from the same enum constant.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) return DriverVersionEnum.MYSQL_8_0;

        if (dbVersion.startsWith("8")) {
            return DriverVersionEnum.MYSQL_8_0;
        } else if (dbVersion.startsWith("5")) {
            return DriverVersionEnum.MYSQL_5_7;
        }
        return DriverVersionEnum.MYSQL_8_0;
    }



    /**
     * The 8.0 entry is tried first, then every entry, 8.0 included, in Map.of iteration order,
     * which this code does not fix. Each try resolves the jar from the database type, the
     * configured jar URL and the map key, then loads it via the inherited loadDriver; the first
     * success fills version, class and jar URL. If all fail, the result names 8.0 and its class
     * with no jar URL.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {

        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试 MySQL 8.x 版本
        for (String version : versionList) {
            if (!version.startsWith("8")) continue;

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The raw map key, e.g. "5.6", goes to JarPathHandelUtils, not through this
                // class's getDriverJarPath.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),PropertySourceLoader.getDriverConfig().getJarUrl(),version);
                loadDriver(driverClass,driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("MySQL 8.x 驱动加载失败: {}", e.getMessage());
                // 继续尝试其他版本
            }
        }

        // 如果 8.x 版本都失败，尝试其他版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);

            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),PropertySourceLoader.getDriverConfig().getJarUrl(),version);
                loadDriver(driverClass,driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("MySQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 默认使用 MySQL 8.0
        String defaultVersion = "8.0";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));

        return result;
    }


}
