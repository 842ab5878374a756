/*
 * Adapts the connection pool to IBM Db2. It maps versions to the JCC driver class and builds a
 * jdbc:db2 URL whose properties follow a colon and are separated by semicolons. It assembles
 * driver properties, including SSL trust and key stores written to temporary files, and validates
 * or auto-detects a driver. validateDriver isolates the com.ibm.db2.jcc package when loading and
 * checks the driver's major version against the formatted configured version. checkAndSetTimezone
 * only reads and logs the server's timezone offset. autoAdaptDbDriver tries version-11 keys first,
 * then all keys, and falls back to version 11 without a jar URL.
 */
package com.zensadex.jdbc.plugin.pool.adapter.db2;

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

public class Db2Adapter extends AbstractDataSourceAdapter {

    /**
     * The only key is "11". Both getDriver and autoAdaptDbDriver read their versions and classes
     * from this map.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "11", "com.ibm.db2.jcc.DB2Driver");
    private final static Logger log = LoggerFactory.getLogger(Db2Adapter.class);

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {

        try {
            Driver driver = IsolatedDriverManager
                    .loadDriver(driverConfig.setDriverType(DbTypeEnum.IBMDB2.getValue())
                            .setIsolatedPackages(Set.of("com.ibm.db2.jcc")));
            // The formatted version replaces the configured one. A null result skips the
            // comparison and accepts any driver that loaded, and any exception in this block
            // yields false.
            driverConfig.setVersion(VersionFormatUtils.formatDb2Version(driverConfig.getVersion()));
            if (driverConfig.getVersion() == null) {
                return true;
            }

            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) {

        // A null connection is ignored silently instead of failing.
        if (connection == null) {
            return;
        }
        // The statement and result set are closed by try-with-resources. Any failure is rethrown
        // as a PoolException that carries only the original message.
        try (Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT CURRENT TIMEZONE FROM SYSIBM.SYSDUMMY1")) {
                    if (rs.next()) {
                        String currentTimeZone = rs.getString(1);
                        log.info("Current DB2 timezone offset: {}", currentTimeZone);

                        // DB2 has no session-level timezone setting, so the offset is only logged
                        log.info("Note: DB2 does not support session-level timezone setting like Oracle.");
                        log.info("DB2 timezone is typically configured at database or instance level.");
                    }
                } catch (Exception e) {
            throw new PoolException(e.getMessage());
        }
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {

        if (version == null) {
            // Without a version, the version-11 class is returned. Otherwise the first key that
            // prefixes the version wins, so "11.5" matches "11". A version like "10.5" matches
            // nothing and still gets DB2Driver through orElse.
            return VERSION_DRIVER_MAP.get("11");
        }
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.ibm.db2.jcc.DB2Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {

        if (config == null || config.getHost() == null || config.getPort() <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        if (config.getConnectRecipe() == null) {
            throw new IllegalArgumentException("connect recipe must be provided");
        }

        // Unlike the Dameng URL, a Db2 URL requires a database name, and a null, empty or
        // whitespace-only name is rejected.
        String databaseName = config.getDatabase();
        if (databaseName == null || databaseName.trim().isEmpty()) {
            throw new IllegalArgumentException("databaseName must be provided");
        }

        // URL SSL needs both useSSL and requireSSL to be true.
        boolean useSSL = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();

        String baseUrl = String.format("jdbc:db2://%s:%d/%s", config.getHost(), config.getPort(), databaseName);

        StringBuilder params = new StringBuilder();

        // 添加 SSL 参数
        if (useSSL) {
            if (params.isEmpty()) {
                params.append(":");
            } else {
                params.append(";");
            }
            params.append("sslConnection=true");
        }

        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            if (params.isEmpty()) {
                params.append(":");
            } else {
                params.append(";");
            }
            params.append("allowBulkLoad=true");
        }

        // The closing ";" is added only when at least one property was appended.
        return baseUrl + params + (params.isEmpty() ? "" : ";");
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {

        // Unlike the Dameng adapter, a missing SSL config is an error here even when no SSL is
        // wanted.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseConnectionInfo or its SSL configuration cannot be null.");
        }

        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        Properties db2Props = new Properties();

        // SSL options need both useSSL and requireSSL. The cursor, timeout and streaming
        // properties below are set in every case.
        boolean useSSL = ssl.getUseSSL() && ssl.getRequireSSL();
        if (useSSL) {
            setSslOptions(db2Props, ssl, password);
        }

        // Cursor Behavior
        db2Props.setProperty("allowNextResultSet", "true");

        // Large Data Handling
        db2Props.setProperty("blockingReadConnectionTimeout", "30"); // 30 seconds

        db2Props.setProperty("progressiveStreaming", "2");

        return db2Props;
    }

    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {

        // 未传递version时，默认为11.5
        if (dbVersion == null) {
            return DriverVersionEnum.DB2_11_5.getJarPath();
        }
        // Every branch of this method returns the DB2_11_5 jar path, whatever version is passed
        // in.
        dbVersion = VersionFormatUtils.formatOracleVersion(dbVersion);
        if (StringUtils.isNotEmpty(dbVersion)) {
            return DriverVersionEnum.DB2_11_5.getJarPath();
        }

        return DriverVersionEnum.DB2_11_5.getJarPath();
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {

        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // The first pass tries only keys starting with "11". A failed load is logged and the loop
        // continues.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        for (String version : versionList) {
            if (!version.startsWith("11")) {
                continue;
            }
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
                log.warn("DB2 11.x 驱动加载失败: {}", e.getMessage());
            }
        }
        // The second pass tries every key regardless of prefix, so keys tried in the first pass
        // are tried again.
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
                log.warn("DB2 {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // When no driver loads, the result names version 11 and its class but leaves the jar URL
        // unset.
        String defaultVersion = "11";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }

    /**
     * Order matters for the trust settings. The JVM trust store path is set first, when
     * verification is on. setCaOption then replaces the trust store location with one for a
     * provided CA. The client keystore is set last.
     */
    private void setSslOptions(Properties db2Props, SslConfigInfo ssl, String password) {

        db2Props.setProperty("sslConnection", "true");
        db2Props.setProperty("securityMechanism", "9");
        db2Props.setProperty("sslVersion", "TLSv1.2");
        // When server verification is on, the trust store location comes from the
        // javax.net.ssl.trustStore system property, or an empty string if that property is unset.
        // It is paired with the keystore password.
        if (ssl.getVerifyServerCertificate() != null && ssl.getVerifyServerCertificate()) {
            db2Props.setProperty("sslTrustStoreLocation", System.getProperty("javax.net.ssl.trustStore", ""));
            db2Props.setProperty("sslTrustStorePassword", password);
        }
        setCaOption(db2Props, ssl, password);
        setClientKeyStore(db2Props, ssl, password);
    }

