/*
 * Connects to TiDB through the MySQL JDBC driver class. A version string selects the driver class
 * from a one-entry major-version table and the URL template from DriverVersionEnum. getUrl adds
 * fixed session parameters and optional SSL and batch flags. buildConnectionProperties writes the
 * CA and client certificates into temporary key-store files and points the driver at them.
 * validateDriver and autoAdaptDbDriver load the driver to confirm that it works, and
 * checkAndSetTimezone runs on a live connection to set a +08:00 session zone when the server's
 * global zone is not on its list.
 */
package com.zensadex.jdbc.plugin.pool.adapter.tidb;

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

public class TiDbAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(TiDbAdapter.class);

    /**
     * 主版本号到驱动类名的映射
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "8", "com.mysql.cj.jdbc.Driver"
    );

    /**
     * 公共URL参数
     */
    private static final String COMMON_URL_PARAMS =
            "serverTimezone=Asia/Shanghai" +
                    "&allowPublicKeyRetrieval=true" +
                    "&useUnicode=true" +
                    "&characterEncoding=utf8" +
                    "&tinyInt1isBit=false" +
                    "&transformedBitIsBoolean=false";

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // Sets the type to TiDB and lists com.mysql as the isolated package prefix before
            // loading. Any exception here or in the version check is caught and reported as false
            // rather than thrown.
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    .setDriverType(DbTypeEnum.TIDB.getValue())
                    .setIsolatedPackages(
                            Set.of(
                                    "com.mysql"
                            )
                    ));

            // 版本不为空时进行兼容性匹配判断
            if (driverConfig.getVersion() == null) {
                return true;
            }
            // Passes the loaded driver's own major version and the requested version string to the
            // inherited checkVersionCompatibility.
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {
        // A null connection is skipped silently and gets no timezone change.
        if (connection == null) return;

        try {
            // The query reads both zones, but only the global value in column 1 is used. A session
            // zone already set on this connection does not stop the SET from running again.
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {

                if (rs.next()) {
                    String globalTimeZone = rs.getString(1);

                    // SYSTEM is accepted as it is, because the server then follows the host's
                    // zone. Any other value triggers the SET, including a global "+08:00", since
                    // that exact string is not in the list.
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");

                    boolean needSetTimeZone = whiteTimeZones
                            .stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        try (Statement setStmt = connection.createStatement()) {
                            // This changes only the current session. The global setting stays as
                            // it is, and each other connection needs its own call.
                            setStmt.execute("SET time_zone = '+08:00'");
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as lacking the rights to read the variables, is rethrown as a
            // PoolException that carries only the original message.
            throw new PoolException(e.getMessage());
        }
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("8");
        }

        // A version such as "8.5.2" matches key "8" by prefix. Anything else, including "7.1" or
        // "", falls through to orElse, which returns the same class.
        return VERSION_DRIVER_MAP.entrySet()
                .stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.mysql.cj.jdbc.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Rejects a null config, a null host, or a port of zero or below before any formatting. No
        // upper bound is checked on the port.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // SSL flags go into the URL only when both useSSL and requireSSL hold.
        // buildConnectionProperties looks at useSSL alone.
        boolean useSsl = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();

        // The template chosen here is formatted with host, port and database, in that order.
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);

        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }

        // For example, with SSL and batching both on, the result is the base URL, then
        // ?serverTimezone=Asia/Shanghai and the other common parameters, then
        // &useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode=VERIFY_CA&rewriteBatchedStatements=true.
        return baseUrl
                + "?" + COMMON_URL_PARAMS
                + (useSsl ? "&useSSL=true" + "&requireSSL=true" + "&verifyServerCertificate=true" + "&sslMode=VERIFY_CA" : "")
                + (config.getRewriteBatchedStatements() ? "&rewriteBatchedStatements=true" : "");
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        // The same key-store password protects both temporary stores and is also given to the
        // driver as each store's password.
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();

        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }
        // When SSL is on, sslMode is always VERIFY_CA, which checks the server's certificate chain
        // but not its host name. verifyServerCertificate is added only when it is set explicitly.
        sslProps.setProperty("sslMode", "VERIFY_CA");
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate",
                    String.valueOf(ssl.getVerifyServerCertificate()));
        }

        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(),
                        password, CertConvertTypeEnum.JKS);

                // Each call creates a new temporary file. deleteOnExit keeps it until the JVM
                // stops, so the driver can still open it on later connects that use these
                // properties.
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                // The driver expects a URL for this key, not a plain path, which is why the file:
                // URI form is used.
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);

            } catch (Exception e) {
                // A conversion or write failure stops the whole build, so no partly filled
                // property set is returned.
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // A client key store is built only when both the certificate and the key are present.
        // Either one alone is ignored without an error.
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(
                        ssl.getClientCertContent(),
                        ssl.getClientKeyContent(),
                        password,
                        CertConvertTypeEnum.PKCS12);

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

    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // Every version, including null, resolves to the one TIDB_8_5_2 jar.
        return DriverVersionEnum.TIDB_8_5_2.getJarPath();
    }

    /**
     * Every branch returns TIDB_8_5_2, so getUrl uses one URL template whatever version it is
     * given.
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        if (dbVersion == null) {
            return DriverVersionEnum.TIDB_8_5_2;
        }
        if (dbVersion.startsWith("8")) {
            return DriverVersionEnum.TIDB_8_5_2;
        } else {
            return DriverVersionEnum.TIDB_8_5_2;
        }
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();

        // Copies the key set into a list for the two passes. Map.of defines no iteration order,
        // which would matter only if the table had more than one key.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试8.x.x系列
        for (String version : versionList) {
            // The first pass tries only keys that start with "8". In this table that is the only
            // key, so after a failure the second pass tries the same version once more.
            if (!version.startsWith("8")) {
                continue;
            }

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                // loadDriver is inherited. An exception from it, or from resolving the jar path,
                // moves on to the next version instead of propagating.
                loadDriver(driverClass, driverJarPath);

                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("TiDB 驱动加载失败: {}", e.getMessage());
            }
        }

        // 如果8.x.x系列都失败，尝试其他版本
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
                log.warn("TiDB {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 所有版本都失败，设置默认值
        String defaultVersion = "8";
        // When every attempt fails, the result still names version 8 and its driver class, but
        // jarUrl is left unset.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }

}
