/*
 * Connects the pool to PostgreSQL through the org.postgresql driver. It loads and checks the
 * driver in an isolated class loader, maps a server version to a bundled driver jar, builds the
 * jdbc:postgresql URL, and turns the PEM certificates from the SSL config into keystore and PEM
 * files on disk. Versions go through VersionFormatUtils.formatPostgresVersion before being
 * compared in validateDriver and getDriverJarPath. The URL and the properties both carry SSL
 * settings: the URL adds them only when useSSL and requireSSL are both true, while the properties
 * need only useSSL. The session time zone is forced to Asia/Shanghai unless it is already a
 * whitelisted value.
 */
package com.zensadex.jdbc.plugin.pool.adapter.postgresql;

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

/**
 * PostgreSQL数据库连接池适配器
 */
public class PostgresqlAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(PostgresqlAdapter.class);
    // 版本到驱动类的映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "15", "org.postgresql.Driver",
            "13", "org.postgresql.Driver",
            "12", "org.postgresql.Driver",
            "11", "org.postgresql.Driver",
            "9", "org.postgresql.Driver"
    );

    /**
     * Loads the driver with the type set to POSTGRESQL and org.postgresql classes isolated. The
     * target version is then normalised and written back into the same DriverConfig, so the
     * caller's config object is changed as a side effect.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // 加载驱动
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig
                    .setDriverType(DbTypeEnum.POSTGRESQL.getValue())
                    .setIsolatedPackages(Set.of("org.postgresql")));
            // The version is formatted after the driver loads. So a version that formats to null
            // still returns true, but only once loading has succeeded.
            driverConfig.setVersion(VersionFormatUtils.formatPostgresVersion(driverConfig.getVersion()));
            if (driverConfig.getVersion() == null) {
                return true;
            }
            // 获取驱动主版本号
            // MajorVersion 是 PostgreSQL 驱动版本的主要部分，例如 版本 42.2.5，主版本号就是 42
            int majorVersion = driver.getMajorVersion();
            // 版本兼容性检查
            return this.checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            // Any load, formatting or compatibility error gives false, and the cause is dropped.
            return false;
        }
    }

    /**
     * This reads the effective session setting, unlike a check on the server-wide default. So a
     * connection whose zone was already changed is judged on its current value.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) {
        // A null connection is ignored, so no query is run and nothing is thrown.
        if (connection == null) {
            return;
        }
        try {
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT current_setting('timezone')")) {
                if (rs.next()) {
                    String currentTimeZone = rs.getString(1);
                    // 根据当前时区的设置判断是否需要设置时区
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");
                    // Only the exact strings "Asia/Shanghai" and "PRC" are left alone. For
                    // example, "UTC" or "Etc/GMT-8" causes the session zone to be reset.
                    boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));
                    // 如果当前会话时区需要设置
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        // 设置会话时区为 Asia/Shanghai
                        try (Statement setStmt = connection.createStatement()) {
                            // A named zone is used here, unlike the fixed +08:00 offset of the
                            // MySQL-protocol adapter. The change lasts only for this session.
                            setStmt.execute("SET timezone = 'Asia/Shanghai'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Unchecked here, since this override declares no checked exception. Only the message
            // is kept.
            throw new PoolException(e.getMessage());
        }
    }

    /**
     * Every map value and the fallback are the same class. So the result is org.postgresql.Driver
     * for any version, and the prefix match only decides which entry supplies it.
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("15");
        }
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("org.postgresql.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // 输入参数校验
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        // SSL/TLS 配置（若启用）
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();

        // 根据数据库名称是否为空动态构建不同的 URL
        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            // 有数据库名称的场景
            baseUrl = String.format("jdbc:postgresql://%s:%d/%s", config.host, config.port, config.database);
        } else {
            // 无数据库名称的场景 - 连接到默认的 postgres 数据库
            baseUrl = String.format("jdbc:postgresql://%s:%d/postgres", config.host, config.port);
        }

        // 构建连接参数
        StringBuilder params = new StringBuilder();
        params.append("?");

        // SSL 配置
        if (useSsl) {
            // verify-ca is used only when server verification is explicitly true. A null or false
            // value selects the factory that skips certificate validation.
            if (Boolean.TRUE.equals(config.getSslConfig().getVerifyServerCertificate())) {
                params.append("ssl=true&sslmode=verify-ca");
            } else {
                params.append("ssl=true&sslfactory=org.postgresql.ssl.NonValidatingFactory");
            }
        } else {
            // ssl=false is written whenever either SSL flag is off. Properties from
            // buildConnectionProperties can still carry SSL settings when only useSSL is true.
            params.append("ssl=false");
        }

        // 支持批处理优化
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append("&");
            params.append("batchMode=on");
        }

        return baseUrl + params;
    }

    /**
     * Returns the SSL driver properties built from the connection info. The certificate content is
     * written to temporary files, which are then referenced by absolute path. The same keystore
     * password locks the trust store and the client store, and is also passed as sslpassword.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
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
            // An empty Properties object means no SSL, and the URL's ssl parameter stands alone.
            return sslProps;
        }
        sslProps.setProperty("ssl", "true");
        // A null verification flag counts as false. This selects sslmode=require and the
        // non-validating factory.
        boolean verifyServer = ssl.getVerifyServerCertificate() != null && ssl.getVerifyServerCertificate();
        if (!verifyServer) {
            sslProps.setProperty("sslfactory", "org.postgresql.ssl.NonValidatingFactory");
        }

        // 根据 ssl 模式设置 sslmode
        if (verifyServer) {
            sslProps.setProperty("sslmode", "verify-ca");
        } else {
            sslProps.setProperty("sslmode", "require");
        }

        // TrustStore 配置
        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                // The trust store is given as javax.net.ssl.* connection properties with an
                // absolute file path, not the file URL used by the MySQL-protocol adapter.
                sslProps.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);
                // sslrootcert is needed only for verify-ca. The certificates are taken from the
                // keystore just built, so the PEM file holds exactly the CA entries that the
                // conversion produced.
                if (verifyServer) {
                    File rootCertFile = writeRootCertificates(caJksData);
                    sslProps.setProperty("sslrootcert", rootCertFile.getAbsolutePath());
                }
            } catch (Exception e) {
                // Any error while converting, storing or writing the root file ends the call with
                // this exception.
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // KeyStore 配置
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                // Unlike the trust store call, this passes an extra "user" argument to the
                // conversion.
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12, "user");
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }
                sslProps.setProperty("javax.net.ssl.keyStore", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
                sslProps.setProperty("javax.net.ssl.keyStorePassword", password);
                // sslkey points at the PKCS12 client store file, and sslpassword reuses the
                // keystore password for it.
                sslProps.setProperty("sslkey", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("sslpassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }

        return sslProps;
    }

    /**
     * Writes every certificate entry of the keystore into one new temporary PEM file, one
     * BEGIN/END block per alias. The Base64 body is wrapped at 64 characters with "\n". A keystore
     * with two CA aliases thus gives two blocks, and an empty keystore gives an empty file.
     */
    private static File writeRootCertificates(KeyStore keyStore) throws Exception {
        File rootCertFile = File.createTempFile("rootcert", ".pem");
        rootCertFile.deleteOnExit();
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        try (FileOutputStream fos = new FileOutputStream(rootCertFile)) {
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate cert = keyStore.getCertificate(alias);
                // Aliases that hold no certificate are skipped rather than failing the whole file.
                if (cert == null) {
                    continue;
                }
                String pem = "-----BEGIN CERTIFICATE-----\n" + encoder.encodeToString(cert.getEncoded())
                        + "\n-----END CERTIFICATE-----\n";
                fos.write(pem.getBytes(StandardCharsets.US_ASCII));
            }
        }
        return rootCertFile;
    }

    /**
     * Maps a server version to a bundled driver jar by prefix, checked in the order 15, 13, 12,
     * 11, 9. For example, "12.7" picks the 12 jar and "9.6" picks the 9 jar. Null, empty or
     * unmatched versions such as "10" or "16" fall back to the 15 jar.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null) {
            return DriverVersionEnum.POSTGRESQL_15.getJarPath();
        }
        // Matching is done on the formatted string, so the prefixes apply to whatever
        // formatPostgresVersion returns, not to the raw input.
        dbVersion = VersionFormatUtils.formatPostgresVersion(dbVersion);
        if (StringUtils.isNotEmpty(dbVersion)) {
            if (dbVersion.startsWith("15")) {
                return DriverVersionEnum.POSTGRESQL_15.getJarPath();
            }
            if (dbVersion.startsWith("13")) {
                return DriverVersionEnum.POSTGRESQL_13.getJarPath();
            }
            if (dbVersion.startsWith("12")) {
                return DriverVersionEnum.POSTGRESQL_12.getJarPath();
            }
            if (dbVersion.startsWith("11")) {
                return DriverVersionEnum.POSTGRESQL_11.getJarPath();
            }
            if (dbVersion.startsWith("9")) {
                return DriverVersionEnum.POSTGRESQL_9.getJarPath();
            }
        }
        return DriverVersionEnum.POSTGRESQL_15.getJarPath();
    }

    /**
     * Tries to load driver candidates until one loads and records its version, class and jar. Key
     * "15" is tried first, then all keys in the Map.of iteration order, which is not fixed. So
     * "15" can be tried twice, and the order of the remaining keys can differ between JVM runs.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        
        // 优先尝试 PostgreSQL 15.x
        for (String version : versionList) {
            if (!version.startsWith("15")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The jar location comes from the database type, the configured jar base URL and
                // the candidate version key.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);

                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("PostgreSQL 15.x 驱动加载失败: {}", e.getMessage());
            }
        }
        
        // 如果 15.x 失败，尝试其他版本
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
                log.warn("PostgreSQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }
        
        // 兜底返回 PostgreSQL 15.x
        String defaultVersion = "15";
        // When no candidate loads, version 15 and its driver class are reported, and no jar URL is
        // set.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
