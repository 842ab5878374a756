package com.zensadex.jdbc.plugin.pool.model;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;

import lombok.Data;

/**
 * Connection info of one datasource, which an adapter turns into a URL, driver and pool. The
 * address, credentials and version are public fields, as the adapters and the server read them
 * directly. A blank version is filled in by DefaultConnectionPoolFactory from the server itself.
 */
@Data
public class BaseConnectionInfo {
    // 数据源类型
    public DbTypeEnum dbType;
    public String host;
    public int port;
    public String database;
    public String schema;
    public String username;
    public String password;
    // 数据库版本，决定驱动类与驱动jar
    public String version;
    // 驱动类名
    private String driverClassName;
    // 批处理优化
    private Boolean rewriteBatchedStatements = false;
    // 证书转换出的keystore/truststore的密码
    private String keyStorePassword;
    private SslConfigInfo sslConfig;
    // 连接池参数，为空时用HikariCP的默认值
    private ConnectionOptions connectionOptions;
    // 数据源的连接配置，如 oracleOptions、sqlServerOptions
    private JSONObject connectRecipe;
}
