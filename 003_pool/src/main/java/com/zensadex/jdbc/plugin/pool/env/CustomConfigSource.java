/*
 * Supplies pool properties from a JdbcPoolConfig set at runtime, exposing only its driver jar URLs
 * under the jdbc.pool.driver.jar-url key.
 */
package com.zensadex.jdbc.plugin.pool.env;

import com.zensadex.jdbc.plugin.pool.model.JdbcPoolConfig;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomConfigSource implements ConfigSource {

    private static final Logger log = LoggerFactory.getLogger(CustomConfigSource.class);

    /**
     * Stays null until setConfigInfo is called. load reads it on every call, so a later set
     * affects the next load.
     */
    private JdbcPoolConfig configInfo;

    @Override
    public Properties load() {
        Properties props = new Properties();
        // Without a custom config, return empty so the next source is tried
        if (configInfo == null || configInfo.getJdbcJarUrls() == null) {
            return props;
        }
        props.put("jdbc.pool.driver.jar-url", configInfo.getJdbcJarUrls());
        return props;
    }

    public void setConfigInfo(final JdbcPoolConfig configInfo) {
        this.configInfo = configInfo;
    }
}
