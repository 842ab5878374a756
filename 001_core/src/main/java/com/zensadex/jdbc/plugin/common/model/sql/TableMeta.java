package com.zensadex.jdbc.plugin.common.model.sql;

import lombok.Data;

/**
 * 参与关联的表
 */
@Data
public class TableMeta {

    /**
     * 表 ID
     */
    private String tableId;

    /**
     * 模式名
     */
    private String schemaName;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 表别名
     */
    private String tableAlias;
}
