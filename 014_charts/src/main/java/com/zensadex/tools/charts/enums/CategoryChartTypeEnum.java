/*
 * Splits charts into two categories, basic charts and faceted plots, each with a snake_case type
 * string and a Chinese label. No lookup by string is provided.
 */
package com.zensadex.tools.charts.enums;

/**
 * 图表类型 枚举
 */
public enum CategoryChartTypeEnum {
    BASIC_CHART("basic_chart", "基础图表"),
    FACETED_PLOT("faceted_plot", "分面图");

    final String type;
    final String remark;

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    CategoryChartTypeEnum(final String type, final String remark) {
        this.type = type;
        this.remark = remark;
    }
}
