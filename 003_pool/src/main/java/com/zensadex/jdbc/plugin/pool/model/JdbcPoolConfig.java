/*
 * Holds one String of custom driver jar URLs; its setter returns this so that setting it can be
 * chained in one expression.
 */
package com.zensadex.jdbc.plugin.pool.model;

public class JdbcPoolConfig {
    // 自定义JDBC驱动jar包URL
    private String jdbcJarUrls;

    public String getJdbcJarUrls() {
        return jdbcJarUrls;
    }

    public JdbcPoolConfig setJdbcJarUrls(final String jdbcJarUrls) {
        this.jdbcJarUrls = jdbcJarUrls;
        return this;
    }

    @Override
    public String toString() {
        return "JdbcPoolConfig(jdbcJarUrls=" + this.getJdbcJarUrls() + ")";
    }
}
