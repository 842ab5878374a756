/*
 * Tags a chart column's role as Y axis, X axis or series field.
 */
package com.zensadex.tools.charts.enums;

/**
 * 图表列类型枚举
 */
public enum ChartColumnTypeEnum {
    /**
     * Declaration order differs from code order, so Y_AXIS has ordinal 0 but code 1.
     */
    Y_AXIS(1, "Y轴"),
    X_AXIS(0, "X轴"),
    SERIES_TYPE(2, "分类字段")
    ;

    private final Integer code;
    private final String desc;

    public Integer getCode() { return code; }
    public String getDesc() { return desc; }

    ChartColumnTypeEnum(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
