/*
 * Adapts Apache IoTDB to the pool's data-source adapter contract. It loads and version-checks the
 * isolated JDBC driver, picks a driver class and a bundled jar for each version, builds a
 * table-dialect JDBC URL, and passes user and password as connection properties; there is no
 * timezone step. Every supported version maps to the same driver class, so versions differ only in
 * which jar is used. autoAdaptDbDriver probes the jars newest first and falls back to 2.2 when
 * none of them loads.
 */
package com.zensadex.jdbc.plugin.pool.adapter.iotdb;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.DriverVersionEnum;
import com.zensadex.jdbc.plugin.pool.adapter.AbstractDataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.utils.JarPathHandelUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IoTDB数据库适配器
 * - 支持IoTDB 1.0, 1.1, 1.2, 1.3, 2.0, 2.1, 2.2, 2.5版本
 */
public class IotDbAdapter extends AbstractDataSourceAdapter {

    private static final Logger log = LoggerFactory.getLogger(IotDbAdapter.class);

    /**
     * Keys are the versions this adapter accepts. Map.of gives no iteration order, which is why
     * autoAdaptDbDriver sorts the keys before probing them.
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "1.0", "org.apache.iotdb.jdbc.IoTDBDriver",
            "1.1", "org.apache.iotdb.jdbc.IoTDBDriver",
            "1.2", "org.apache.iotdb.jdbc.IoTDBDriver",
            "1.3", "org.apache.iotdb.jdbc.IoTDBDriver",
            "2.0", "org.apache.iotdb.jdbc.IoTDBDriver",
            "2.1", "org.apache.iotdb.jdbc.IoTDBDriver",
            "2.2", "org.apache.iotdb.jdbc.IoTDBDriver",
            "2.5", "org.apache.iotdb.jdbc.IoTDBDriver"
    );

    private static final String DEFAULT_DRIVER_CLASS = "org.apache.iotdb.jdbc.IoTDBDriver";

    private static final String JDBC_PREFIX = "jdbc:iotdb://";

    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        try {
            // The type and the isolated package prefix are set on the config before it is handed
            // to loadDriver, so loading uses them.
            driverConfig.setDriverType(DbTypeEnum.IOTDB.getValue()).setIsolatedPackages(Set.of("org.apache.iotdb"));
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig);
            // With no requested version, a driver that merely loads counts as valid.
            if(driverConfig.getVersion() == null) {
                return true;
            }
            // 获取驱动主版本号, 判断该驱动主版本号是否和传入的主版本号一致
            int majorVersion = driver.getMajorVersion();
            // The driver's int major version is compared with the version string by the inherited
            // check.
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            log.error("Failed to validate IoTDB driver", e);
            // Any load or check failure is logged and reported as false rather than thrown.
            return false;
        }
    }

    @Override
    public void checkAndSetTimezone(Connection connection) {
        // IoTDB不需要时区设置
    }

    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        if(dbType != DbTypeEnum.IOTDB) {
            // Any other database type gets an empty string, not an exception.
            return "";
        }
        if (StringUtils.isBlank(version)) {
            return DEFAULT_DRIVER_CLASS;
        }
        // An unknown version such as "3.0" misses the map and falls back to the default class,
        // which equals every mapped value anyway.
        String driverClass = VERSION_DRIVER_MAP.get(version);
        if (driverClass == null) {
            driverClass = DEFAULT_DRIVER_CLASS;
        }
        return driverClass;
    }

    @Override
    public String getUrl(BaseConnectionInfo config) {
        if (config == null) {
            return "";
        }
        // 构建URL: jdbc:iotdb://host:port?sql_dialect=table
        StringBuilder url = new StringBuilder(JDBC_PREFIX);
        // 添加主机
        if (config.getHost() != null && !config.getHost().isEmpty()) {
            url.append(config.getHost());
        } else {
            url.append("localhost");
        }
        url.append(":");
        // 添加端口
        if (config.getPort() > 0) {
            url.append(config.getPort());
        } else {
            url.append("6667");
        }
        // 使用表模型SQL方言
        url.append("?sql_dialect=table");
        return url.toString();
    }

    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo config) throws PoolException {
        // A null config or empty credentials yield an empty Properties; only user and password are
        // ever set.
        Properties props = new Properties();
        if (config != null) {
            // 设置用户名和密码
            if (config.getUsername() != null && !config.getUsername().isEmpty()) {
                props.setProperty("user", config.getUsername());
            }
            if (config.getPassword() != null && !config.getPassword().isEmpty()) {
                props.setProperty("password", config.getPassword());
            }
        }
        return props;
    }

    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // Versions 1.0 to 2.2 each map to their own jar. Any other string, including 2.5 and
        // unknown ones like 3.0, takes the 2.5 jar. A null dbVersion makes the string switch throw
        // NullPointerException.
        return switch (dbVersion) {
            case "1.0" -> DriverVersionEnum.IOTDB_1_0.getJarPath();
            case "1.1" -> DriverVersionEnum.IOTDB_1_1.getJarPath();
            case "1.2" -> DriverVersionEnum.IOTDB_1_2.getJarPath();
            case "1.3" -> DriverVersionEnum.IOTDB_1_3.getJarPath();
            case "2.0" -> DriverVersionEnum.IOTDB_2_0.getJarPath();
            case "2.1" -> DriverVersionEnum.IOTDB_2_1.getJarPath();
            case "2.2" -> DriverVersionEnum.IOTDB_2_2.getJarPath();
            default -> DriverVersionEnum.IOTDB_2_5.getJarPath();
        };
    }

    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        // The keys are sorted descending, so the probing order is 2.5, 2.2, 2.1, 2.0, 1.3, 1.2,
        // 1.1, 1.0. String order is enough because every key is one digit, a dot and one digit.
        versionList.sort(Comparator.reverseOrder());
        // 第一步: 优先尝试 2.x 版本
        for (String version : versionList) {
            if (!version.startsWith("2")) {
                continue;
            }
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(),
                        PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                // loadDriver signals failure by throwing, so reaching the next line means this jar
                // and class loaded.
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("IoTDB 2.x \u9a71\u52a8\u52a0\u8f7d\u5931\u8d25: {}", e.getMessage());
            }
        }
        // 第二步: 若 2.x 不成功, 再尝试全部版本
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
                log.warn("IoTDB {} \u9a71\u52a8\u52a0\u8f7d\u5931\u8d25: {}", version, e.getMessage());
            }
        }
        // 前两步均无法成功, 设置为默认版本
        String defaultVersion = "2.2";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        // 默认版本的jar包路径
        result.setJarUrl(JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), defaultVersion));
        return result;
    }
}
