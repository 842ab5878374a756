/*
 * Lombok-generated accessors carry per-connection settings and pool sizing. Fields without an
 * initialiser stay null unless set, so consumers must handle missing values.
 */
package com.zensadex.jdbc.plugin.pool.model;

import lombok.Data;

/**
 * @Title: ConnectionOptions
 * @Package: com.zensadex.jdbc.plugin.pool.model
 */
@Data
public class ConnectionOptions {
    // 连接参数
    private String customDriverPath;
    private String clientCharset;
    private Integer keepAliveInterval;
    /**
     * The defaults apply only when the setter is never called; explicitly setting null overrides
     * them.
     */
    private Integer connectionTimeout = 15000;
    private Integer readTimeout;
    private Integer writeTimeout;
    private Integer maxConnections;
    // HikariCP连接池参数
    private Integer maximumPoolSize = 10;
    private Integer minimumIdle;
    private Integer idleTimeout = 300000; //5分钟
    private Integer maxLifetime = 1800000; //30分钟
    private Integer leakDetectionThreshold = 30000; // 30秒
    private Boolean deferPrepares;
}
