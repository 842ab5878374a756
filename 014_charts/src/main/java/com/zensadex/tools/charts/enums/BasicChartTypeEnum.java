/*
 * Lists the chart types, each with a numeric id, a rendering code string, a Chinese display name
 * and a usage description. getChartType resolves a numeric id back to its constant. Ids 1 through
 * 27 each belong to one constant. The negative ids mark faceted variants of the progress bar,
 * gauge and box plot types, and these variants share the "facetedPlot" code.
 */
package com.zensadex.tools.charts.enums;

/**
 * 基础图表 类型枚举
 */
public enum BasicChartTypeEnum {
    /**
     * The code column is not a unique key. Several constants have an empty code.
     * RANGE_COLUMN_CHART and RANGE_BAR_CHART both use "rangeColumn", BAR_CHART and
     * HORIZONTAL_BAR_CHART both use "bar", and FACETED_CHART and all three negative-id constants
     * use "facetedPlot". A code string alone therefore cannot identify one constant.
     */
    TABLE(1, "table", "表格", "使用表格形式展示数据，支持多个维度和度量"),
    EXPLORATION_CHART(2, "", "探索图", "根据当前用户选择的维度和度量，自动推断合适的图表类型进行渲染"),
    CROSS_TABULATION(3, "pivot_table", "交叉表", "交叉表（Cross Tabulation）是统计学和数据分析中用于探索两个或多个分类变量间关系的工具，通过表格形式展示变量组合的频数分布。支持多个维度和度量"),
    SYMBOL_MAP(4, "", "符号地图", "维度使用"),
    BASIC_MAP(5, "map", "普通地图", "需将数字类型的字段转为经度或纬度，维度可以是经度或纬度，度量可以没有或至少2个"),
    INDICATOR_CARD(6, "metric", "指标卡", "仅支持一个度量，不支持维度，使用场景为显示数字"),
    RADAR_CHART(7, "radar", "雷达图", "维度和度量支持数量关系为1:n或2个和1个"),
    FUNNEL_CHART(8, "funnel", "漏斗图", "当维度和度量比例为分别为1时，各个维度分类对应的度量数据应具备逻辑上的顺序关系。当仅有度量时，各个度量数据应具备逻辑上的顺序关系"),
    TREEMAP(9, "", "矩形树图", "支持1个维度和1个度量，或2个维度和1个度量"),
    PIE_CHART(10, "pie", "饼图", "支持维度为1~n，支持度量为1~2"),
    BAR_CHART(11, "bar", "条图", "维度支持0~n，度量支持1~n"),
    STACKED_BAR_CHART(12, "", "堆叠条图", "维度支持1~n，度量支持1~n"),
    RADIAL_VIEW(13, "", "圆视图", "维度支持1~n，度量支持1~n"),
    DISCRETE_LINE_CHART(14, "line", "离散折线图", "维度支持0~n，度量支持1~n"),
    DISCRETE_STACKED_AREA_CHART(15, "area", "离散面积堆积图", "维度支持0~n，度量支持1~n"),
    WORD_CLOUD_CHART(16, "wordCloud", "词云图", "维度支持1~n，度量支持1~n"),
    HISTOGRAM_CHART(17, "histogram", "直方图", "维度支持0~n，度量支持1~n"),
    SCATTER_CHART(18, "scatter", "散点图", "维度支持0~n，度量支持1~n"),
    ROSE_CHART(19, "rose", "玫瑰图", "维度支持0~n，度量支持1~n"),
    RANGE_COLUMN_CHART(20, "rangeColumn", "区间柱图", "维度支持0~n，度量支持1~n"),
    RANGE_BAR_CHART(21, "rangeColumn", "区间条图", "维度支持0~n，度量支持1~n"),
    HORIZONTAL_BAR_CHART(22, "bar", "水平条图", "维度支持0~n，度量支持1~n"),
    BUBBLE_CHART(23, "circlePacking", "气泡图", "维度支持0~n，度量支持1~n"),
    FACETED_CHART(24, "facetedPlot", "分面图", "分面图用于将数据分割成多个子集，并在多个图表中分别展示这些子集的分布或关系"),
    PROGRESS_BAR_CHART(25, "circularProgress", "进度条图", "用于展示任务或过程的完成进度，支持维度和度量的灵活配置"),
    /**
     * Each negative id is the positive id of the chart it converts, negated, so -25 pairs with 25.
     * getChartType has no case for negative ids, so it never returns these three constants.
     */
    PROGRESS_TO_FACETED_CHART(-25, "facetedPlot", "进度图转分面图", "用于展示任务或过程的完成进度，支持维度和度量的灵活配置"),
    DASHBOARD_CHART(26, "gauge", "仪表盘", "用于展示关键指标和数据概览，支持多个维度和度量的综合展示"),
    DASHBOARD_TO_FACETED_CHART(-26, "facetedPlot", "仪表盘转分面图", "用于展示任务或过程的完成进度，支持维度和度量的灵活配置"),
    BOX_PLOT_CHART(27, "boxPlot", "箱型图", "箱型图用于展示数据分布的集中趋势，支持维度和度量的灵活配置"),
    /**
     * The remark here is the same as BOX_PLOT_CHART's, so the remark alone cannot tell the two
     * apart.
     */
    BOX_PLOT_TO_FACETED_CHART(-27, "facetedPlot", "箱型图", "箱型图用于展示数据分布的集中趋势，支持维度和度量的灵活配置");