    private void setClientKeyStore(Properties db2Props, SslConfigInfo ssl, String password) {

        // A client keystore is built only when both the certificate and key content are present.
        // Otherwise no key store properties are set.
        if (ssl.getClientCertContent() == null || ssl.getClientKeyContent() == null) {
            return;
        }
        try {
            // The certificate and key become a PKCS12 keystore protected by the given password. It
            // is written to a temporary file deleted at JVM exit, and the driver is pointed at
            // that file's absolute path.
            KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(),
                    ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
            File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
            clientKeyStoreFile.deleteOnExit();
            try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                clientKeyStore.store(fos, password.toCharArray());
            }
            db2Props.setProperty("sslKeyStoreLocation", clientKeyStoreFile.getAbsolutePath());
            db2Props.setProperty("sslKeyStoreType", "PKCS12");
            db2Props.setProperty("sslKeyStorePassword", password);
        } catch (Exception e) {
            // Any conversion or write failure becomes a PoolException, which stops property
            // building for the whole connection.
            throw new PoolException("证书client加密失败：" + e.getMessage());
        }
    }

    private void setCaOption(Properties db2Props, SslConfigInfo ssl, String password) {

        // Without CA content, whatever trust settings setSslOptions made stay in place.
        if (ssl.getCaCertContent() == null) {
            return;
        }
        try {
            // The CA becomes a JKS store written to a temporary file deleted at JVM exit. Its path
            // overrides any sslTrustStoreLocation taken from the system property, and the store
            // type is set to JKS.
            KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
            File trustStoreFile = File.createTempFile("truststore", ".jks");
            trustStoreFile.deleteOnExit();
            try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                caJksData.store(fos, password.toCharArray());
            }
            db2Props.setProperty("sslTrustStoreLocation", trustStoreFile.getAbsolutePath());
            db2Props.setProperty("sslTrustStoreType", "JKS");
            db2Props.setProperty("sslTrustStorePassword", password);
        } catch (Exception e) {
            // A failure converting or writing the CA store surfaces as a PoolException, so no
            // partial trust settings are returned to the caller.
            throw new PoolException("证书ca加密失败：" + e.getMessage());
        }
    }
}
