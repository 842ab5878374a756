/*
 * Builds the Doris plugin's services in a registry and hands them out by interface type. The
 * constructor registers the dialect, type-converter and SQL-generation services, which need no
 * connection. bindConnection stores a connection and then registers the executor and metadata
 * services built on it. getService only reads the registry, so the executor and metadata services
 * can be obtained through this class only after bindConnection succeeds.
 */
package com.zensadex.jdbc.plugin.doris;

import com.google.auto.service.AutoService;
import com.zensadex.jdbc.plugin.common.enums.PluginTypesEnum;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.core.api.IMetaDataService;
import com.zensadex.jdbc.plugin.core.api.ISqlGenerateService;
import com.zensadex.jdbc.plugin.core.api.SqlDialectService;
import com.zensadex.jdbc.plugin.core.exception.PluginException;
import com.zensadex.jdbc.plugin.core.plugin.Plugin;
import com.zensadex.jdbc.plugin.core.registry.ServiceRegistry;
import com.zensadex.jdbc.plugin.doris.converter.DorisFieldTypeConverterServiceImpl;
import com.zensadex.jdbc.plugin.doris.dialect.DorisDialectServiceImpl;
import com.zensadex.jdbc.plugin.doris.executor.DorisExecutorServiceImpl;
import com.zensadex.jdbc.plugin.doris.generate.DorisGenerateServiceImpl;
import com.zensadex.jdbc.plugin.doris.meta.DorisMetaDataServiceImpl;

import java.sql.Connection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Doris SQL插件实现
 * 提供 Doris SQL适配、执行、方言、表结构能力
 *
 */
@AutoService(Plugin.class)
public class DorisSqlPlugin implements Plugin {

    private static final Logger log = LoggerFactory.getLogger(DorisSqlPlugin.class);
    
    /**
     * 服务注册表
     */
    private final ServiceRegistry registry;
    
    /**
     * 数据库连接
     */
    private Connection connection;

    /**
     * 构造函数
     */
    public DorisSqlPlugin() {
        this.registry = new ServiceRegistry();
        // This runs while connection is still null, so only the three connection-free services are
        // registered here.
        this.registerServices(registry);
    }

    @Override
    public String getPluginId() {
        return PluginTypesEnum.DORIS.getCode();
    }

    @Override
    public void bindConnection(Connection connection, String databaseName, String schemaName) throws PluginException {
        // A null connection is rejected before any state changes, so a connection bound earlier
        // and its services stay in place.
        if (connection == null) {
            throw new PluginException("Database connection is not initialized");
        } else {
            this.connection = connection;
        }
        // 重新注册服务以绑定连接
        this.registerServices(registry);
    }

    @Override
    public <T> Optional<T> getService(Class<T> serviceType) {
        return registry.getService(serviceType);
    }

    /**
     * 注册服务
     */
    public void registerServices(ServiceRegistry registry) {
        try {
            // With a connection present, only the two connection-backed services are registered
            // and the method returns early; the other three are not registered again on this path.
            if (connection != null) {
                // 注册SQL执行服务
                registry.registerService(IExecutorService.class, new DorisExecutorServiceImpl(connection));
                // 注册元数据服务
                registry.registerService(IMetaDataService.class, new DorisMetaDataServiceImpl(connection));
                return;
            }
            // 注册SQL方言服务
            registry.registerService(SqlDialectService.class, new DorisDialectServiceImpl());
            // 注册字段类型转换服务
            registry.registerService(FieldTypeConverterService.class, new DorisFieldTypeConverterServiceImpl());
            // 注册SQL生成服务
            registry.registerService(ISqlGenerateService.class, new DorisGenerateServiceImpl());

        } catch (Exception e) {
            // Any failure while building or registering a service is logged and not rethrown, so
            // callers such as bindConnection complete normally and a later getService may find
            // nothing for that type.
            log.error("Failed to register services", e);
        }
    }
}