    /**
     * Null returns null, and ids 1 through 27 return their matching constant. Any other value
     * throws IllegalStateException with the id in the message, including 0, -25, -26 and -27. For
     * example, getChartType(22) yields HORIZONTAL_BAR_CHART, while getChartType(-26) throws.
     */
    public static BasicChartTypeEnum getChartType(Integer type) {
        if (type == null) {
            return null;
        }
        BasicChartTypeEnum chartType = null;
        // Switching on an Integer unboxes it, so without the null check above a null id would
        // throw NullPointerException here.
        switch (type) {
            case 1:
                chartType = TABLE;
                break;
            case 2:
                chartType = EXPLORATION_CHART;
                break;
            case 3:
                chartType = CROSS_TABULATION;
                break;
            case 4:
                chartType = SYMBOL_MAP;
                break;
            case 5:
                chartType = BASIC_MAP;
                break;
            case 6:
                chartType = INDICATOR_CARD;
                break;
            case 7:
                chartType = RADAR_CHART;
                break;
            case 8:
                chartType = FUNNEL_CHART;
                break;
            case 9:
                chartType = TREEMAP;
                break;
            case 10:
                chartType = PIE_CHART;
                break;
            case 11:
                chartType = BAR_CHART;
                break;
            case 12:
                chartType = STACKED_BAR_CHART;
                break;
            case 13:
                chartType = RADIAL_VIEW;
                break;
            case 14:
                chartType = DISCRETE_LINE_CHART;
                break;
            case 15:
                chartType = DISCRETE_STACKED_AREA_CHART;
                break;
            case 16:
                chartType = WORD_CLOUD_CHART;
                break;
            case 17:
                chartType = HISTOGRAM_CHART;
                break;
            case 18:
                chartType = SCATTER_CHART;
                break;
            case 19:
                chartType = ROSE_CHART;
                break;
            case 20:
                chartType = RANGE_COLUMN_CHART;
                break;
            case 21:
                chartType = RANGE_BAR_CHART;
                break;
            case 22:
                chartType = HORIZONTAL_BAR_CHART;
                break;
            case 23:
                chartType = BUBBLE_CHART;
                break;
            case 24:
                chartType = FACETED_CHART;
                break;
            case 25:
                chartType = PROGRESS_BAR_CHART;
                break;
            case 26:
                chartType = DASHBOARD_CHART;
                break;
            case 27:
                chartType = BOX_PLOT_CHART;
                break;
            default:
                throw new IllegalStateException("暂不支持的图表类型: " + type);
        }
        return chartType;
    }

    /**
     * type is the id that getChartType resolves, and code is the rendering type string, which may
     * be empty. remark is the Chinese display name, and functionalDesc describes the supported
     * dimension and measure counts.
     */
    final Integer type;
    final String code;
    final String remark;
    final String functionalDesc;

    public Integer getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getRemark() {
        return remark;
    }

    public String getFunctionalDesc() {
        return functionalDesc;
    }

    BasicChartTypeEnum(final Integer type, final String code, final String remark, final String functionalDesc) {
        this.type = type;
        this.code = code;
        this.remark = remark;
        this.functionalDesc = functionalDesc;
    }
}
