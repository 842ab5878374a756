package com.zensadex.jdbc.plugin.common.model.meta;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 索引元数据
 */
@Data
@Accessors(chain = true)
public class IndexInfoMeta {

    /**
     * 索引名
     */
    private String indexName;

    /**
     * 索引字段
     */
    private String columnName;

    /**
     * 是否非唯一
     */
    private boolean nonUnique;

    /**
     * 索引类型（DatabaseMetaData.tableIndex*）
     */
    private short indexType;

    /**
     * 字段在索引中的位置
     */
    private short ordinalPosition;

    /**
     * 排序：A 升序，D 降序
     */
    private String ordering;
}
