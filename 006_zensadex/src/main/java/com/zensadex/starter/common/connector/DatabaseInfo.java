package com.zensadex.starter.common.connector;

import com.zensadex.starter.common.enums.DatasourceTypeEnum;

import lombok.Data;

/**
 * 数据库连接信息
 */
@Data
public class DatabaseInfo {

    /**
     * 主机地址
     */
    private String host;

    /**
     * 端口
     */
    private Integer port;

    /**
     * 数据库名称
     */
    private String databaseName;

    /**
     * 实例名，数据库名称为空时用作数据库名称
     */
    private String instance;

    /**
     * 数据源类型
     */
    private DatasourceTypeEnum type;

    /**
     * 驱动类名
     */
    private String driver;

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码
     */
    private String password;
}
