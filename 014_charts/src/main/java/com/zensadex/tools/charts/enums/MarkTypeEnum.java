/*
 * Lists the mark kinds a chart can use, each with a code, a description, the basic chart types it
 * may render as, and a comma-separated string of the attributes it accepts. getMarkType turns a
 * code into a constant and falls back to AUTO for null or unknown codes. AUTO's list covers every
 * chart type named by the other marks, plus radar, funnel and rose charts, so the fallback gives
 * the widest candidate list.
 */
package com.zensadex.tools.charts.enums;

import java.util.List;

public enum MarkTypeEnum {

    //无法识别的类型返回自动模式
    AUTO("auto", "由系统自动推断图表类型",
            List.of(
                    BasicChartTypeEnum.BASIC_MAP,
                    BasicChartTypeEnum.INDICATOR_CARD,
                    BasicChartTypeEnum.RADAR_CHART,
                    BasicChartTypeEnum.FUNNEL_CHART,
                    BasicChartTypeEnum.PIE_CHART,
                    BasicChartTypeEnum.BAR_CHART,
                    BasicChartTypeEnum.DISCRETE_LINE_CHART,
                    BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART,
                    BasicChartTypeEnum.WORD_CLOUD_CHART,
                    BasicChartTypeEnum.HISTOGRAM_CHART,
                    BasicChartTypeEnum.SCATTER_CHART,
                    BasicChartTypeEnum.ROSE_CHART,
                    BasicChartTypeEnum.RANGE_COLUMN_CHART,
                    BasicChartTypeEnum.RANGE_BAR_CHART,
                    BasicChartTypeEnum.HORIZONTAL_BAR_CHART,
                    BasicChartTypeEnum.BUBBLE_CHART

            ), "color,size,shape,text"),

    CIRCLE("circle", "圆状标记", List.of(
            BasicChartTypeEnum.SCATTER_CHART,
            BasicChartTypeEnum.BUBBLE_CHART

    ), "color,size,shape,text"),

    SHAPE("shape", "形状标记", List.of(
            BasicChartTypeEnum.SCATTER_CHART
    ), "color,size,shape,text"),

    LINE("line", "线状标记", List.of(
            BasicChartTypeEnum.DISCRETE_LINE_CHART
    ), "color,size,shape,text"),

    BAR("bar", "条状标记", List.of(
            BasicChartTypeEnum.BAR_CHART,
            BasicChartTypeEnum.HORIZONTAL_BAR_CHART,
            BasicChartTypeEnum.HISTOGRAM_CHART,
            BasicChartTypeEnum.RANGE_COLUMN_CHART,
            BasicChartTypeEnum.RANGE_BAR_CHART

    ), "color,size,shape,text"),

    /**
     * AREA is the only mark whose attributes leave out size.
     */
    AREA("area", "面积标记", List.of(
            BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART
    ), "color,shape,text"),

    /**
     * PIE is the only mark whose attributes include radius.
     */
    PIE("pie", "饼图标记", List.of(
            BasicChartTypeEnum.PIE_CHART
    ), "color,size,shape,text,radius"),

    MAP("map", "地图标记", List.of(
            BasicChartTypeEnum.BASIC_MAP
    ), "color,size,shape,text"),

    /**
     * TEXT's attributes leave out shape.
     */
    TEXT("text", "文本标记", List.of(
            BasicChartTypeEnum.INDICATOR_CARD,
            BasicChartTypeEnum.WORD_CLOUD_CHART
    ), "color,size,text"),


    ;

    private final String code;
    private final String description;
    /**
     * List.of yields an unmodifiable list, so callers of getChartTypes cannot alter a constant's
     * chart types.
     */
    private final List<BasicChartTypeEnum> chartTypes;
    private final String attributes;

    /**
     * Matching is exact and case-sensitive. A null code returns AUTO at once, the same result that
     * unmatched codes reach after the loop; for example "Bar" matches nothing and also yields
     * AUTO.
     */
    public static MarkTypeEnum getMarkType(String code) {
        if (code == null) {
            return AUTO;
        }

        for (MarkTypeEnum markType : MarkTypeEnum.values()) {
            if (markType.getCode().equals(code)) {
                return markType;
            }
        }
        return AUTO;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<BasicChartTypeEnum> getChartTypes() {
        return chartTypes;
    }

    public String getAttributes() {
        return attributes;
    }

    MarkTypeEnum(final String code, final String description, final List<BasicChartTypeEnum> chartTypes, final String attributes) {
        this.code = code;
        this.description = description;
        this.chartTypes = chartTypes;
        this.attributes = attributes;
    }


}
