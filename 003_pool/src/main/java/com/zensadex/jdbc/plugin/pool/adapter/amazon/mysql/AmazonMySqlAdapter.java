/*
 * Connects to MySQL-protocol databases with the com.mysql.cj driver loaded in isolation.
 * validateDriver loads the driver and checks its major version, getUrl builds the JDBC URL with
 * fixed parameters, and buildConnectionProperties writes the CA truststore and client keystore to
 * temporary files and passes their URLs as driver properties; the base class's createDataSource
 * calls all three. checkAndSetTimezone switches a session to +08:00 when the server's global zone
 * is not in its whitelist. autoAdaptDbDriver tries the entries of the version-to-driver map, 8.x
 * first, and falls back to 8.0 without a jar path.
 */
package com.zensadex.jdbc.plugin.pool.adapter.amazon.mysql;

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

public class AmazonMySqlAdapter extends AbstractDataSourceAdapter {
    /**
     * Hides the base class logger, so log messages from this class carry this class's name.
     */
    private static final Logger log = LoggerFactory.getLogger(AmazonMySqlAdapter.class);
    // 驱动类映射
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of("8.0", "com.mysql.cj.jdbc.Driver");

    // JDBC URL通用连接参数，确保兼容性和中文支持
    private static final String COMMON_URL_PARAMS = "serverTimezone=Asia/Shanghai" + "&allowPublicKeyRetrieval=true" + "&useUnicode=true" + "&characterEncoding=utf8" + "&tinyInt1isBit=false" + "&transformedBitIsBoolean=false";

    public AmazonMySqlAdapter() {
    }

