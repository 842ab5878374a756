/*
 * One measure column of a faceted table: its data key, width, cell type, header title, and how
 * cells are filled, with chartSpec carrying a nested chart configuration. FacetedPlot holds a list
 * of these; values come from the all-args constructor, whose parameter order follows the field
 * order, or from the setters.
 */
package com.zensadex.tools.charts.model.response.faceted;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;

/**
 * 表格厅中指标模块的封装
 *
 */
@AllArgsConstructor
public class IndicatorConfig {

    /**
     * 指标字段名称
     */
    @JsonProperty("indicatorKey")
    private String indicatorKey;

    /**
     * 宽度
     */
    @JsonProperty("width")
    private String width;

    /**
     * 填充类型
     */
    @JsonProperty("cellType")
    private String cellType;

    /**
     * 表头指标名称
     */
    @JsonProperty("title")
    private String title;

    /**
     * 指标的填充方式
     */
    @JsonProperty("chartModule")
    private String chartModule;

    /**
     * 指标的填充图表配置
     */
    @JsonProperty("chartSpec")
    private Object chartSpec;

    /**
     * Each setter shares its field's key so both bind to one JSON property.
     */
    @JsonProperty("indicatorKey")
    public void setIndicatorKey(String indicatorKey) {
        this.indicatorKey = indicatorKey;
    }

    @JsonProperty("width")
    public void setWidth(String width) {
        this.width = width;
    }

    @JsonProperty("cellType")
    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("chartModule")
    public void setChartModule(String chartModule) {
        this.chartModule = chartModule;
    }

    /**
     * Typed Object, so a spec such as a ChartBar or BoxPlotChartConfig instance, or a plain map,
     * can be embedded and serialized as nested JSON.
     */
    @JsonProperty("chartSpec")
    public void setChartSpec(Object chartSpec) {
        this.chartSpec = chartSpec;
    }

    public String getIndicatorKey() {
        return indicatorKey;
    }

    public String getWidth() {
        return width;
    }

    public String getCellType() {
        return cellType;
    }

    public String getTitle() {
        return title;
    }

    public String getChartModule() {
        return chartModule;
    }

    public Object getChartSpec() {
        return chartSpec;
    }
}
