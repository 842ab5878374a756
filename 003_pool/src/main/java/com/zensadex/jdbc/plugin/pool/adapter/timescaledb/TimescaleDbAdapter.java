/*
 * Connects to TimescaleDB through the PostgreSQL JDBC driver. Version strings are normalized with
 * formatPostgresVersion, and the driver class, jar and URL all resolve to the one version-17
 * entry. getUrl builds a postgresql URL that always carries an explicit ssl flag and may add batch
 * mode. buildConnectionProperties turns the CA and client certificates into temporary JKS, PKCS12
 * and PEM files. It sets both the javax.net.ssl keys and the driver's own sslrootcert, sslkey and
 * sslpassword keys. checkAndSetTimezone runs on a live connection and sets the session zone to
 * Asia/Shanghai when the current zone is not on its list.
 */
package com.zensadex.jdbc.plugin.pool.adapter.timescaledb;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimescaleDbAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(TimescaleDbAdapter.class);

    /**
     * 主版本号到驱动类名的映射
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "17", "org.postgresql.Driver"
    );

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // Loads the driver with org.postgresql isolated and the type set to TIMESCALEDB. The
            // version is normalized only after this load has happened.
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    .setDriverType(DbTypeEnum.TIMESCALEDB.getValue())
                    .setIsolatedPackages(
                            Set.of(
                                    "org.postgresql"
                            )
                    ));

            // Writes the normalized version back into the caller's DriverConfig, so the caller
            // sees the formatted value afterwards. If normalizing gives null, validation succeeds
            // without any compatibility check.
            driverConfig.setVersion(VersionFormatUtils.formatPostgresVersion(driverConfig.getVersion()));

            if (driverConfig.getVersion() == null) {
                return true;
            }
            // Compares the loaded driver's major version with the normalized server version, using
            // the inherited check.
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) {
        if (connection == null) return;

        try {
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT current_setting('timezone')")) {

                if (rs.next()) {
                    String currentTimeZone = rs.getString(1);

                    // PRC is accepted next to Asia/Shanghai because it is an alias for the same
                    // zone. Values such as UTC or Etc/UTC trigger the SET.
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");

                    boolean needSetTimeZone = whiteTimeZones
                            .stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));

                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        try (Statement setStmt = connection.createStatement()) {
                            // Uses the named zone rather than a fixed offset, and changes this
                            // session only.
                            setStmt.execute("SET timezone = 'Asia/Shanghai'");
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The method declares no throws clause, so PoolException must be unchecked. Callers
            // receive only the original failure's message.
            throw new PoolException(e.getMessage());
        }
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("17");
        }

        return VERSION_DRIVER_MAP.entrySet()
                .stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("org.postgresql.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // The URL's ssl flag needs both useSSL and requireSSL. The property path below looks at
        // useSSL alone.
        boolean useSsl = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();

        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format("jdbc:postgresql://%s:%d/%s", config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:postgresql://%s:%d/postgres", config.host, config.port);
        }

        StringBuilder params = new StringBuilder();
        params.append("?");

        // The ssl flag is always written. With useSSL on but requireSSL off, the URL still reads
        // ssl=false.
        if (useSsl) {
            params.append("ssl=true");
        } else {
            params.append("ssl=false");
        }

        // The null-safe check treats a missing setting as off. When it is on, the query becomes,
        // for example, ?ssl=true&batchMode=on.
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append("&");
            params.append("batchMode=on");
        }

        return baseUrl + params;
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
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
        // From here on SSL is on, so every property set returned below contains ssl=true.
        sslProps.setProperty("ssl", "true");

        // verify-ca is used only when verifyServerCertificate is explicitly true. Null or false
        // gives require, which encrypts the link without checking the certificate.
        if (ssl.getVerifyServerCertificate() != null && ssl.getVerifyServerCertificate()) {
            sslProps.setProperty("sslmode", "verify-ca");
        } else {
            sslProps.setProperty("sslmode", "require");
        }

        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(),
                        password, CertConvertTypeEnum.JKS);

                // Each call writes a new temporary file that is deleted only when the JVM exits,
                // so the path stays valid for later connects that use these properties.
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                // These keys take absolute file paths, unlike the file: URLs the TiDB adapter
                // uses.
                sslProps.setProperty("javax.net.ssl.trustStore",
                        trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);

                // Writes the certificates from the newly built store, not the raw input, so
                // whatever format convertCAToKeyStore accepted ends up as PEM for sslrootcert.
                File rootCertFile = writeCertificatesAsPem(caJksData);
                sslProps.setProperty("sslrootcert", rootCertFile.getAbsolutePath());

            } catch (Exception e) {
                // A conversion or write failure stops the whole build, so no partly filled
                // property set is returned.
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // A client key store is built only when both the certificate and the key are present.
        // Either one alone is ignored.
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(
                        ssl.getClientCertContent(),
                        ssl.getClientKeyContent(),
                        password,
                        CertConvertTypeEnum.PKCS12, "user");

                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                sslProps.setProperty("javax.net.ssl.keyStore",
                        clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
                sslProps.setProperty("javax.net.ssl.keyStorePassword", password);
                // sslkey points at the same PKCS12 file, and sslpassword reuses the key-store
                // password to unlock it.
                sslProps.setProperty("sslkey", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("sslpassword", password);

            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }

        return sslProps;
    }

    /**
     * Writes every certificate entry of the store into one temporary .crt file as PEM blocks
     * placed one after another. Aliases whose getCertificate returns null are skipped, so an empty
     * store gives an empty file.
     */
    private static File writeCertificatesAsPem(KeyStore keyStore) throws Exception {
        File pemFile = File.createTempFile("root", ".crt");
        pemFile.deleteOnExit();
        // Wraps the base64 at 64 characters per line with LF separators, as the PEM body layout
        // expects. The encoder adds no trailing newline, so one is written explicitly before the
        // END line.
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        try (FileOutputStream fos = new FileOutputStream(pemFile)) {
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate cert = keyStore.getCertificate(alias);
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

    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // Every path returns the TIMESCALE_DB_17 jar. The version is normalized, but that does not
        // change the result.
        if (dbVersion == null) {
            return DriverVersionEnum.TIMESCALE_DB_17.getJarPath();
        }

        dbVersion = VersionFormatUtils.formatPostgresVersion(dbVersion);

        if (StringUtils.isNotEmpty(dbVersion)) {
            return DriverVersionEnum.TIMESCALE_DB_17.getJarPath();
        } else {
            return DriverVersionEnum.TIMESCALE_DB_17.getJarPath();
        }
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();

        // Copies the key set into a list for the two passes. With a single key, iteration order
        // does not matter.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试17.x.x系列
        for (String version : versionList) {
            // The first pass tries only keys that start with "17". That is the only key, so after
            // a failure the second pass tries it once more.
            if (!version.startsWith("17")) {
                continue;
            }

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                // If the jar path cannot be resolved or loading fails, the warning is logged and
                // the loop moves on instead of throwing.
                loadDriver(driverClass, driverJarPath);

                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("TimescaleDB 17.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 如果17.x.x系列都失败，尝试其他版本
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
                log.warn("TimescaleDB {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 所有版本都失败，设置默认值
        String defaultVersion = "17";
        // When all attempts fail, the result still names version 17 and its class, but jarUrl is
        // left unset.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }

}
