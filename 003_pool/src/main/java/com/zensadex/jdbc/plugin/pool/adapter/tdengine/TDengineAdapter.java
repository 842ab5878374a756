/*
 * Adapts the connection pool to TDengine through its RESTful JDBC driver class
 * com.taosdata.jdbc.rs.RestfulDriver, which every version entry and the default name. getUrl
 * builds a jdbc:TAOS-RS URL, filling in defaults for host and port and adding the schema when one
 * is given. buildConnectionProperties supplies the credentials plus the same charset, locale and
 * timezone options as the URL. validateDriver loads through the isolated driver manager, while
 * autoAdaptDbDriver tries the version map with the inherited loadDriver and falls back to version
 * 3.0.
 */
package com.zensadex.jdbc.plugin.pool.adapter.tdengine;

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
 * TDengine时序数据库适配器实现，使用RESTful连接。
 */
public class TDengineAdapter extends AbstractDataSourceAdapter {

    /**
     * 日志器
     */
    private static final Logger log = LoggerFactory.getLogger(TDengineAdapter.class);

    /**
     * TDengine版本和驱动类名的映射关系
     */
    private static final Map<String, String> VERSION_DRIVER_MAP = Map.of(
            "3.0", "com.taosdata.jdbc.rs.RestfulDriver",
            "3.1", "com.taosdata.jdbc.rs.RestfulDriver",
            "3.2", "com.taosdata.jdbc.rs.RestfulDriver"
    );

    /**
     * 默认驱动类名
     */
    private static final String DEFAULT_DRIVER_CLASS = "com.taosdata.jdbc.rs.RestfulDriver";

    /**
     * 验证TDengine驱动是否可用
     *
     * @param driverConfig 驱动配置
     * @return 是否可用
     */
    @Override
    public boolean validateDriver(DriverConfig driverConfig) {
        // The setters are applied to the caller's DriverConfig, marking it as TDengine and
        // isolating the com.taosdata packages. With no version, a successful load alone returns
        // true. Any failure is logged with its stack trace before false is returned.
        try {
            driverConfig
                    .setDriverType(DbTypeEnum.TDENGINE.getValue())
                    .setIsolatedPackages(Set.of("com.taosdata"));
            Driver driver = IsolatedDriverManager.loadDriver(driverConfig);
            if (driverConfig.getVersion() == null) {
                return true;
            }
            int majorVersion = driver.getMajorVersion();
            return checkVersionCompatibility(majorVersion, driverConfig.getVersion());
        } catch (Exception e) {
            log.error("Failed to validate TDengine driver", e);
            return false;
        }
    }

    /**
     * 检查并设置连接的时区（TDengine时序数据库暂时不需要时区设置）
     *
     * @param connection 数据库连接
     */
    @Override
    public void checkAndSetTimezone(Connection connection) {
        // TDengine是时序数据库，不需要特殊的时区设置
    }

    /**
     * 根据版本获取对应的驱动类名
     *
     * @param dbType 数据库类型，非TDengine时返回空字符串
     * @param version TDengine版本号
     * @return 驱动类名
     */
    @Override
    public String getDriver(DbTypeEnum dbType, String version) {
        // Any other type, null included, gets an empty string rather than an exception.
        if (dbType != DbTypeEnum.TDENGINE) {
            return "";
        }

        // 如果版本为空，使用默认驱动
        if (StringUtils.isBlank(version)) {
            return DEFAULT_DRIVER_CLASS;
        }

        // 根据版本映射表获取对应的驱动类名
        String driverClass = VERSION_DRIVER_MAP.get(version);
        if (driverClass == null) {
            // 如果找不到精确匹配，使用默认驱动
            driverClass = DEFAULT_DRIVER_CLASS;
        }

        return driverClass;
    }

    /**
     * 构建TDengine RESTful连接URL
     *
     * @param config 连接配置
     * @return 连接URL
     */
    @Override
    public String getUrl(BaseConnectionInfo config) {
        // A null config yields an empty URL instead of an exception.
        if (config == null) {
            return "";
        }

        // 构建标准RESTful连接URL
        StringBuilder url = new StringBuilder("jdbc:TAOS-RS://");

        // 添加主机
        if (config.getHost() != null && !config.getHost().isEmpty()) {
            url.append(config.getHost());
        } else {
            url.append("localhost");
        }

        // 添加端口
        url.append(":");
        if (config.getPort() > 0) {
            url.append(config.getPort());
        } else {
            url.append("6041"); // TDengine默认RESTful端口
        }

        // 添加数据库名称（如果有）
        if (config.getSchema() != null && !config.getSchema().isEmpty()) {
            // The schema field, not a database name, becomes the path; with no schema the URL has
            // no slash after the port.
            url.append("/").append(config.getSchema());
        }

        // 添加必要的参数
        url.append("?charset=UTF-8&locale=en_US.UTF-8&timezone=UTC-8");

        return url.toString();
    }

