package com.zensadex.tools.charts.model.params;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd>
 * 字段设置
 * </dd>
 * <dt><b>Description:</b></dt>
 * <dd>
 * <pre>
 * 字段设置
 * </pre>
 * </dd>
 * </dl>
 *
 */
@Data
@AllArgsConstructor
public class ChartField {


    /**
     * 排列下标
     */
    private Integer index;

    /**
     * 数据库列名称
     */
    private String columnName;

    /**
     * 字段类型
     */
    private String fieldType;

    /**
     * 排序规则（asc desc）
     */
    private String orderByRule;

    /**
     * 分组规则（分组 totalGroup；原列 originalCount；去重列 distinctCount 等）
     */
    private String groupByRule;

    /**
     * 聚合规则（ sum, mean, avg）
     */
    private String aggregateRule;

    /**
     * 数据格式（商业 , 千分符 / 百分比）
     */
    private String dataStyleType;

    /**
     * 维度量度类型(0： 维度 1: 量度)
     */
    private String mdType;

    /**
     * 对应操作类型(比如公式，分类，转日期)
     */
    private Integer operateType;

    /**
     * 数据类型 (1.字符类型 2.数字类型 3.日期类型)
     */
    private Integer dataType;

    /**
     * 列别名, 分页的时候需要
     */
    private String alias;

    /**
     * 原始列别名
     */
    private String originalAlias;

    /**
     * 标记属性设置
     */
    private String markType;

    /**
     * 地理角色
     */
    private String geoRole;

    /**
     * 权重（推荐时候会使用）
     */
    private Integer weight;


}
