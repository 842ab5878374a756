/*
 * Adapts Amazon-hosted PostgreSQL to the pool. It checks a driver jar by loading it in isolation,
 * builds the JDBC URL and the SSL connection properties, and forces the session time zone to
 * Asia/Shanghai. It also chooses the driver class and jar, and auto-detects a loadable driver.
 * Driver choice rests on the static VERSION_DRIVER_MAP, which holds only the key "15", so every
 * path resolves to org.postgresql.Driver. getUrl and buildConnectionProperties both read the same
 * SSL config but test different flags, so the two can disagree about whether SSL is on.
 */
package com.zensadex.jdbc.plugin.pool.adapter.amazon.postgresql;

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
import java.io.OutputStreamWriter;
import java.io.Writer;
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

public class AmazonPostgresqlAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(AmazonPostgresqlAdapter.class);

    /**
     * Keys are matched as version prefixes. Because "15" is the only key, every lookup here and in
     * autoAdaptDbDriver yields the same driver class.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "15", "org.postgresql.Driver");

    /**
     * Loads the driver through IsolatedDriverManager after setting the driver type and isolating
     * the "org.postgresql" package on driverConfig itself. It then normalizes the version and
     * compares the driver's major version against it. Any exception, including a failed load,
     * returns false instead of propagating.
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig
                            .setDriverType(DbTypeEnum.AMAZONPOSTGRESQL.getValue())
                            .setIsolatedPackages(Set.of("org.postgresql")));
            // The normalized version is written back into driverConfig, so callers see the
            // formatted value after this call.
            driverConfig.setVersion(VersionFormatUtils.formatPostgresVersion(driverConfig.getVersion()));
            // A version that is null after formatting skips the compatibility check and counts as
            // valid.
            if (driverConfig.getVersion() == null){
                return true;
            }
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null connection is ignored. Any failure is rethrown as a PoolException that keeps only the
     * message, not the cause.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            // 查询当前时区 (返回的是 PG 时区名称，如 "PRC", "Asia/Shanghai" 或 GMT offset)
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT current_setting('timezone')")) {
                if (rs.next()) {
                    String currentTimeZone = rs.getString(1);
                    // The match is an exact, case-sensitive String.equals. For example, "UTC" or
                    // "asia/shanghai" both lead to the SET below.
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");
                    boolean needSetTimeZone = whiteTimeZones.stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        // A second statement is used because the first one's result set is still
                        // open inside the enclosing try-with-resources. The SET applies only to
                        // this session.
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
     * The dbType argument is unused. For "15.4", the key "15" is a prefix, so the map value is
     * returned. For "14.2", no key matches and the same class name comes from orElse.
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
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        // 检查是否启用 SSL
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();
        // 构建基础 JDBC URL
        String baseUrl;
        // StringUtils.isEmpty treats null and "" alike, and both fall back to the postgres
        // database.
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format("jdbc:postgresql://%s:%d/%s", config.host, config.port, config.database);
        } else {
            baseUrl = String.format("jdbc:postgresql://%s:%d/postgres", config.host, config.port);
        }
        StringBuilder params = new StringBuilder();
        // SSL 配置
        params.append("?");
        if (useSsl) {
            Boolean verifyServerCertificate = config.getSslConfig().getVerifyServerCertificate();
            params.append("ssl=true&sslmode=")
                    .append(Boolean.TRUE.equals(verifyServerCertificate) ? "verify-ca" : "require");
        } else {
            params.append("ssl=false");
        }

        // batchMode (rewriteBatchedStatements)
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append("&");
            params.append("batchMode=on");
        }

        return baseUrl + params;
    }

    /**
     * Requires a non-null SSL config even when SSL is off. Certificate content is turned into
     * keystores written to temp files that are deleted at JVM exit. The returned properties point
     * at those paths, so the files must stay in place for as long as connections use them. The one
     * keystore password protects both stores.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        String password = info.getKeyStorePassword();

        // 获取 SSL 配置
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }
        sslProps.setProperty("ssl","true");

        // SSL 模式设置
        if (ssl.getVerifyServerCertificate() != null &&  ssl.getVerifyServerCertificate()) {
            sslProps.setProperty("sslmode", "verify-ca");
        } else {
            sslProps.setProperty("sslmode", "require");
        }

        // 配置 CA 证书
        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                // 临时保存到磁盘
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                File rootCertFile = File.createTempFile("rootcert", ".crt");
                rootCertFile.deleteOnExit();
                // The PEM copy is produced from the same in-memory keystore that was just stored,
                // so both files hold identical certificates.
                writeCertificatesAsPem(caJksData, rootCertFile);
                sslProps.setProperty("sslrootcert", rootCertFile.getAbsolutePath());

                // 使用 trustStore 连接数据库
                sslProps.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // 配置客户端证书
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12, "user");
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }
                // 使用 clientKeyStore 和密码连接数据库
                sslProps.setProperty("javax.net.ssl.keyStore", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
                sslProps.setProperty("javax.net.ssl.keyStorePassword", password);
                sslProps.setProperty("sslkey", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("sslpassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }
        return sslProps;
    }

    /**
     * Writes each certificate entry, in alias enumeration order, as a PEM block into target,
     * overwriting it. Base64 lines wrap at 64 characters with "\n". Aliases with no certificate,
     * where getCertificate returns null, are skipped.
     */
    private static void writeCertificatesAsPem(KeyStore keyStore, File target) throws Exception {
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.US_ASCII)) {
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate cert = keyStore.getCertificate(alias);
                if (cert != null) {
                    writer.write("-----BEGIN CERTIFICATE-----\n");
                    writer.write(encoder.encodeToString(cert.getEncoded()));
                    writer.write("\n-----END CERTIFICATE-----\n");
                }
            }
        }
    }

    /**
     * Every branch returns the same AMAZON_POSTGRESQL jar path. Formatting the version does not
     * change the result.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null) {
            return DriverVersionEnum.AMAZON_POSTGRESQL.getJarPath();
        } else {
            dbVersion = VersionFormatUtils.formatPostgresVersion(dbVersion);
            if (StringUtils.isNotEmpty(dbVersion)) {
                return DriverVersionEnum.AMAZON_POSTGRESQL.getJarPath();
            }
        }
        return DriverVersionEnum.AMAZON_POSTGRESQL.getJarPath();
    }

    /**
     * The first pass tries only keys starting with "15". The second pass tries every key, which
     * retries "15". The first successful loadDriver returns its version, class and jar path.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        for (String version : versionList) {
            if (!version.startsWith("15")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("PostgreSQL 15.x 驱动加载失败: {}", e.getMessage());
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
                log.warn("PostgreSQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // When every load fails, the result carries version "15" and its class but no jar URL.
        String defaultVersion = "15";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