    /**
     * 校验亚马逊MySql数据库驱动是否符合要求，包括版本兼容性和驱动存在性。
     *
     * @param driverConfig 驱动配置
     * @return 验证是否成功
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // The driver type and the com.mysql package prefix must be set before
            // IsolatedDriverManager loads the driver from the jar path set in createDataSource.
            driverConfig.setDriverType(DbTypeEnum.AMAZONMYSQL.getValue()).setIsolatedPackages(Set.of("com.mysql")); // 添加需要隔离的包

            Driver driver = IsolatedDriverManager.loadDriver(driverConfig);
            // 版本兼容校验（使用主版本号比较，忽略小版本和修订号）
            if (driverConfig.getVersion() == null) {
                // With no version there is nothing to compare, so the driver only has to load.
                return true; // 默认跳过版本校验
            }
            // 只比较主版本号
            int majorVersion = driver.getMajorVersion();
            // Only the driver's major version reaches the check, so e.g. driver 8.0.x against
            // required "8.4" passes without a warning.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            // Any load or version failure is reported as false instead of an exception.
            return false;

        }
    }

    /**
     * 检查并设置时区为亚洲上海，以确保MySql数据库的日期和时间操作符合中国时区。
     * 此方法通过查询数据库的全局和会话级时区设置来确定是否需要更改时区。
     *
     * @param connection 数据库连接对象。
     * @throws PoolException 如果在处理过程中发生异常。
     */
    @Override
    public void checkAndSetTimezone(Connection connection) throws PoolException {

        if (connection == null) {
            // A null connection is left as is and no query is run.
            return;
        }
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("SELECT @@global.time_zone, @@session.time_zone")) {

            if (rs.next()) {
                // Only the global zone (column 1) is compared; the session zone in column 2 is
                // read by the query but not used.
                String globalTimeZone = rs.getString(1);
                // 白名单时区列表
                List<String> whiteTimeZones = List.of("Asia/Shanghai", "SYSTEM");

                // 判断是否不在白名单（兼容 Not 操作）
                boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(whiteTimeZone -> whiteTimeZone.equals(globalTimeZone));
                // Example: a global zone of "UTC" is not in the whitelist, so this connection's
                // session is switched; "SYSTEM" or "Asia/Shanghai" leave it unchanged.
                if (needSetTimeZone) {
                    log.info("Setting timezone to Asia/Shanghai...");

                    try (Statement setStmt = connection.createStatement()) {
                        // 设置时区时使用字面量 '+08:00'，避免引用列
                        setStmt.execute("SET time_zone = '+08:00'");
                    }
                }
            }
        } catch (Exception e) {
            // SQL failures are rethrown as PoolException with the message only.
            throw new PoolException(e.getMessage());
        }
    }


    /**
     * 获取亚马逊MySql数据库驱动的类名。
     *
     * @param dbType  数据库类型
     * @param version 数据库版本
     * @return 数据库驱动类的完整类名
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if (version == null) {
            // 默认为MySQL 8
            return VERSION_DRIVER_MAP.get("8.0");
        }
        // The version is matched by prefix against the map keys, e.g. "8.0.33" matches "8.0"; a
        // version with no match, such as "5.7", still gets the same cj driver class.
        return VERSION_DRIVER_MAP.entrySet().stream().filter(e -> version.startsWith(e.getKey())).findFirst().map(Map.Entry::getValue).orElse("com.mysql.cj.jdbc.Driver");
    }


    /**
     * 生成MySQL连接URL
     *
     * @param config 基础连接信息（SSL配置可选）
     * @return 标准化的MySQL JDBC URL
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        // Host and a positive port are required; the database is optional and chooses the URL form
        // below.
        if (config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }

        // 判断是否启用SSL
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();
        DriverVersionEnum driverVersionEnum = getDriverUrl(config.version);

        String baseUrl;
        if (!(StringUtils.isEmpty(config.database))) {
            // The enum's URL template is filled with host, port and database in that order.
            baseUrl = String.format(driverVersionEnum.getUrl(), config.host, config.port, config.database);

        } else {
            // 没有 database 的情况
            baseUrl = String.format("jdbc:mysql://%s:%d", config.host, config.port);
        }

        return baseUrl + "?" + COMMON_URL_PARAMS + (useSsl ? "&useSSL=true" + "&requireSSL=true" + "&verifyServerCertificate=true" + "&sslMode=VERIFY_CA" : "") + (config.getRewriteBatchedStatements() ? "&rewriteBatchedStatements=true" : "");
    }

    /**
     * 构建包含SSL配置的数据库连接属性。
     *
     * @param info 基础连接信息（SSL配置可选）
     * @return 包含SSL配置的Properties对象
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) throws PoolException {
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        // The same keystore password protects both stores written below and is also passed to the
        // driver as their password.
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();

        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }
        // Once useSSL is true, sslMode is VERIFY_CA even if requireSSL is false.
        sslProps.setProperty("sslMode", "VERIFY_CA");
        if (ssl.getVerifyServerCertificate() != null) {
            sslProps.setProperty("verifyServerCertificate", String.valueOf(ssl.getVerifyServerCertificate()));
        }

        if (ssl.getCaCertContent() != null) {
            try {
                // 获取并转换CA证书
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);

                // 保存 truststore
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                // Each call writes a new temporary truststore that is removed only when the JVM
                // exits.
                trustStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }
                // The driver gets a file URL to the temporary store, e.g.
                // "file:/tmp/truststore123.jks".
                sslProps.setProperty("trustCertificateKeyStoreUrl", trustStoreFile.toURI().toURL().toString());
                sslProps.setProperty("trustCertificateKeyStoreType", "JKS");
                sslProps.setProperty("trustCertificateKeyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("证书ca加密失败：" + e.getMessage());
            }

        }

        //客户端证书key转换
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            // A client keystore is built only when both the client certificate and the client key
            // are present.
            try {
                // The client certificate and key are combined into a PKCS12 store, while the CA
                // store above is JKS.
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);

                // 保存客户端 keystore
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                // As with the truststore, each call creates a new file that is deleted only at JVM
                // exit.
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

        // The result holds only the properties set above; with neither certificate present only
        // sslMode and possibly verifyServerCertificate remain.
        return sslProps;
    }

    /**
     * 根据数据库版本获取亚马逊MySql数据库连接所需驱动的jar包路径。
     *
     * @param dbVersion 数据库版本号
     * @return 对应版本的数据库驱动jar包的路径
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // Every branch of this method returns the same enum's jar path, whatever the version.
        if (dbVersion == null) {
            return DriverVersionEnum.AMAZON_MYSQL.getJarPath();
        }

        if (StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("8")) {
            return DriverVersionEnum.AMAZON_MYSQL.getJarPath();
        } else {
            return DriverVersionEnum.AMAZON_MYSQL.getJarPath();
        }
    }

    /**
     * 根据数据库版本获取对应的驱动版本枚举（含JDBC URL模板）。
     *
     * @param dbVersion 亚马逊MySql数据库版本
     * @return 对应版本的驱动版本枚举
     */
    private DriverVersionEnum getDriverUrl(String dbVersion) {
        // 如果 dbVersion 为 null，返回默认枚举
        if (dbVersion == null) {
            // Both branches return the same enum, so every version uses the same URL template.
            return DriverVersionEnum.AMAZON_MYSQL;
        }

        // 目前所有版本使用同一枚举
        return DriverVersionEnum.AMAZON_MYSQL;
    }

    /**
     * 自动适配数据库驱动（适用于未明确指定版本的场景）
     * <p>
     * 核心逻辑：
     * 1. 优先尝试加载 8.x 版本的驱动；
     * 2. 若失败，依次尝试所有已配置版本；
     * 3. 任一版本加载成功即返回，都失败则返回默认版本（不含 JAR 包路径）。
     *
     * @param config 数据库连接信息（用于定位驱动 JAR 包路径）
     * @return 包含适配成功的版本、驱动类名、JAR 包路径的信息
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        // Only the fields set on a successful load, or the version and class in the fallback, are
        // filled in.
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // 1. 收集所有已配置的版本
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());

        // 2. 优先尝试加载 8.x 版本
        for (String version : versionList) {
            // Map.of does not define iteration order, so this first pass makes sure any 8.x entry
            // is tried before the others.
            if (!version.startsWith("8")) {
                continue; // 仅尝试 8.x 版本
            }

            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                // A successful load also sets the calling thread's context class loader to the
                // driver's loader.
                loadDriver(driverClass, driverJarPath);

                // 适配成功，返回结果
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                // The first version whose driver loads wins, and its jar path is recorded with it.
                return result;
            } catch (Exception e) {
                // A failed 8.x load is logged and the fallback pass below tries every version
                // again, including the 8.x ones that just failed.
                log.warn("MySQL 8.x 驱动加载失败: {}", e.getMessage());
            }
        }

        // 3. 降级依次尝试所有版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // With the single "8.0" entry in the map, this pass retries the same version once
                // more.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);

                // 适配成功，返回结果
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("MySQL {} 驱动加载失败: {}", version, e.getMessage());
            }
        }

        // 4. 所有版本都加载失败，使用默认版本 8.0
        String defaultVersion = "8.0";
        // The fallback result names version 8.0 and its driver class but sets no jar URL, because
        // no jar could be loaded.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }


}
