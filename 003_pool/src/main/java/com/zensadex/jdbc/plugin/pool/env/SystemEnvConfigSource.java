package com.zensadex.jdbc.plugin.pool.env;

import java.util.Properties;

/**
 * Second config source: the driver jar location from the JVM system property
 * jdbc.pool.driver.jar-url, or else from the environment variable JDBC_POOL_DRIVER_JAR_URL.
 * Returns empty properties when neither is set, so the next source is tried.
 */
public class SystemEnvConfigSource implements ConfigSource {

    private static final String JAR_URL_KEY = "jdbc.pool.driver.jar-url";

    private static final String JAR_URL_ENV = "JDBC_POOL_DRIVER_JAR_URL";

    @Override
    public Properties load() {
        Properties props = new Properties();
        String jarUrl = System.getProperty(JAR_URL_KEY, System.getenv(JAR_URL_ENV));
        if (jarUrl != null) {
            props.setProperty(JAR_URL_KEY, jarUrl);
        }
        return props;
    }
}
