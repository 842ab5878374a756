package com.zensadex.tools.charts.model.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 参考线配置（参考线、背景色和预测绘图）
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChartAnnotationConfig {

    /**
     * 数据库列名称
     */
    private String columnName;

    /**
     * 列别名，指向维度或度量字段
     */
    private String alias;

    /**
     * 维度参考线匹配的值，或常量参考线的值
     */
    private Object value;

    /**
     * 参考线类型（sum, avg, max, min, count, distinct-count, median, std, var, constant）
     */
    private String chartAnnotationType;
}
