/*
 * Adapts KingBase to the pool's adapter contract. It validates the isolated com.kingbase8 driver,
 * resolves one driver class and one jar for any version, switches the session timezone to
 * Asia/Shanghai unless it is already whitelisted, and builds the JDBC URL and SSL properties.
 * getUrl puts the ssl and batch flags in the URL. buildConnectionProperties turns certificate
 * content into temporary JKS and PKCS12 key stores and points the javax.net.ssl properties at
 * those files. Only version "8" is known, so auto-adaptation either loads that jar or reports "8"
 * anyway.
 */
package com.zensadex.jdbc.plugin.pool.adapter.kingbase;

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

/**
 * KingBase数据库适配器
 */
public class KingBaseAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(KingBaseAdapter.class);

    /**
     * With a single entry, every lookup and probe in this class resolves to version "8".
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "8", "com.kingbase8.Driver"
    );

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // The driver is loaded before the version is formatted, so loading never depends on
            // the requested version.
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig.setDriverType(DbTypeEnum.KINGBASE.getValue()).setIsolatedPackages(Set.of("com.kingbase8")));
            // 格式化版本号
            driverConfig.setVersion(VersionFormatUtils.formatKingBaseVersion(driverConfig.getVersion()));
            // The null check sees the formatted value, not the caller's raw input.
            if(driverConfig.getVersion() == null) {
                return true;
            }
            // 获取驱动主版本号, 判断该驱动主版本号是否和传入的主版本号一致
            int majorVersion = driver.getMajorVersion();
            return this.checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            // Failures return false without logging.
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) {
        if(connection == null) {
            // A null connection is skipped silently.
            return;
        }
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT current_setting('timezone')")) {
            if (rs.next()) {
                String currentTimeZone = rs.getString(1);
                // 白名单包括Asia/Shanghai和PRC
                List<String> whiteTimeZones = List.of("Asia/Shanghai", "PRC");
                // The match is exact and case-sensitive. For example, "UTC" or "asia/shanghai"
                // triggers the SET, while "PRC" does not.
                boolean needSetTimeZone = whiteTimeZones.stream().noneMatch(whiteTimeZone -> whiteTimeZone.equals(currentTimeZone));
                if (needSetTimeZone) {
                    log.info("Setting timezone to Asia/Shanghai...");
                    try (Statement setStmt = connection.createStatement()) {
                        // The SET is issued on this connection, so it affects only this
                        // connection's session.
                        setStmt.execute("SET timezone = 'Asia/Shanghai'");
                    }
                }
            }
        } catch (Exception e) {
            // Both query and SET failures surface as PoolException, which carries only the
            // original message.
            throw new PoolException(e.getMessage());
        }
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        // dbType is ignored here. A null version gets the "8" entry.
        if(version == null) {
            return VERSION_DRIVER_MAP.get("8");
        }
        // The first key that prefixes the version wins. For example, "8.6" matches "8", and "9.0"
        // falls through to the same class via orElse.
        return VERSION_DRIVER_MAP.entrySet().stream()
                .filter(e -> version.startsWith(e.getKey()))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse("com.kingbase8.Driver");
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        // A null config, a missing host or a non-positive port is rejected with an exception
        // instead of producing a URL.
        if(config == null || config.host == null || config.port <= 0) {
            throw new IllegalArgumentException("Invalid input: host and port must be provided.");
        }
        // 是否使用SSL加密传输配置
        boolean useSsl = config.getSslConfig() != null && config.getSslConfig().getUseSSL() && config.getSslConfig().getRequireSSL();
        String baseUrl;
        if(!StringUtils.isEmpty(config.database)) {
            baseUrl = String.format("jdbc:kingbase8://%s:%d/%s", config.host, config.port, config.database);
        }
        else{
            // Without a database name, the URL targets the database named kingbase.
            baseUrl = String.format("jdbc:kingbase8://%s:%d/%s", config.host, config.port, "kingbase");
        }
        StringBuilder params = new StringBuilder();
        params.append("?");

        if(useSsl){
            params.append("ssl=true");
            // 不校验服务器证书时使用NonValidatingFactory
            if (!Boolean.TRUE.equals(config.getSslConfig().getVerifyServerCertificate())) {
                params.append("&sslfactory=org.postgresql.ssl.NonValidatingFactory");
            }
        }
        else{
            params.append("ssl=false");
        }
        // 批量执行优化
        if (Boolean.TRUE.equals(config.getRewriteBatchedStatements())) {
            // 前面总有ssl参数，需要分隔符
            params.append("&");
            // 启用批量执行（mode=on）
            params.append("batchMode=on");
        }
        return baseUrl + params;
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo info) {
        // This method requires an SSL config object even when SSL is off, whereas getUrl tolerates
        // its absence.
        if (info == null || info.getSslConfig() == null) {
            throw new IllegalArgumentException("BaseIConnectionDTO or its SSL configuration cannot be null.");
        }
        // The key-store password both protects the written store files and is handed on as the
        // trust-store and key-store password properties.
        String password = info.getKeyStorePassword();
        SslConfigInfo ssl = info.getSslConfig();
        // 配置SSL连接
        Properties sslProps = new Properties();
        // Without useSSL no SSL property is set, so the URL decides.
        if (!Boolean.TRUE.equals(ssl.getUseSSL())) {
            return sslProps;
        }
        // 启用SSL连接
        sslProps.setProperty("ssl", "true");
        // 校验服务器证书时使用verify-ca，否则使用require
        if(ssl.getVerifyServerCertificate() != null && ssl.getVerifyServerCertificate()){
            // A null verify flag counts as false, which selects require mode with the
            // non-validating factory.
            sslProps.setProperty("sslmode", "verify-ca");
        }
        else{
            sslProps.setProperty("sslfactory", "com.kingbase8.ssl.NonValidatingFactory");
            sslProps.setProperty("sslmode", "require");
        }
        // 单向SSL时设置
        if (ssl.getCaCertContent() != null) {
            try {
                // 信任库使用JKS格式
                KeyStore caJksData = CertificateUtils.convertCAToKeyStore(ssl.getCaCertContent(), password, CertConvertTypeEnum.JKS);
                // 将信任库数据写入临时文件
                File trustStoreFile = File.createTempFile("truststore", ".jks");
                // The temp file stays on disk until the JVM exits, since only its path goes into
                // the properties.
                trustStoreFile.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(trustStoreFile)) {
                    caJksData.store(fos, password.toCharArray());
                }

                // 设置信任库路径
                sslProps.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.trustStoreType", "JKS");
                sslProps.setProperty("javax.net.ssl.trustStorePassword", password);
            } catch (Exception e) {
                // A conversion or write failure aborts property building with a PoolException.
                throw new PoolException("\u8bc1\u4e66ca\u52a0\u5bc6\u5931\u8d25\uff1a" + e.getMessage());
            }
        }

        // 双向SSL时设置
        if (ssl.getClientCertContent() != null && ssl.getClientKeyContent() != null) {
            try {
                // 客户端证书使用PKCS12格式
                KeyStore clientKeyStore = CertificateUtils.convertToKeyStore(ssl.getClientCertContent(), ssl.getClientKeyContent(), password, CertConvertTypeEnum.PKCS12);
                // 将密钥库数据写入临时文件
                File clientKeyStoreFile = File.createTempFile("clientstore", ".p12");
                clientKeyStoreFile.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(clientKeyStoreFile)) {
                    clientKeyStore.store(fos, password.toCharArray());
                }

                // 设置密钥库路径
                sslProps.setProperty("javax.net.ssl.keyStore", clientKeyStoreFile.getAbsolutePath());
                sslProps.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
                sslProps.setProperty("javax.net.ssl.keyStorePassword", password);
            } catch (Exception e) {
                throw new PoolException("\u8bc1\u4e66client\u52a0\u5bc6\u5931\u8d25\uff1a" + e.getMessage());
            }
        }
        return sslProps;
    }

    /**
     * 获取驱动jar包路径
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // Null and every other version resolve to the KINGBASE_8 jar, so the formatting and prefix
        // check do not change the result.
        if (dbVersion == null) {
            return DriverVersionEnum.KINGBASE_8.getJarPath();
        }
        dbVersion = VersionFormatUtils.formatPostgresVersion(dbVersion);
        if(StringUtils.isNotEmpty(dbVersion) && dbVersion.startsWith("8")) {
            return DriverVersionEnum.KINGBASE_8.getJarPath();
        }
        return DriverVersionEnum.KINGBASE_8.getJarPath();
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        // With only the key "8", the first loop tries it once and the second loop tries it again.
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        for (String version : versionList) {
            if(!version.startsWith("8")) continue;
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                // 测试加载成功，设置版本信息并返回
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("KingBase 8.x \u9a71\u52a8\u52a0\u8f7d\u5931\u8d25: {}", e.getMessage());
            }
        }
        // 然后尝试全部版本
        for (String version : versionList) {
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                // 测试加载成功，设置版本信息并返回
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("KingBase {} \u9a71\u52a8\u52a0\u8f7d\u5931\u8d25: {}", version, e.getMessage());
            }
        }
        // 如果所有版本都失败，设置为默认版本
        String defaultVersion = "8";
        // The fallback sets the version and class name but no jar URL.
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        return result;
    }

}
