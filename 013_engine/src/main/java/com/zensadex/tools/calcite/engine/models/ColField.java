package com.zensadex.tools.calcite.engine.models;

import lombok.Data;

/**
 * One field handed to the SQL engine, as a select column or as a filter.
 */
@Data
public class ColField {
    /**
     * 字段名（物理列名）
     */
    private String attribute;
    /**
     * 别名，作为 select 的 AS 名称
     */
    private String alias;
    /**
     * 字段类型："mea"、"dim"、"date"、"custom"，或数据类型 "number"、"string"、"date"
     */
    private String type;
    /**
     * 自定义字段的数据类型："number"、"string"、"date"
     */
    private String subType;
    /**
     * 字段分类，为空时引擎置为 Default
     */
    private String fieldType;
    /**
     * 字段 hash，翻译时字段引用替换为它
     */
    private String hash;
    /**
     * 公式
     */
    private String operation;
    /**
     * 聚合方式，作为函数名套在公式外
     */
    private String aggregation;
    /**
     * 不为空时参与 group by
     */
    private String groupBy;
    /**
     * 排序：desc 或 asc
     */
    private String orderBy;
    /**
     * 过滤公式
     */
    private String filter;
    /**
     * 日期切分，SplitTimeType 的名称
     */
    private String dateSplit;
    /**
     * 所属数据表
     */
    private String dataTable;
    /**
     * 是否可见
     */
    private Boolean isVisible;
}
