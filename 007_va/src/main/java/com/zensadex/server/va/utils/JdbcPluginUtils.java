package com.zensadex.server.va.utils;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.core.exception.PluginException;
import com.zensadex.jdbc.plugin.core.proxy.JdbcProxy;
import com.zensadex.jdbc.plugin.manger.PluginRegistry;
import com.zensadex.jdbc.plugin.pool.api.ConnectionPoolFactory;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.factory.DefaultConnectionPoolFactory;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;

import java.sql.Connection;
import java.util.Optional;

/**
 * Joins the connection pool and the JDBC plugins: connections come from the pool, services from
 * the plugin of the datasource's type.
 */
public class JdbcPluginUtils {

    private static final ConnectionPoolFactory CONNECTION_POOL_FACTORY = DefaultConnectionPoolFactory.getInstance();

    /**
     * 从连接池获取数据源的连接，用完由调用方关闭
     */
    public static Connection getConnection(BaseConnectionInfo connectionInfo) throws PoolException {
        return CONNECTION_POOL_FACTORY.getConnection(connectionInfo);
    }

    /**
     * 获取绑定到该连接的插件服务（执行、元数据等）；数据源类型没有插件或插件没有该服务时为空。
     * The service comes behind JdbcProxy, so its intercepted calls reach the InterceptorRegistry
     * subscribers; an exception of the service then arrives wrapped twice (proxy, reflection).
     */
    public static <T> Optional<T> getService(DbTypeEnum dbType, Class<T> serviceType, Connection connection,
                                             String database, String schema) throws PluginException {
        return PluginRegistry.bindPlugin(dbType, connection, database, schema)
                .flatMap(plugin -> plugin.getService(serviceType))
                .map(service -> JdbcProxy.configureProxy(service, serviceType));
    }

    /**
     * getService 所得服务抛出的异常里的原始异常（代理、反射两层之下）；层数不足时为异常本身
     */
    public static Throwable serviceCause(Exception e) {
        return e.getCause() != null && e.getCause().getCause() != null ? e.getCause().getCause() : e;
    }

    /**
     * 获取无需连接的插件服务（方言、字段类型转换等）
     */
    public static <T> Optional<T> getDatabaseService(DbTypeEnum dbType, Class<T> serviceType) {
        return PluginRegistry.getPlugin(dbType).flatMap(plugin -> plugin.getService(serviceType));
    }
}
