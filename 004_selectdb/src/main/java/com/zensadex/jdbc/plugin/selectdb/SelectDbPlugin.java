/*
 * Provides the SelectDB plugin, registered for service-loader discovery as a Plugin, and hands out
 * database services from its own registry. Construction registers the services that need no
 * connection: dialect, field type converter and SQL generator. A later bindConnection stores the
 * JDBC connection and calls registerServices again, which then registers the executor and metadata
 * services built on that connection. Callers look services up by interface type through
 * getService.
 */
package com.zensadex.jdbc.plugin.selectdb;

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
import com.zensadex.jdbc.plugin.selectdb.converter.SelectDbFieldTypeConverterServiceImpl;
import com.zensadex.jdbc.plugin.selectdb.dialect.SelectDbDialectServiceImpl;
import com.zensadex.jdbc.plugin.selectdb.executor.SelectDbExecutorServiceImpl;
import com.zensadex.jdbc.plugin.selectdb.generate.SelectDbSqlGenerateServiceImpl;
import com.zensadex.jdbc.plugin.selectdb.meta.SelectDbMetaDataServiceImpl;

import java.sql.Connection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelectDB 数据库插件
 **/
@AutoService(Plugin.class)
public class SelectDbPlugin implements Plugin {
    private static final Logger log = LoggerFactory.getLogger(SelectDbPlugin.class);
    private final ServiceRegistry registry;
    /**
     * Null until bindConnection succeeds; registerServices uses it to choose which group of
     * services to register.
     */
    private Connection connection;

    /**
     * At construction the connection is still null, so registerServices takes its else branch and
     * only the connection-free services are registered.
     */
    public SelectDbPlugin() {
        this.registry = new ServiceRegistry();
        registerServices(registry);
    }

    @Override
    public String getPluginId() {
        return PluginTypesEnum.SELECTDB.getCode();
    }

    @Override
    public void bindConnection(Connection connection, String databaseName, String schemaName) throws PluginException {
        // A null connection is rejected before any field changes, so the plugin keeps its previous
        // connection and services.
        if (connection == null) {
            throw new PluginException("Database connection is not initialized");
        }
        // Assigned before registerServices so that its non-null check picks the branch building
        // the executor and metadata services on this connection.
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
            // The branches are exclusive: once a connection is bound, this call registers only the
            // two connection-bound services and does not register the dialect, converter or
            // generator services again.
            if (this.connection != null) {
                registry.registerService(IExecutorService.class, new SelectDbExecutorServiceImpl(this.connection));
                registry.registerService(IMetaDataService.class, new SelectDbMetaDataServiceImpl(connection));
            } else {
                registry.registerService(SqlDialectService.class, new SelectDbDialectServiceImpl());
                registry.registerService(FieldTypeConverterService.class, new SelectDbFieldTypeConverterServiceImpl());
                registry.registerService(ISqlGenerateService.class, new SelectDbSqlGenerateServiceImpl());
            }
        } catch (Exception e) {
            log.error("Failed to register services", e);
        }
    }
}
