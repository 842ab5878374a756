package com.zensadex.tools.charts.model.params;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd>
 * 查询筛选
 * </dd>
 * <dt><b>Description:</b></dt>
 * <dd>
 * <pre>
 * 查询筛选
 * </pre>
 * </dd>
 * </dl>
 *
 */
@Data
@AllArgsConstructor
public class FilterSetting {

    /**
     * 列名
     */
    private String columnName;

    /**
     * 类型
     */
    private String columnType;

    /**
     * 别名
     */
    private String alias;

    /**
     * 类型
     */
    private String filterType;

    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 正则类型
     */
    private String regexType;

    /**
     * 正则
     */
    private String regex;

    /**
     * text 筛选
     * multi  选择
     */
    private String filterNormalType;

    /**
     * 筛选值
     */
    private List<Object> filterValues;

    /**
     * mach 类型
     */
    private String matchValue;


}
