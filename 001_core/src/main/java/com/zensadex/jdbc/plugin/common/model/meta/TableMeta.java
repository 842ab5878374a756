package com.zensadex.jdbc.plugin.common.model.meta;

import java.util.List;

import lombok.Data;

/**
 * 表元数据
 */
@Data
public class TableMeta {

    /**
     * 表名
     */
    private String tableName;

    /**
     * 表类型：TABLE、VIEW 等
     */
    private String tableType;

    /**
     * 注释
     */
    private String remarks;

    /**
     * 字段
     */
    private List<ColumnMeta> columns;

    /**
     * 外键
     */
    private List<ForeignKeyMeta> foreignKeys;
}
