package com.zensadex.jdbc.plugin.core.plugin;

import com.zensadex.jdbc.plugin.core.api.IMetaDataService;
import com.zensadex.jdbc.plugin.core.api.impl.AbstractMetaDataService;
import com.zensadex.jdbc.plugin.core.exception.PluginException;
import com.zensadex.jdbc.plugin.core.registry.ServiceRegistry;

import java.sql.Connection;
import java.util.Optional;

/**
 * Base plugin interface that all plugins must implement
 */
public interface Plugin {

    /**
     * Get plugin unique identifier
     *
     * @return Plugin ID
     */
    String getPluginId();

    /**
     * Bind database connection to plugin
     *
     * @param connection   Database connection
     * @param dataSourceId Data source ID
     * @param databaseName Database name
     */
    void bindConnection(Connection connection, String dataSourceId, String databaseName) throws PluginException;

    /**
     * Get service implementation for the given interface
     *
     * @param serviceType Service interface class
     * @param <T>         Service type
     * @return Optional service implementation
     */
    <T> Optional<T> getService(Class<T> serviceType);

    /**
     * Register services provided by this plugin
     * Plugins should use this method to register their services
     *
     * @param registry Service registry to add services to
     */
    default void registerServices(ServiceRegistry registry) {
        // By default IMetaDataService maps to AbstractMetaDataService. An override that does not
        // call this default leaves that mapping unregistered unless it registers its own.
        registry.registerService(IMetaDataService.class, AbstractMetaDataService.class);
    }
}
