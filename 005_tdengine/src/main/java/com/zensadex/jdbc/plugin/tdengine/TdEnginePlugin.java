/*
 * Exposes TDengine service implementations through a ServiceRegistry owned by each plugin
 * instance. The constructor calls registerServices while no connection is bound, so only the
 * dialect, field type converter and SQL generator services are registered. bindConnection stores
 * the connection and calls registerServices again, which then registers the executor and metadata
 * services built on that connection. Executor and metadata services are therefore registered only
 * after bindConnection, and its databaseName and schemaName arguments are not used.
 */
package com.zensadex.jdbc.plugin.tdengine;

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
import com.zensadex.jdbc.plugin.tdengine.converter.TdEngineFieldTypeConverterServiceImpl;
import com.zensadex.jdbc.plugin.tdengine.dialect.TdEngineDialectServiceImpl;
import com.zensadex.jdbc.plugin.tdengine.executor.TdEngineExecutorServiceImpl;
import com.zensadex.jdbc.plugin.tdengine.generate.TdEngineSqlGenerateServiceImpl;
import com.zensadex.jdbc.plugin.tdengine.meta.TdEngineMetaDataServiceImpl;

import java.sql.Connection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TDengine数据库插件实现
 */
@AutoService(Plugin.class)
public class TdEnginePlugin implements Plugin {

    private static final Logger log = LoggerFactory.getLogger(TdEnginePlugin.class);
    /**
     * Filled by the two registerServices passes, one from the constructor and one from
     * bindConnection; getService reads only from this registry.
     */
    private final ServiceRegistry registry = new ServiceRegistry();
    /**
     * Null until bindConnection; its value decides which branch registerServices takes.
     */
    private Connection connection;


    public TdEnginePlugin() {
        // 注册默认的服务实现
        registerServices(registry);
    }

    @Override
    public String getPluginId() {
        return PluginTypesEnum.TDENGINE.getCode();
    }


    @Override
    public void bindConnection(Connection connection, String databaseName, String schemaName) throws PluginException {
        // Null is rejected before storing, so the second registerServices pass always takes the
        // connection branch.
        if (connection == null) {
            throw new PluginException("Database connection is not initialized");
        }
        this.connection = connection;
        registerServices(registry);
    }

    @Override
    public <T> Optional<T> getService(Class<T> serviceType) {
        return registry.getService(serviceType);
    }


    @Override
    public void registerServices(ServiceRegistry registry) {
        try {
            if (this.connection != null) {
                registry.registerService(IExecutorService.class, new TdEngineExecutorServiceImpl(connection));
                registry.registerService(IMetaDataService.class, new TdEngineMetaDataServiceImpl(connection));
            } else {
                registry.registerService(SqlDialectService.class, new TdEngineDialectServiceImpl());
                registry.registerService(FieldTypeConverterService.class, new TdEngineFieldTypeConverterServiceImpl());
                registry.registerService(ISqlGenerateService.class, new TdEngineSqlGenerateServiceImpl());
            }
        } catch (Exception e) {
            // Any exception from building or registering a service is logged and swallowed, so
            // construction and bindConnection still succeed; the failing service, and any after it
            // in the same branch, stay unregistered.
            log.error("Failed to register services", e);
        }
    }


}
