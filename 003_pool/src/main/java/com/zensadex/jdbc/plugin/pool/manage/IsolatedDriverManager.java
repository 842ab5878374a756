/*
 * Loads JDBC drivers from jar files, each in its own class loader, and caches the loader and the
 * driver instance in two concurrent maps that share the key "driverType:version". getDriverJarPath
 * builds the jar location from format templates. loadDriver returns the cached driver or creates a
 * new one, while unloadDriver removes both entries, deregisters the driver and unloads its loader.
 * Both maps are changed while holding the class lock.
 */
package com.zensadex.jdbc.plugin.pool.manage;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.factory.DataSourceAdapterFactory;
import com.zensadex.jdbc.plugin.pool.loader.IsolatedDriverClassLoader;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class IsolatedDriverManager {
    // 类加载器缓存
    private static final Map<String, IsolatedDriverClassLoader> CLASS_LOADERS = new ConcurrentHashMap<>();
    // 驱动实例缓存
    private static final Map<String, Driver> DRIVERS = new ConcurrentHashMap<>();

    // 根据数据库类型和版本，获取驱动包URL
    public static String getDriverJarPath(DbTypeEnum dbTypeEnum, String jarUrls, String dbVersion) throws PoolException {
        if (Objects.isNull(dbTypeEnum)) {
            throw new PoolException("数据源类型不能为空");
        }
        if (Objects.isNull(jarUrls)) {
            throw new PoolException("驱动jar地址不能为空");
        }
        if (Objects.isNull(dbVersion)) {
            throw new PoolException("数据库版本不能为空");
        }

        // Both jarUrls and the adapter's name act as format templates whose single %s placeholder
        // receives the platform separator. For example, "lib%s" with "mysql.jar" becomes
        // "lib/mysql.jar" on Linux.
        String osName = System.getProperty("os.name");
        String jarPath = jarUrls;
        String name = DataSourceAdapterFactory.getAdapter(dbTypeEnum).getDriverJarPath(dbVersion);
        if (osName.toLowerCase().startsWith("windows")) {
            jarPath = String.format(jarPath, "\\") + String.format(name, "\\");
        } else {
            jarPath = String.format(jarPath, "/") + String.format(name, "/");
        }

        return jarPath;
    }

    // 加载驱动
    public synchronized static Driver loadDriver(DriverConfig config) throws Exception {
        // A repeated type and version pair returns the cached driver even when the jar path or
        // class name in this config differ.
        String key = config.getDriverType() + ":" + config.getVersion();

        // 检查是否已加载
        if (DRIVERS.containsKey(key)) {
            // The caller's config is changed as a side effect on both the cached path and the new
            // path.
            Driver driver = DRIVERS.get(key);
            config.setDriver(driver);
            return driver;
        }

        // 创建新的类加载器
        URL jarUrl;
        try {
            jarUrl = new File(config.getJarPath()).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // The parent is the system loader's parent, so application classpath classes are not
        // reached through parent delegation.
        IsolatedDriverClassLoader classLoader = new IsolatedDriverClassLoader(
                new URL[]{jarUrl},
                getParentClassLoader(),
                config.getIsolatedPackages()
        );

        Driver driver;
        // If finding the class, constructing it or casting it fails, the new loader is unloaded
        // before the exception propagates, so it is never cached.
        boolean loaded = false;
        try {
            // 加载驱动类
            Class<?> driverClass = classLoader.loadClass(config.getDriverClassName());

            // 实例化驱动
            try {
                driver = (Driver) driverClass.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException | NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            loaded = true;
        } finally {
            if (!loaded) {
                classLoader.unload();
            }
        }

        // 缓存类加载器和驱动
        CLASS_LOADERS.put(key, classLoader);
        DRIVERS.put(key, driver);
        config.setDriver(driver);

        return driver;
    }

    // 卸载驱动
    public synchronized void unloadDriver(String driverType, String version) {
        String key = driverType + ":" + version;
        IsolatedDriverClassLoader classLoader;
        Driver driver;
        // Removing from both maps under the same class lock that loadDriver holds stops a
        // concurrent load from seeing only half of an entry.
        synchronized (IsolatedDriverManager.class) {
            classLoader = CLASS_LOADERS.remove(key);
            driver = DRIVERS.remove(key);
        }

        if (classLoader != null) {
            // 注销驱动
            try {
                DriverManager.deregisterDriver(driver);
            } catch (SQLException e) {
                // 忽略
            }

            // 卸载类加载器
            classLoader.unload();
        }
    }

    // 获取父加载器
    private static ClassLoader getParentClassLoader() {
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        return systemClassLoader.getParent();
    }
}
