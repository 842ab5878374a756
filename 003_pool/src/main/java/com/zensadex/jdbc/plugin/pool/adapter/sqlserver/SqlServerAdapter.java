/*
 * Connects the pool to Microsoft SQL Server through com.microsoft.sqlserver.jdbc.SQLServerDriver.
 * Version strings are normalized by VersionFormatUtils before driver validation and jar selection,
 * which picks among the 2022, 2019 and 2017 jars by prefix. getUrl reads the auth mode and
 * instance name from connectRecipe.sqlServerOptions and builds a semicolon-separated URL. For
 * password auth the credentials are written into the URL with brace escaping.
 * buildConnectionProperties writes certificates to temporary key stores, and autoAdaptDbDriver
 * tries 2022 first, then every key, defaulting to 2022.
 */
package com.zensadex.jdbc.plugin.pool.adapter.sqlserver;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.CertConvertTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.common.enums.SqlServerAuthModeEnum;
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
import java.security.Security;
import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class SqlServerAdapter extends AbstractDataSourceAdapter {

    /**
     * All three release-year keys map to the same driver class. Map.of gives no iteration order,
     * so the fallback loop in autoAdaptDbDriver visits the years in an unspecified order.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "2022", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "2019", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "2017", "com.microsoft.sqlserver.jdbc.SQLServerDriver"
    );

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // Tags the config as SQLSERVER and confines the isolated loader to the
            // com.microsoft.sqlserver package.
            Driver driver = IsolatedDriverManager.loadDriver(
                    driverConfig.setDriverType(DbTypeEnum.SQLSERVER.getValue())
                    .setIsolatedPackages(Set.of("com.microsoft.sqlserver"))
            );
            // The normalized version is written back into the caller's DriverConfig before the
            // null check. A version that normalizes to null is therefore accepted once the driver
            // has loaded.
            driverConfig.setVersion(VersionFormatUtils.formatSqlServerVersion(driverConfig.getVersion()));
            if (driverConfig.getVersion() == null) {
                return true;
            }

            // 校验逻辑
            int majorVersion = driver.getMajorVersion();
            // Passes the loaded driver's own major version to the shared compatibility check.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Intentionally empty for SQL Server: no time zone query or change is made.
     */
    @Override
    public void checkAndSetTimezone(Connection connection) {

    }

    // 获取适配的驱动
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        // Null selects the "2022" entry. Other versions are prefix-matched unnormalized, and every
        // path returns the same class name.
        if (version == null) {
            return VERSION_DRIVER_MAP.get("2022");
        }
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(entry -> version.startsWith(entry.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    }

    /**
     * 获取 Microsoft SQL Server 连接 URL
     *
     * @param config 连接配置信息，支持：
     *              - host 数据库主机地址（必填）
     *              - port 端口（必填）
     *              - database 数据库名
     *              - username 用户名（用户名密码模式）
     *              - password 密码（用户名密码模式）
     *              - sslConfig SSL配置（可选）
     *              - connectRecipe.sqlServerOptions.instanceName 实例名（可选）
     *              - connectRecipe.sqlServerOptions.authMode 认证模式（用户名密码 / windows认证）
     * @return 返回格式：
     *         - 用户名密码模式：jdbc:sqlserver://host[\instance]:port;trustServerCertificate=xxx;integratedSecurity=false;user=xxx;password=xxx;databaseName=xxx[;encrypt=true]
     *         - Windows认证模式：jdbc:sqlserver://host[\instance]:port;trustServerCertificate=xxx;integratedSecurity=true;databaseName=xxx[;encrypt=true]
     * @throws IllegalArgumentException 当输入无效时抛出
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Host and a positive port are required before anything else is read.
        if (config == null || config.getHost() == null || config.getPort() <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // Unlike the other settings, connectRecipe is mandatory, because the auth mode lives
        // inside its sqlServerOptions object.
        if (config.getConnectRecipe() == null) {
            throw new IllegalArgumentException("connect recipe must be provided");
        }
        JSONObject connectRecipe = config.getConnectRecipe();
        JSONObject sqlServerOptions = connectRecipe.getJSONObject("sqlServerOptions");
        if (sqlServerOptions == null) {
            throw new IllegalArgumentException("sqlServerOptions must be provided");
        }
        // Windows 认证不传用户名和密码
        Integer authMode = sqlServerOptions.getInteger("authMode");
        // A ';' in the instance name would end the server part and start a new URL property, so it
        // is rejected.
        String instanceName = sqlServerOptions.getString("instanceName");
        // 判断是否包含实例名
        if (instanceName != null && instanceName.contains(";")) {
            throw new IllegalArgumentException("Invalid input: instanceName must not contain ';'.");
        }
        // For example, "SQLEXPRESS" becomes "host\SQLEXPRESS:port", while a blank name adds
        // nothing.
        String instance = StringUtils.isNotBlank(instanceName) ? "\\" + instanceName : "";

        // SSL 参数
        boolean useSsl = config.getSslConfig() != null
                && config.getSslConfig().getUseSSL()
                && config.getSslConfig().getRequireSSL();
        // "false" (verify the certificate) only when SSL is on and verifyServerCertificate is not
        // explicitly false. A null setting counts as verify, and SSL off always gives "true".
        String trustServerCertificate = useSsl
                && !Boolean.FALSE.equals(config.getSslConfig().getVerifyServerCertificate()) ? "false" : "true";

        // The switch has no default, so it covers both enum constants. A null mode from ofType
        // would throw NullPointerException at the switch.
        SqlServerAuthModeEnum sqlServerAuthMode = SqlServerAuthModeEnum.ofType(authMode);
        String baseUrl = switch (sqlServerAuthMode) {
            // Integrated security sends no user or password in the URL.
            case WINDOWS_AUTH ->
                    String.format(
                            "jdbc:sqlserver://%s%s:%d;trustServerCertificate=%s;integratedSecurity=true;databaseName=%s",
                            config.getHost(),
                            instance,
                            config.getPort(),
                            trustServerCertificate,
                            escapeValue(config.getDatabase()));
            // User, password and database go through escapeValue, so values containing ';' or '{'
            // cannot split the property list.
            case USER_PASSWORD ->
                    String.format(
                            "jdbc:sqlserver://%s%s:%d;trustServerCertificate=%s;integratedSecurity=false;user=%s;password=%s;databaseName=%s",
                            config.getHost(),
                            instance,
                            config.getPort(),
                            trustServerCertificate,
                            escapeValue(config.getUsername()),
                            escapeValue(config.getPassword()),
                            escapeValue(config.getDatabase()));
        };

        // Extra properties are appended after databaseName, each prefixed with ';'.
        StringBuilder params = new StringBuilder();
        if (useSsl) {
            // SQL Server 使用 encrypt=true 开启 TLS
            // trustServerCertificate=false 才会校验证书
            // 仅当显式关闭证书校验时给 true（跳过校验）
            params.append(";").append("encrypt=true");
        }
        // The batch-rewrite flag is translated into two SQL Server settings, since this driver has
        // no rewriteBatchedStatements property.
        if(Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            params.append(";").append("sendStringParametersAsUnicode=false")
                    .append(";selectMethod=cursor");
        }

        return baseUrl + params;
    }

    /**
     * Values containing ';' or '{' are wrapped in braces, with any '}' doubled, so "a}b;c" becomes
     * "{a}}b;c}". A value with only '}' and null both pass through unchanged.
     */
    private static String escapeValue(String value) {
        return value == null || !StringUtils.containsAny(value, ';', '{') ? value : "{" + value.replace("}", "}}") + "}";
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
        // An SSL config object is required even though useSSL is never read here.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }

        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        Properties sslProps = new Properties();

        // Encryption and certificate validation are set on every call, independent of the useSSL
        // and requireSSL checks in getUrl.
        sslProps.setProperty("encrypt", "true");
        sslProps.setProperty("trustServerCertificate", "false");

        // Only an explicit false relaxes validation; null keeps trustServerCertificate=false.
        if (ssl.getVerifyServerCertificate() != null) {
            if (!ssl.getVerifyServerCertificate()) {
                sslProps.setProperty("trustServerCertificate", "true");
            }
        }

        // Each call writes a new temporary JKS trust store from the CA content. deleteOnExit keeps
        // it until the JVM exits, and a null password fails inside the try as PoolException.
        if (ssl.getCaCertContent() != null) {
            try {
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                // This driver takes a filesystem path for the trust store, not a file: URL.
                sslProps.setProperty("trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("trustStoreType", "JKS");
                sslProps.setProperty("trustStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }
        }

        // Client certificate and key are both needed; if either is missing, no client store is
        // built.
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }
                // The client key store is handed over under javax.net.ssl.* names inside the
                // connection properties, not as JVM system properties.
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
            return DriverVersionEnum.SQLSERVER_2022.getJarPath();
        }
        // Prefixes are compared against the normalized version. A normalized value starting with
        // "2019" selects SQLSERVER_2019, while empty or unknown values fall through to 2022.
        dbVersion = VersionFormatUtils.formatSqlServerVersion(dbVersion);
        if(StringUtils.isNotEmpty(dbVersion)) {
            if(dbVersion.startsWith("2022")) {
                return DriverVersionEnum.SQLSERVER_2022.getJarPath();
            } else if(dbVersion.startsWith("2019")) {
                return DriverVersionEnum.SQLSERVER_2019.getJarPath();
            } else if(dbVersion.startsWith("2017")) {
                return DriverVersionEnum.SQLSERVER_2017.getJarPath();
            }
        }
        return DriverVersionEnum.SQLSERVER_2022.getJarPath();
    }

    /**
     * 自动适配并加载可用的 SQL Server 驱动
     * 遍历 VERSION_DRIVER_MAP 中的版本（优先 2022.x），尝试加载驱动。
     * 返回第一个加载成功的驱动信息（版本、类名、JAR 路径）。
     * 若所有驱动加载失败，使用默认版本（2022.x）返回。
     *
     * @param config 连接配置，用于获取驱动 JAR 路径所需的数据库类型
     * @return AutoAdaptDbDriverInfo 包含可用驱动的版本、类名及 JAR 路径
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // Copies the map keys. The first loop keeps only "2022", and the fallback loop goes over
        // every key again, including 2022.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 优先尝试 2022.x 版本
        for (String version : versionList) {
            if (!version.startsWith("2022")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // The jar location comes from the connection's db type, the globally configured
                // jar URL and the candidate year.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(
                        config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version
                );
                // A failed load is logged and the next candidate is tried.
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("SqlServer 2022.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 兜底：遍历所有版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(
                        config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version
                );
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("SqlServer {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 所有版本均加载失败，使用默认版本返回
        String defaultVersion = "2022";
        // The default result carries version "2022" and its class name but no jarUrl.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }

    /**
     * Edits the process-wide jdk.tls.disabledAlgorithms security property with chained string
     * replacements that remove the TLSv1 and TLSv1.1 entries and their separators. It prints the
     * before and after values to standard output.
     */
    private void createCustomSSLContext() {
        // 1. 从 jdk.tls.disabledAlgorithms 中移除 TLSv1/TLSv1.1
        String disabledAlgorithms = Security.getProperty("jdk.tls.disabledAlgorithms");
        System.out.println("Original disabled algorithms: " + disabledAlgorithms);
        String newDisabledAlgorithms = disabledAlgorithms.replace("TLSv1, ", "")
                .replace("TLSv1.1, ", "")
                .replace(", TLSv1", "")
                .replace(", TLSv1.1", "")
                .replace("TLSv1", "")
                .replace("TLSv1.1", "");
        Security.setProperty("jdk.tls.disabledAlgorithms", newDisabledAlgorithms);
        System.out.println("New disabled algorithms: "
                + Security.getProperty("jdk.tls.disabledAlgorithms"));

        // 2. 设置 JVM 系统属性
        System.setProperty("jdk.tls.client.protocols", "TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
        // Sets JVM-wide system properties listing TLSv1 through TLSv1.3, so the change reaches
        // every connection in the process, not just this adapter's.
        System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
    }
}
