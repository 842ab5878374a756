package com.zensadex.starter.common.connector;

import com.zensadex.starter.common.enums.DatasourceTypeEnum;

import lombok.Data;

/**
 * 数据库连接器
 */
@Data
public class DatabaseConnector {

    /**
     * 驱动类名
     */
    private String driver;

    /**
     * JDBC URL
     */
    private String jdbcUrl;

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码
     */
    private String password;

    /**
     * 数据源类型
     */
    private DatasourceTypeEnum type;
}
