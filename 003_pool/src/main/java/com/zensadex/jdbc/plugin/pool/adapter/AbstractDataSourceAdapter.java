/*
 * Builds a HikariCP pool whose connections come from a JDBC driver loaded out of its own jar, and
 * provides shared helpers for the database-specific adapters. createDataSource resolves the jar
 * path, has the subclass validate and load the driver through validateDriver, and wraps it in an
 * IsolatedDriverDataSource built with the subclass's getUrl. It then applies the optional pool
 * options and, when SSL is configured, the properties from buildConnectionProperties. loadDriver
 * keeps one URLClassLoader per jar path in a static map shared by every adapter instance.
 * checkVersionCompatibility compares only the major version numbers.
 */
package com.zensadex.jdbc.plugin.pool.adapter;

import com.zensadex.jdbc.plugin.pool.api.DataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.datasource.IsolatedDriverDataSource;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.ConnectionOptions;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.properties.DriverProperties;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataSourceAdapter implements DataSourceAdapter {


    /**
     * Protected so subclasses can log through it, although a subclass may declare its own logger
     * that hides this one.
     */
    protected static final Logger log = LoggerFactory.getLogger(AbstractDataSourceAdapter.class);
    // 驱动类加载缓存
    private static final ConcurrentHashMap<String, URLClassLoader> CLASS_LOADER_CACHE = new ConcurrentHashMap<>();

    /**
     * 创建HikariCP数据源，根据提供的数据库连接DTO配置HikariCP。
     *
     * @param config 数据库连接DTO，包含创建数据源所需的配置信息。
     * @return 配置好的HikariCP数据源。
     */
    @Override
    public HikariDataSource createDataSource(BaseConnectionInfo config) {
        try {
            //单个jar包，驱动配置或者获取驱动类需要用到

            DriverProperties driverConfig = PropertySourceLoader.getDriverConfig();
            // The jar path depends on the database type, the jar location from the loaded driver
            // properties and the requested version, so a different version can point to a
            // different jar.
            String driverJarPath = IsolatedDriverManager.getDriverJarPath(config.getDbType(), driverConfig.getJarUrl(), config.getVersion());

            // Only the jar path, class name and version are set here; the subclass's
            // validateDriver fills in the driver type and the isolated packages before it loads
            // the driver.
            DriverConfig driverCfg = new DriverConfig()
                    .setJarPath(driverJarPath)
                    .setDriverClassName(config.getDriverClassName())
                    .setVersion(config.getVersion()
                    );
            // 构建并校验驱动
            validateDriver(driverCfg);
            // The pool gets a ready DataSource instead of a JDBC URL, so the driver is never
            // looked up by the pool itself and comes only from the isolated loader.
            HikariConfig hikariConfig = new HikariConfig();

            // 配置隔离加载的DataSource, 使用 DataSource 对象
            // 创建隔离加载的 DataSource
            IsolatedDriverDataSource isolatedDataSource = new IsolatedDriverDataSource(
                    driverCfg.getDriver(), // 获取隔离加载的 Driver
                    getUrl(config),
                    config.getUsername(),
                    config.getPassword()
            );

            // 设置数据源（而非直接设置 JDBC URL 和用户名/密码）
            hikariConfig.setDataSource(isolatedDataSource);
            // Passes the config's data-source property set to the isolated data source; the SSL
            // entries added further down go into that same HikariConfig property set.
            isolatedDataSource.setConnectionProperties(hikariConfig.getDataSourceProperties());


            //连接池名称
            hikariConfig.setPoolName(String.format("%s:%s:(%s)", config.host, config.port, config.username));
            //连接池配置
            ConnectionOptions baseOptions = config.getConnectionOptions();
            if (Objects.nonNull(baseOptions)) {
                hikariConfig.setLeakDetectionThreshold(baseOptions.getLeakDetectionThreshold());
                // The options below are applied only when non-null, so HikariCP keeps its own
                // default for any option left unset.
                if (baseOptions.getMaximumPoolSize() != null) {
                    hikariConfig.setMaximumPoolSize(baseOptions.getMaximumPoolSize());
                }

                if (baseOptions.getMinimumIdle() != null) {
                    hikariConfig.setMinimumIdle(baseOptions.getMinimumIdle());
                }

                if (baseOptions.getIdleTimeout() != null) {
                    hikariConfig.setIdleTimeout(baseOptions.getIdleTimeout());
                }

                if (baseOptions.getMaxLifetime() != null) {
                    hikariConfig.setMaxLifetime(baseOptions.getMaxLifetime());
                }

                if (baseOptions.getConnectionTimeout() != null) {
                    hikariConfig.setConnectionTimeout(baseOptions.getConnectionTimeout());
                }
            }
            //配置SSL连接属性
            if (config.getSslConfig() != null) {
                // Reached only when an SSL config exists; the subclass may still return an empty
                // Properties object, which adds nothing.
                Properties connProperties = buildConnectionProperties(config);
                if (connProperties != null) {
                    connProperties.forEach((key, value) ->
                            hikariConfig.addDataSourceProperty(key.toString(), value)
                    );
                }
            }
            // Building HikariDataSource from the config starts the pool.
            return new HikariDataSource(hikariConfig);
        } catch (Exception e) {
            // Every failure in the steps above, checked or not, leaves this method as a
            // RuntimeException carrying the original message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /* 加载驱动到隔离类加载器 */
    protected void loadDriver(String driverClass, String jarPath) {
        try {
            // 校验驱动类和JAR包
            Validate.isTrue(new File(jarPath).exists(),
                    "Driver JAR not found: " + jarPath);
            // The existence check above runs first, so a missing file is reported as "not found"
            // even if its name also lacks the .jar suffix.
            Validate.isTrue(jarPath.endsWith(".jar"),
                    "Invalid driver file format: " + jarPath);

            // 创建隔离类加载器
            URLClassLoader classLoader = CLASS_LOADER_CACHE.computeIfAbsent(
                    jarPath,
                    k -> {
                        // computeIfAbsent runs this only the first time a given jar path is seen;
                        // later calls with the same path get the cached loader, so a driver class
                        // is defined once per jar.
                        try {
                            // The path is joined to "file:" as it stands, e.g.
                            // "/opt/drv/mysql.jar" gives "file:/opt/drv/mysql.jar".
                            URL jarUrl = new URL("file:" + jarPath);
                            return new URLClassLoader(new URL[]{jarUrl});
                        } catch (MalformedURLException e) {
                            throw new PoolException("Invalid JAR path: " + jarPath, e);
                        }
                    }
            );


            // 设置当前线程的上下文加载器
            Thread.currentThread().setContextClassLoader(classLoader);

            // 加载驱动类
            Class.forName(driverClass, true, classLoader);
        } catch (Exception e) {
            // Validation errors, loader creation errors and ClassNotFoundException all become a
            // PoolException that names the driver class and keeps the cause.
            throw new PoolException("Failed to load driver: " + driverClass, e);
        }
    }

    /**
     * 校验版本兼容性（简化实现，实际需更复杂逻辑）
     *
     * @param actualMajorVersion 驱动实际的主版本号
     * @param requiredVersion    要求的版本字符串（如"8.0"）
     * @return 始终返回 true，版本不满足时仅记录警告
     */
    protected boolean checkVersionCompatibility(int actualMajorVersion, String requiredVersion) {
        // Every path, including unparseable input, returns true; a version mismatch only produces
        // a warning.
        try {
            // 从版本字符串中提取主版本号（如"8.0" → 8）
            String[] parts = requiredVersion.split("\\.");
            // split always returns at least one element, so parts[0] exists even for an empty
            // string.
            String majorVersionStr = parts[0]; // 取第一部分

            // 去除可能的非数字字符（如"8.0"可能带其他后缀）
            majorVersionStr = majorVersionStr.replaceAll("[^0-9]", "");

            if (majorVersionStr.isEmpty()) {
                log.warn("无法从版本字符串 '{}' 中提取有效的主版本号", requiredVersion);
                return true; // 无法解析时默认兼容
            }

            // Example: required "8.0.33" gives parts[0] "8", so reqMajor is 8; a driver with major
            // version 5 then logs a warning but still passes.
            int reqMajor = Integer.parseInt(majorVersionStr);
            // 可以根据实际需求添加更复杂的版本匹配规则
            if (actualMajorVersion < reqMajor) {
                log.warn("当前数据库驱动版本：{}，【小于】要求的版本：{}", actualMajorVersion, requiredVersion);

            }
            return true;

        } catch (NumberFormatException e) {
            // 版本号解析错误时降级处理（跳过验证并记录警告）
            log.warn("无法解析版本号 '{}', 跳过版本兼容性检查", requiredVersion);
            // A digit run too large for int, such as "99999999999", lands here and also passes.
            return true;
        }
    }
}
