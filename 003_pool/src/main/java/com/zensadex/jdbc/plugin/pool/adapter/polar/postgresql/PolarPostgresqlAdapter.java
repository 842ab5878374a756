/*
 * Adapts the pool to PolarDB for PostgreSQL. It supplies the org.postgresql driver class and jar
 * and builds a JDBC URL whose ssl flag and batch mode come from the connection info. It turns PEM
 * certificate content into trust and client stores on temporary files for the driver's SSL
 * properties. It also sets the session time zone to Asia/Shanghai when that zone is not already an
 * accepted one. The single "15" map entry and the POLAR_POSTGRESQL enum make every version lookup
 * resolve to the same driver and jar. buildConnectionProperties may set sslfactory up to three
 * times, so the last step that runs decides which factory the driver gets.
 */
package com.zensadex.jdbc.plugin.pool.adapter.polar.postgresql;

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

/**
 * VERSION_DRIVER_MAP holds one entry, "15" to org.postgresql.Driver, and both getDriver and
 * autoAdaptDbDriver read it.
 */
public class PolarPostgresqlAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(PolarPostgresqlAdapter.class);

    // PostgreSQL 版本与驱动类映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of("15", "org.postgresql.Driver");

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {

            // Before loading, the config is tagged POLARPOSTGRESQL and given org.postgresql as its
            // isolated package. The version is normalised only after a successful load, and any
            // exception from either step yields false.
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig
                            .setDriverType(DbTypeEnum.POLARPOSTGRESQL.getValue())
                            .setIsolatedPackages(Set.of("org.postgresql"))
            );
            // PostgreSQL 版本格式转换
            driverConfig.setVersion(VersionFormatUtils.formatPostgresVersion(
                    driverConfig.getVersion()));

            // If normalising leaves the version null there is nothing to compare, so a driver that
            // loads counts as valid.
            if (driverConfig.getVersion() == null) {
                return true;
            }

            // 检查版本兼容性
            int majorVersion = driver.getMajorVersion();

            // The loaded driver's major version is compared with the normalised version string by
            // the inherited checkVersionCompatibility.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) {
        if (connection == null) {
            return;
        }

        // current_setting('timezone') reports the session's zone, so the check sees per-connection
        // settings rather than only the server default.
        try (Statement stmt = connection.createStatement()) {
            String sql = "SELECT current_setting('timezone')";
            try (java.sql.ResultSet rs = stmt.executeQuery(sql)) {
                if (rs.next()) {
                    String currentTimeZone = rs.getString(1);

                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");

                    // Example: "UTC" matches neither "Asia/Shanghai" nor "PRC", so the session is
                    // changed. The match is exact, so "asia/shanghai" or a null result also
                    // triggers a change.
                    boolean needSetTimeZone = whiteTimeZones.stream()
                            .noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));

                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        try (Statement setStmt = connection.createStatement()) {
                            // This sets the named zone for this session only.
                            setStmt.execute("SET timezone = 'Asia/Shanghai'");
                        }
                    }
                }
            }
        } catch (Exception e) {

            // Failures are rethrown as PoolException built from the message text only.
            throw new PoolException(e.getMessage());
        }
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("15");
        }

        // Keys are matched by prefix, so "15.4" maps to org.postgresql.Driver. Anything else, such
        // as "11", falls back to the same class name.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("org.postgresql.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // 参数校验
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // The URL says ssl=true only when useSSL and requireSSL are both true; in every other case
        // it says ssl=false.
        boolean useSsl = config.getSslConfig() != null &&
                config.getSslConfig().getUseSSL() &&
                config.getSslConfig().getRequireSSL();

        String baseUrl;
        if (!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format("jdbc:postgresql://%s:%d/%s",
                    config.host, config.port, config.database);
        } else {
            // With no database, the URL targets the postgres database.
            baseUrl = String.format("jdbc:postgresql://%s:%d/postgres",
                    config.host, config.port);
        }

        // 构建完整的URL
        StringBuilder params = new StringBuilder();
        params.append("?");
        if (useSsl) {
            params.append("ssl=true");
        } else {
            params.append("ssl=false");
        }

        // 添加批量操作参数
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append("&");
            params.append("batchMode=on");
        }

        return baseUrl + params;
    }


    /**
     * Returns only SSL properties, and an empty set when useSSL is not TRUE. One keystore password
     * protects both stores and is passed on as trustStorePassword and as sslpassword.
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
        // 参数校验
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }

        // 1. 提取公共配置（keyStore密码）
        String password = info.getKeyStorePassword();

        // 2. 提取SSL核心配置
        SslConfigInfo ssl = info.getSslConfig();

        // 3. 初始化SSL属性集合
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }

        // PostgresQL 驱动必选
        sslProps.setProperty("ssl", "true");

        // 配置SSL模式（根据verifyServerCertificate决定）
        boolean verifyServer = Boolean.TRUE.equals(ssl.getVerifyServerCertificate());
        // verifyServerCertificate TRUE starts with verify-ca and the default Java factory. Null or
        // false uses require with NonValidatingFactory, which does not check the server
        // certificate.
        if (verifyServer) {
            sslProps.setProperty("sslmode", "verify-ca");
            sslProps.setProperty("sslfactory", "org.postgresql.ssl.DefaultJavaSSLFactory");
        } else {
            sslProps.setProperty("sslmode", "require");
            sslProps.setProperty("sslfactory", "org.postgresql.ssl.NonValidatingFactory");
        }


        // 4. 处理CA证书（信任库），返回SSL属性和信任库路径
        if (ssl.getCaCertContent() != null) {
            try {
                // The CA content becomes a JKS store in a temp file deleted at JVM exit. Its
                // absolute path, not a URL, goes into the javax.net.ssl properties.
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                sslProps.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);

                // Under verification, the same certificates are also written out as PEM. The
                // factory then switches to LibPQFactory, with sslrootcert pointing at that file,
                // replacing the default Java factory chosen above.
                if (verifyServer) {
                    File rootCertFile = File.createTempFile("rootcert", ".pem");
                    rootCertFile.deleteOnExit();
                    writePemCertificates(caJksData, rootCertFile);
                    sslProps.setProperty("sslfactory", "org.postgresql.ssl.LibPQFactory");
                    sslProps.setProperty("sslrootcert", rootCertFile.getAbsolutePath());
                }

            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // 5. 处理客户端证书（密钥库），返回SSL属性和密钥库路径
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                // The client certificate and key are both required. The PKCS12 store is built with
                // the extra "user" argument passed to CertificateUtils.
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12, "user");
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                sslProps.setProperty("sslkey", clientKeyStoreFile.getAbsolutePath());
                // Setting LibPQFactory here overrides any factory chosen earlier, including
                // NonValidatingFactory, while sslmode keeps its earlier value. Example:
                // verification off, plus a client cert and key, gives sslmode require with
                // LibPQFactory and sslkey pointing at the .p12 file.
                sslProps.setProperty("sslfactory", "org.postgresql.ssl.LibPQFactory");
                sslProps.setProperty("sslpassword", password);

            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }
        return sslProps;
    }

    /**
     * Writes each certificate in the store as a PEM block, in alias enumeration order, and skips
     * aliases that hold no certificate. The MIME encoder breaks the Base64 into 64-character lines
     * joined by \n and adds no trailing separator, which is why a newline precedes each END
     * marker.
     */
    private static void writePemCertificates(KeyStore keyStore, File file) throws Exception {
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.US_ASCII)) {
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
     * Every branch returns the POLAR_POSTGRESQL jar path; formatting dbVersion does not change the
     * outcome.
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {

        // 如果 dbVersion 为 null，直接返回 PolarDB PostgreSQL 的路径
        if (dbVersion == null) {
            return DriverVersionEnum.POLAR_POSTGRESQL.getJarPath();
        }

        dbVersion = VersionFormatUtils.formatPostgresVersion(dbVersion);

        // 如果格式化后的 dbVersion 非空，返回
        if (StringUtils.isNotEmpty(dbVersion)) {
            return DriverVersionEnum.POLAR_POSTGRESQL.getJarPath();
        }


        // 默认返回 PolarDB PostgreSQL 的路径
        return DriverVersionEnum.POLAR_POSTGRESQL.getJarPath();
    }

    /**
     * Tries each mapped version: it resolves the jar from the configured jar URL and loads the
     * driver class from it. Keys starting with "15" are tried first, then every key, so the single
     * "15" entry is tried twice when loading fails. The first success returns version, class and
     * jar. If none succeeds, version "15" and its class are returned with no jar URL.
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo baseIConnectionDTO) {
        AutoAdaptDbDriverInfo autoAdaptDbDriverInfo = new AutoAdaptDbDriverInfo();

        // 获取版本-驱动映射列表
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 首先尝试新版本(15.x系列)
        for (String version : versionList) {
            if (!version.startsWith("15")) continue;

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath
                        (baseIConnectionDTO.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);

                // If path resolution or loading throws, the warning is logged and the next key is
                // tried. Reaching the setters below means the driver loaded.
                loadDriver(driverClass,driverJarPath);

                autoAdaptDbDriverInfo.setVersion(version);
                autoAdaptDbDriverInfo.setDriverClassName(driverClass);
                autoAdaptDbDriverInfo.setJarUrl(driverJarPath);

                return autoAdaptDbDriverInfo;
            } catch (Exception e) {

                log.warn("PostgreSQL 15.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 回退到其他版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath
                        (baseIConnectionDTO.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);

                loadDriver(driverClass,driverJarPath);

                autoAdaptDbDriverInfo.setVersion(version);
                autoAdaptDbDriverInfo.setDriverClassName(driverClass);
                autoAdaptDbDriverInfo.setJarUrl(driverJarPath);

                return autoAdaptDbDriverInfo;
            } catch (Exception e) {
                log.warn("PostgreSQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        String defaultVersion = "15";
        autoAdaptDbDriverInfo.setVersion(defaultVersion);
        autoAdaptDbDriverInfo.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));

        return autoAdaptDbDriverInfo;
    }
}
