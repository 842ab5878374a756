package com.zensadex.tools.calcite.dto.query;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 过滤条件
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FilterDTO {

    /**
     * 过滤字段（投影后的别名）
     */
    private String column;

    /**
     * normal / regex / single / range / multi，见 FilterTypeEnum
     */
    private String filterType;

    /**
     * normal 时的类型，见 FilterNormalTypeEnum
     */
    private String filterNormalType;

    /**
     * regex 时的类型，见 RegexTypeEnum
     */
    private String regexType;

    /**
     * 1-字符 2-时间 3-数字，见 FilterDataTypeEnum
     */
    private String dataType;

    private String regex;

    private List<Object> filterValues;

    /**
     * regex 时匹配的值
     */
    private String matchValue;
}
