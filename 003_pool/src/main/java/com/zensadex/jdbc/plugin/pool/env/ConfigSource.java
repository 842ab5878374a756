package com.zensadex.jdbc.plugin.pool.env;

import java.util.Properties;

/**
 * Return null or empty Properties to let the next source in the list be tried.
 */
public interface ConfigSource {
    /**
     * load config source.
     *
     * @return Returns the {@link java.util.Properties}
     */
    Properties load();
}
