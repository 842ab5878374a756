/*
 * Adapts the pool's data-source contract to MariaDB servers, using the com.mysql driver classes. A
 * server version string is matched by prefix to pick the driver class, the driver jar and the URL
 * template. getUrl then appends fixed encoding, type-mapping and time-zone parameters, plus
 * optional SSL and batch flags. buildConnectionProperties writes certificate content into
 * temporary key-store files that the driver reads by URL. checkAndSetTimezone works on an open
 * connection, and autoAdaptDbDriver tries the known versions until one driver jar loads.
 */
package com.zensadex.jdbc.plugin.pool.adapter.mariadb;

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

public class MariaDbAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(MariaDbAdapter.class);

    // MariaDB版本与驱动类的映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "5.5", "com.mysql.jdbc.Driver",
            "10.2", "com.mysql.jdbc.Driver",
            "10.10", "com.mysql.cj.jdbc.Driver"
    );

    // 常用连接参数（不含SSL相关参数）
    private static final String COMMON_URL_PARAMS =
            "serverTimezone=Asia/Shanghai&" +                  // 时区设置
                    "allowPublicKeyRetrieval=true&" +                // 允许获取公钥
                    "useUnicode=true&" +                             // 使用Unicode
                    "characterEncoding=utf8&" +                      // 字符编码
                    "tinyInt1isBit=false&" +                         // 设置tinyInt类型不被解析为Bit类型
                    "transformedBitIsBoolean=false";                 // 设置Bit类型不被解析为布尔值

    /**
     * Stamps the MariaDB type and the isolated com.mysql package onto the caller's config, which
     * is changed in place, then loads the driver apart from other copies. A config without a
     * version passes once the load succeeds; otherwise the driver's major version goes through the
     * inherited compatibility check. Any exception, including a failed load, yields false and is
     * not logged.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // 使用 IsolatedDriverManager 加载驱动
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.MARIADB.getValue())
                            .setIsolatedPackages(Set.of(
                                    "com.mysql"
                            ))
            );

            // 针对 MariaDB 的特定校验
            if (driverConfig.getVersion() == null) {
                return true;
            }

            // MariaDB 版本校验逻辑
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads both time zones but decides on the global one only. Any value other than Asia/Shanghai
     * or SYSTEM, null included, switches this session to +08:00, so a global UTC triggers the SET
     * while SYSTEM does not. A null connection is a no-op, and SQL failures become a PoolException
     * that carries only the message.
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
                // 设置会话级时区（避免影响全局设置）
                if (needSetTimeZone) {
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
     * dbType is not read; the version is matched against the map keys by prefix. Examples: null or
     * "10.10.6" gives com.mysql.cj.jdbc.Driver, and "10.2.44" gives com.mysql.jdbc.Driver. "5.7"
     * matches no key but starts with 5, so it gets the 5.5 class, and "11.4" falls to
     * com.mysql.cj.jdbc.Driver.
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if(version==null) {
            return VERSION_DRIVER_MAP.get("10.10");
        }
        // 根据版本号前缀匹配驱动
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse(version.startsWith("5") ? VERSION_DRIVER_MAP.get("5.5") : "com.mysql.cj.jdbc.Driver"); // 默认驱动
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL parameters enter the URL only when an SSL config exists and both useSSL and
        // requireSSL are true.
        boolean useSsl = config.getSslConfig()!=null&&config.getSslConfig().getUseSSL()&&config.getSslConfig().getRequireSSL();

        // 核心连接参数（IP + 端口 + 数据库名）
        DriverVersionEnum driverVersionEnum = this.getDriverUrl(config.version);
        String baseUrl;
        if(!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port,config.database);
        } else {
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }

        return baseUrl +
                "?" + COMMON_URL_PARAMS +
                (useSsl?
                    "&useSSL=true&requireSSL=true&"+
                    (verifiesServer(config.getSslConfig())?
                        "verifyServerCertificate=true&sslMode=VERIFY_CA":
                        "verifyServerCertificate=false"):
                "")+
                (config.getRewriteBatchedStatements()?
                        "&rewriteBatchedStatements=true":
                "");
    }

    /**
     * Both info and its SSL config must be present, else IllegalArgumentException. Unlike getUrl,
     * requireSSL is not consulted; useSSL alone enables the properties. One key-store password
     * from the info protects both generated stores and is handed to the driver; a null password
     * fails at toCharArray and surfaces as PoolException.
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

        // sslMode VERIFY_CA is set unless server certificate verification is switched off.
        if (verifiesServer(ssl)) {
            sslProps.setProperty("sslMode", "VERIFY_CA");
        }
        // The flag is passed through only when explicitly set; null leaves the driver default,
        // while verifiesServer still treats null as verifying.
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }

        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(
                        ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                // Each call writes a fresh temp file that lives until the JVM exits, because the
                // driver loads the trust store through a file URL.
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);

            }catch ( Exception e) {
                throw new PoolException("证书ca加密失败："+e.getMessage());
            }

        }
        // Client authentication needs both certificate and key; with only one of them, no client
        // store is built and the connection stays one-way.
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
     * Versions starting with "10.10" and unrecognised ones such as "10.3.9", "11.0" or the empty
     * string get the 10.10 jar. "10.2.x" gets the 10.2 jar, and anything starting with 5 gets the
     * 5.5 jar. The body itself throws nothing.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null) return DriverVersionEnum.MARIADB_10_10.getJarPath();

        if (StringUtils.isNotEmpty(dbVersion)) {
            if (dbVersion.startsWith("10.10")) {
                return DriverVersionEnum.MARIADB_10_10.getJarPath();
            } else if (dbVersion.startsWith("10.2")) {
                return DriverVersionEnum.MARIADB_10_2.getJarPath();
            } else if(dbVersion.startsWith("5")) {
                return DriverVersionEnum.MARIADB_5_5.getJarPath();
            }
        }

        return DriverVersionEnum.MARIADB_10_10.getJarPath();
    }

    /**
     * Verification counts as on unless the flag is explicitly false, so a null flag still yields
     * VERIFY_CA.
     */
    private static boolean verifiesServer(SslConfigInfo ssl) {
        return !Boolean.FALSE.equals(ssl.getVerifyServerCertificate());
    }

    /**
     * Uses the same prefix rules as getDriverJarPath, so the URL template and the jar chosen for
     * one version always come from the same enum constant.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) return DriverVersionEnum.MARIADB_10_10;

        if (dbVersion.startsWith("10.10")) {
            return DriverVersionEnum.MARIADB_10_10;
        } else if (dbVersion.startsWith("10.2")) {
            return DriverVersionEnum.MARIADB_10_2;
        } else if (dbVersion.startsWith("5")) {
            return DriverVersionEnum.MARIADB_5_5;
        }

        return DriverVersionEnum.MARIADB_10_10;
    }

    /**
     * The 10.10 entry is tried first, then every map entry, 10.10 included. Each try resolves the
     * jar from the database type, the configured jar URL and the version key, then loads it with
     * the inherited loadDriver; the first success fills version, class and jar URL. Failures are
     * logged and skipped. If all fail, the result names 10.10 and its class but leaves the jar URL
     * unset.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {

        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();

        // Map.of fixes no iteration order, so the order of the fallback tries is not set by this
        // code.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试 MariaDB 10.10 版本
        for (String version : versionList) {
            if (!version.startsWith("10.10")) continue;

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),PropertySourceLoader.getDriverConfig().getJarUrl(),version);
                loadDriver(driverClass,driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("MariaDB 10.x 驱动加载失败: {}", e.getMessage());
                // 继续尝试其他版本
            }
        }

        // 如果 10.10 版本失败，尝试其他版本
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
                log.warn("MariaDB {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 默认使用 MariaDB 10.10
        String defaultVersion = "10.10";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));

        return result;
    }

}
