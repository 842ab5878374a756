package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;

/**
 * 表的建表语句
 */
@Data
public class TableDDLMeta {

    /**
     * 表名
     */
    private String tableName;

    /**
     * 表注释
     */
    private String comment;

    /**
     * 建表语句
     */
    private String ddlStatement;

    /**
     * 存储引擎
     */
    private String engine;
}
