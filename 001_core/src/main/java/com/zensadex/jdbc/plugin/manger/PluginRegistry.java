/*
 * Finds every Plugin on the classpath through ServiceLoader once and keys it by its plugin ID,
 * which lookups match against DbTypeEnum.getValue(). PLUGINS keeps one shared, unbound instance
 * per ID for services that need no connection; PROVIDERS keeps the provider so bindPlugin can
 * build a fresh instance for each connection. Both lookups return empty until initPlugin has run.
 */
package com.zensadex.jdbc.plugin.manger;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.core.exception.PluginException;
import com.zensadex.jdbc.plugin.core.plugin.Plugin;

import java.sql.Connection;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 插件注册中心：从类路径加载全部 Plugin（META-INF/services），按插件 ID 登记。
 * 插件 ID 与 DbTypeEnum 的 value 相同，据此为数据源类型找到插件。
 */
public final class PluginRegistry {

    private static final Logger log = LoggerFactory.getLogger(PluginRegistry.class);

    /**
     * 插件 ID -> 插件提供者，每次 get() 创建一个新的插件实例
     */
    private static final Map<String, ServiceLoader.Provider<Plugin>> PROVIDERS = new ConcurrentHashMap<>();

    /**
     * 插件 ID -> 未绑定连接的共享实例，只提供无需连接的服务
     */
    private static final Map<String, Plugin> PLUGINS = new ConcurrentHashMap<>();

    private PluginRegistry() {
    }

    /**
     * 加载类路径上的全部插件，只在第一次调用时加载
     */
    public static synchronized void initPlugin() {
        // An empty map marks loading as not done, so if no plugin is found, each later call scans
        // the classpath again.
        if (!PLUGINS.isEmpty()) {
            return;
        }
        ServiceLoader.load(Plugin.class).stream().forEach(provider -> {
            Plugin plugin = provider.get();
            // Plugins reporting the same ID overwrite each other; the last one loaded wins in both
            // maps.
            PROVIDERS.put(plugin.getPluginId(), provider);
            PLUGINS.put(plugin.getPluginId(), plugin);
            log.info("Loaded jdbc plugin: {} ({})", plugin.getPluginId(), provider.type().getName());
        });
    }

    /**
     * 获取数据源类型的共享插件实例，用于方言、字段类型转换、SQL 生成等无需连接的服务
     *
     * @param dbType 数据源类型
     * @return 插件，没有对应插件时为空
     */
    public static Optional<Plugin> getPlugin(DbTypeEnum dbType) {
        return dbType == null ? Optional.empty() : Optional.ofNullable(PLUGINS.get(dbType.getValue()));
    }

    /**
     * 为数据源类型新建一个插件实例并绑定连接，连接相关的服务（执行、元数据）只对该连接有效
     *
     * @param dbType       数据源类型
     * @param connection   数据库连接
     * @param databaseName 数据库名
     * @param schemaName   模式名
     * @return 已绑定连接的插件，没有对应插件时为空
     * @throws PluginException 连接为空等绑定失败
     */
    public static Optional<Plugin> bindPlugin(DbTypeEnum dbType, Connection connection, String databaseName,
                                              String schemaName) throws PluginException {
        ServiceLoader.Provider<Plugin> provider = dbType == null ? null : PROVIDERS.get(dbType.getValue());
        if (provider == null) {
            return Optional.empty();
        }
        // A new instance per call keeps connection state out of the shared instance in PLUGINS.
        Plugin plugin = provider.get();
        // If binding throws, the exception reaches the caller and no plugin is returned.
        plugin.bindConnection(connection, databaseName, schemaName);
        return Optional.of(plugin);
    }
}
