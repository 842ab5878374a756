/*
 * Holds the driver jar location in a mutable bean whose setter returns the same instance, so calls
 * can be chained.
 */
package com.zensadex.jdbc.plugin.pool.properties;

public class DriverProperties {
    
    private String jarUrl;
    
    public String getJarUrl() {
        return jarUrl;
    }
    
    public DriverProperties setJarUrl(final String jarUrl) {
        this.jarUrl = jarUrl;
        return this;
    }

    @Override
    public String toString() {
        return "DriverProperties(" +
                "jarUrl=" + getJarUrl() +
                ")";
    }
}
