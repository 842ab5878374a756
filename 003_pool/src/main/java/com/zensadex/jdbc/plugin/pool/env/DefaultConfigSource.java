/*
 * Reads pool properties from the jdbc-pool.properties resource at the classpath root, found
 * through this class.
 */
package com.zensadex.jdbc.plugin.pool.env;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConfigSource implements ConfigSource {

    private static final Logger log = LoggerFactory.getLogger(DefaultConfigSource.class);

    private static final String CONFIG_FILE = "/jdbc-pool.properties";

    @Override
    public Properties load() {
        Properties props = new Properties();
        try (InputStream in = getClass().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                props.load(in);
                return props;
            }
        } catch (IOException ex) {
            log.error("Config loading warning: {}", ex.getMessage());
        }
        // Returns null, not an empty Properties, when the resource is absent or reading fails, so
        // callers must check for null.
        return null;
    }
}
