/*
 * Adapts the pool's generic data-source operations to Oracle's thin driver. It picks a driver
 * class and bundled jar from a database version, and checks a loaded driver against that version.
 * It builds service-name, SID or TNS URLs and turns certificate content into temporary keystore
 * files named in connection properties. getUrl calls getDriverJarPath to decide where a TNS
 * directory goes. In that case it may set a JVM-wide system property that every data source then
 * shares.
 */
package com.zensadex.jdbc.plugin.pool.adapter.oracle;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.CertConvertTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.common.enums.OracleConnectionTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.OracleDriverTypeEnum;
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

public class OracleAdapter extends AbstractDataSourceAdapter {
    private static final Logger log = LoggerFactory.getLogger(OracleAdapter.class);
    /**
     * Keys are version prefixes, matched with startsWith in getDriver and walked in
     * autoAdaptDbDriver, and all three map to the same class name. Map.of iteration order is
     * unspecified, which is why autoAdaptDbDriver tries "21" in a separate loop first.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "21", "oracle.jdbc.OracleDriver",
            "18", "oracle.jdbc.OracleDriver",
            "11", "oracle.jdbc.OracleDriver"
    );

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.ORACLE.getValue())
                            .setIsolatedPackages(Set.of("oracle.jdbc"))
            );

            // Normalization runs only after a successful load, so a failed load leaves the
            // caller's version untouched.
            driverConfig.setVersion(VersionFormatUtils.formatOracleVersion(driverConfig.getVersion()));
            // A version that formats to null means nothing to compare against, so any driver that
            // loaded is accepted.
            if (driverConfig.getVersion() == null) {
                return true;
            }
            int majorVersion = driver.getMajorVersion();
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
        try {
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT SESSIONTIMEZONE FROM DUAL")) {
                if (rs.next()) {
                    String currentTimeZone = rs.getString(1);
                    List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");
                    boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));
                    if (needSetTimeZone) {
                        log.info("Setting timezone to Asia/Shanghai...");
                        try (Statement setStmt = connection.createStatement()) {
                            setStmt.execute("ALTER SESSION SET TIME_ZONE = 'Asia/Shanghai'");
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new PoolException(e.getMessage());
        }
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            return VERSION_DRIVER_MAP.get("21");
        }
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("oracle.jdbc.OracleDriver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Host and a positive port are required even for TNS, whose URL uses neither.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // 1. 获取配置
        if (config.getConnectRecipe() == null) {
            throw new IllegalArgumentException("connect recipe must be provided");
        }
        JSONObject connectRecipe = config.getConnectRecipe();
        JSONObject oracleOptions = connectRecipe.getJSONObject("oracleOptions");
        if (oracleOptions == null) {
            throw new IllegalArgumentException("oracleOptions must be provided");
        }

        // 2. 获取连接类型和驱动类型
        Integer connectionType = oracleOptions.getInteger("connectionType");
        Integer driverType = oracleOptions.getInteger("driverType");
        OracleDriverTypeEnum oracleDriverTypeEnum = OracleDriverTypeEnum.ofType(driverType);
        // Any driver type other than THIN is rejected here, before the connection type is
        // examined.
        if (!OracleDriverTypeEnum.THIN.equals(oracleDriverTypeEnum)) {
            throw new IllegalArgumentException("Only thin driver type is supported.");
        }

        // 3. 检查SSL
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();

        // 4. 构建URL
        String baseUrl;
        OracleConnectionTypeEnum oracleConnectionTypeEnum = OracleConnectionTypeEnum.ofType(connectionType);
        switch (oracleConnectionTypeEnum) {
            case SERVICE_NAME:
                String serviceName = oracleOptions.getString("serviceName");
                // For host db1, port 1521 and service ORCL this yields
                // jdbc:oracle:thin:@//db1:1521/ORCL.
                baseUrl = String.format(
                        "jdbc:oracle:thin:@//%s:%d/%s",
                        config.host,
                        config.port,
                        serviceName
                );
                break;
            case SID:
                String sid = oracleOptions.getString("sid");
                // The same inputs with SID ORCL give jdbc:oracle:thin:@db1:1521:ORCL, with a colon
                // instead of a slash.
                baseUrl = String.format(
                        "jdbc:oracle:thin:@%s:%d:%s",
                        config.host,
                        config.port,
                        sid
                );
                break;
            case TNS:
                String tnsAlias = oracleOptions.getString("tnsAlias");
                String tnsAdminPath = oracleOptions.getString("tnsAdmin");

                baseUrl = String.format(
                        "jdbc:oracle:thin:@%s",
                        tnsAlias
                );
                // The 11 driver (ojdbc6) reads only the JVM-wide property. Later drivers take the
                // directory in the URL, so each data source keeps its own.
                if (tnsAdminPath != null && DriverVersionEnum.ORACLE_11.getJarPath().equals(getDriverJarPath(config.getVersion()))) {
                    // The property persists for the JVM's lifetime and overwrites any value set by
                    // an earlier data source.
                    System.setProperty("oracle.net.tns_admin", tnsAdminPath);
                } else if (tnsAdminPath != null) {
                    baseUrl += "?TNS_ADMIN=" + tnsAdminPath;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported connection type");
        }

        // 5. 添加参数
        StringBuilder params = new StringBuilder();
        if (useSsl) {
            // The separator depends on whether the TNS branch already appended "?TNS_ADMIN=...".
            // If it did, this joins with "&".
            params.append(baseUrl.contains("?") ? "&" : "?").append("oracle.net.ssl_cipher_suites=(SSL_RSA_WITH_AES_256_CBC_SHA)");
        }
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            // The first parameter must open with "?" only if neither an SSL parameter nor
            // TNS_ADMIN precedes it. A service-name URL with both flags ends
            // "ORCL?oracle.net.ssl_cipher_suites=(SSL_RSA_WITH_AES_256_CBC_SHA)&defaultBatchValue=100".
            params.append(params.isEmpty() && !baseUrl.contains("?") ? "?" : "&");
            params.append("defaultBatchValue=100");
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

        sslProps.setProperty("oracle.net.ssl_cipher_suites", "(SSL_RSA_WITH_AES_256_CBC_SHA)");
        sslProps.setProperty("oracle.net.ssl_version", "1.2");
        sslProps.setProperty("oracle.net.ssl", "true");

        // A null verify flag counts as false, so DN matching is enabled only by an explicit true.
        if (ssl.getVerifyServerCertificate() != null && ssl.getVerifyServerCertificate()) {
            sslProps.setProperty("oracle.net.ssl_server_dn_match", "true");
        } else {
            sslProps.setProperty("oracle.net.ssl_server_dn_match", "false");
        }

        // CA证书
        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                // The truststore lives in a temp file removed at JVM exit, not when the connection
                // closes. Its path must stay valid for as long as these properties are used.
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                sslProps.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // 客户端证书和密钥
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }
                sslProps.setProperty("javax.net.ssl.keyStore", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
                sslProps.setProperty("javax.net.ssl.keyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书client加密失败：" + e.getMessage());
            }
        }
        return sslProps;
    }

    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        if (dbVersion == null) {
            return DriverVersionEnum.ORACLE_21.getJarPath();
        }
        dbVersion = VersionFormatUtils.formatOracleVersion(dbVersion);
        if (StringUtils.isNotEmpty(dbVersion)) {
            if (dbVersion.startsWith("21")) {
                return DriverVersionEnum.ORACLE_21.getJarPath();
            } else if (dbVersion.startsWith("18")) {
                return DriverVersionEnum.ORACLE_18.getJarPath();
            } else if (dbVersion.startsWith("11")) {
                return DriverVersionEnum.ORACLE_11.getJarPath();
            }
        }
        return DriverVersionEnum.ORACLE_21.getJarPath();
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试 21 版本驱动
        for (String version : versionList) {
            if (!version.startsWith("21")) continue;
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("Oracle 21.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 依次尝试所有版本驱动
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
                log.warn("Oracle {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 默认返回
        String defaultVersion = "21";
        // When every load fails the result still names version 21 and its class, but no jar URL is
        // set.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }
}
