package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;

/**
 * 外键元数据
 */
@Data
public class ForeignKeyMeta {

    /**
     * 外键名
     */
    private String fkName;

    /**
     * 被引用的表
     */
    private String pkTableName;

    /**
     * 被引用的字段
     */
    private String pkColumnName;

    /**
     * 外键所在的表
     */
    private String fkTableName;

    /**
     * 外键字段
     */
    private String fkColumnName;
}
