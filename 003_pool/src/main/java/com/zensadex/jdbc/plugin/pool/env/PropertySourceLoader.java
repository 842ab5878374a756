package com.zensadex.jdbc.plugin.pool.env;

import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.model.JdbcPoolConfig;
import com.zensadex.jdbc.plugin.pool.properties.DriverProperties;
import com.zensadex.jdbc.plugin.pool.properties.PoolProperties;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PropertySourceLoader {

    private static final Logger log = LoggerFactory.getLogger(PropertySourceLoader.class);

    /**
     * List order is priority. The first source that returns non-empty properties is used alone,
     * and later sources are not merged in. setCustomJdbcPoolConfig casts the first element, so
     * CustomConfigSource must stay first.
     */
    private static final List<ConfigSource> CONFIG_SOURCES = List.of(
        new CustomConfigSource(),
        new SystemEnvConfigSource(),
        new DefaultConfigSource());

    // Configuration caching
    private static final AtomicReference<PoolProperties> CONFIG_CACHE = new AtomicReference<>();

    /**
     * Retrieves the configuration information for the connection pool.
     * This method uses a configuration cache to ensure that the configuration is only loaded once,
     * and the loading process ensures thread safety.
     *
     * @return Returns a `PoolProperties` object containing the connection pool's configuration.
     */
    public static PoolProperties getConfig() {
        // The result is cached for the life of the class and never cleared, so a
        // setCustomJdbcPoolConfig call made after the first successful load has no effect.
        return ConfigCacheManager.getConfig(CONFIG_CACHE, PropertySourceLoader::loadConfig);
    }

    /**
     * Retrieves the driver configuration information for the connection pool.
     * This method obtains the driver configuration information from the current connection pool configuration.
     *
     * @return Returns a `DriverProperties` object containing the connection pool's driver configuration.
     */
    public static DriverProperties getDriverConfig() {
        return getConfig().getDriverInfo();
    }

    /**
     * Sets custom JDBC connection pool configuration information.
     * This method assigns the provided `JdbcPoolConfig` object to the first custom configuration source.
     *
     * @param jdbcPoolConfig Custom JDBC connection pool configuration information, including connection pool parameters.
     */
    public static void setCustomJdbcPoolConfig(JdbcPoolConfig jdbcPoolConfig) {
        // The cast depends on CustomConfigSource being the first entry of CONFIG_SOURCES.
        CustomConfigSource customConfigSource = (CustomConfigSource)CONFIG_SOURCES.getFirst();
        customConfigSource.setConfigInfo(jdbcPoolConfig);
    }

    /**
     * Loads configuration information from various configuration sources.
     * This method iterates through the list of configuration sources and attempts to load configurations from each source.
     * If a configuration source provides non-empty configuration properties, it stops the loading process and maps
     * these properties to a `PoolProperties` object. If all configuration sources fail to provide configuration properties,
     * a `PoolException` is thrown.
     *
     * @return Returns the loaded `PoolProperties` object containing the connection pool's configuration.
     * @throws PoolException If loading fails from all configuration sources, a `PoolException` is thrown.
     */
    private static PoolProperties loadConfig() {
        Properties props = new Properties();
        for (ConfigSource source : CONFIG_SOURCES) {
            Properties loaded = source.load();
            // Null and empty results are treated the same: both fall through to the next source.
            if (loaded != null && !loaded.isEmpty()) {
                props.putAll(loaded);
                break;
            }
        }

        if (props.isEmpty()) {
            // PoolException is thrown without a throws clause, so it is unchecked. It leaves
            // getConfig before anything is cached, so the next call retries every source.
            throw new PoolException("Failed to load pool config!");
        }
        return mappingToPoolProps(props);
    }


    private static PoolProperties mappingToPoolProps(Properties customProps) {
        // Only jdbc.pool.driver.jar-url is mapped and other keys are ignored. If the chosen source
        // lacks that key, the jar URL is null.
        return new PoolProperties()
            .setDriverInfo(new DriverProperties()
            .setJarUrl(customProps.getProperty("jdbc.pool.driver.jar-url")));
    }

    /**
     * Private constructor.
     * This class is a utility class and does not allow direct instantiation.
     *
     */
    private PropertySourceLoader() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