    /**
     * 构建连接属性对象
     * TDengine-JDBC-Driver使用user和password作为认证信息
     *
     * @param config 连接配置
     * @return Properties对象
     */
    @Override
    public Properties buildConnectionProperties(BaseConnectionInfo config) throws PoolException {
        // A null config returns an empty Properties, without even the charset, locale and timezone
        // options.
        Properties props = new Properties();

        // 设置用户名和密码（标准认证方式）
        if (config != null) {
            // Empty strings are treated like null, so a blank username or password is left out
            // entirely.
            if (config.getUsername() != null && !config.getUsername().isEmpty()) {
                props.setProperty("user", config.getUsername());
            }
            if (config.getPassword() != null && !config.getPassword().isEmpty()) {
                props.setProperty("password", config.getPassword());
            }

            // 添加RESTful连接的连接选项
            props.setProperty("charset", "UTF-8");
            // These repeat the charset, locale and timezone values that getUrl already puts in the
            // URL.
            props.setProperty("locale", "en_US.UTF-8");
            props.setProperty("timezone", "UTC-8");
        }

        return props;
    }

    /**
     * 获取默认驱动JAR包路径
     *
     * @param dbVersion 数据库版本
     * @return 驱动JAR包路径
     */
    @Override
    public String getDriverJarPath(String dbVersion) throws PoolException {
        // 根据版本选择默认驱动JAR包路径
        if (dbVersion == null) {
            return DriverVersionEnum.TDENGINE_3_0_2.getJarPath();
        }

        // 根据版本匹配对应的驱动JAR包
        if (dbVersion.startsWith("3.0.1")) {
            // This is a prefix test: 3.0.1 and 3.0.1.x map to the 3.0.1 JAR, and so does 3.0.10
            // because it shares the prefix. Every other version, 3.0.0 included, uses the 3.0.2
            // JAR.
            return DriverVersionEnum.TDENGINE_3_0_1.getJarPath();
        }

        // 默认使用 3.0.2 版本的驱动
        return DriverVersionEnum.TDENGINE_3_0_2.getJarPath();
    }

    /**
     * 自动适配TDengine数据库驱动
     *
     * @param config 连接配置
     * @return 适配后的驱动信息
     */
    @Override
    public AutoAdaptDbDriverInfo autoAdaptDbDriver(BaseConnectionInfo config) {
        // Tries versions in two passes and returns the first whose driver class loads from its
        // resolved JAR, newest version first.
        AutoAdaptDbDriverInfo result = new AutoAdaptDbDriverInfo();
        List<String> versionList = new ArrayList<>(VERSION_DRIVER_MAP.keySet());
        // Reverse string order gives 3.2, 3.1, 3.0. Being a string comparison, it would rank a key
        // such as 3.10 below 3.2.
        versionList.sort(Comparator.reverseOrder());
        // 优先尝试3.x版本
        for (String version : versionList) {
            // Every current key starts with 3, so this filter skips nothing.
            if (!version.startsWith("3")) continue;
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                // A failure to resolve the JAR path or load the class is logged as a warning, and
                // the next version is tried.
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("TDengine 3.x 驱动加载失败: {}", e.getMessage());
            }
        }
        // 如果3.x版本都失败，再尝试其他版本
        for (String version : versionList) {
            // Because no key was filtered out above, this pass repeats the same versions in the
            // same order.
            String driverClass = VERSION_DRIVER_MAP.get(version);
            try {
                String driverJarPath = JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), version);
                loadDriver(driverClass, driverJarPath);
                result.setVersion(version);
                result.setDriverClassName(driverClass);
                result.setJarUrl(driverJarPath);
                return result;
            } catch (Exception e) {
                log.warn("TDengine {} 驱动加载失败: {}", version, e.getMessage());
            }
        }
        // 如果都失败，使用默认版本但返回结果
        String defaultVersion = "3.0";
        result.setVersion(defaultVersion);
        result.setDriverClassName(VERSION_DRIVER_MAP.get(defaultVersion));
        // The JAR path is resolved outside any try block here, so an exception thrown during
        // resolution reaches the caller instead of being logged.
        result.setJarUrl(JarPathHandelUtils.getDriverJarPath(config.getDbType(), PropertySourceLoader.getDriverConfig().getJarUrl(), defaultVersion));
        return result;
    }
}
