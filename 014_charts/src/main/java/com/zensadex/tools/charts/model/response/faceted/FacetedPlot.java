/*
 * Top-level faceted table payload: DimensionConfig lists for rows and columns, IndicatorConfig
 * measures, a flag for showing indicators by column, and the raw records. Callers fill it through
 * the default constructor and the annotated setters; Lombok supplies getters.
 */
package com.zensadex.tools.charts.model.response.faceted;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.ToString;

import java.util.List;

/**
 * 表格厅数据结构封装类
 *
 */
@ToString
@Getter
public class FacetedPlot<T> {
    /**
     * the config about rows
     */
    @JsonProperty("rows")
    private List<DimensionConfig> rows;
    /**
     * the config about columns
     */
    @JsonProperty("columns")
    private List<DimensionConfig> columns;
    /**
     * 指标配置
     */
    @JsonProperty("indicators")
    private List<IndicatorConfig> indicators;

    /**
     * 指标是否按列展示
     */
    @JsonProperty("indicatorsAsCol")
    private Boolean indicatorsAsCol;
    /**
     * 后台数据
     */
    @JsonInclude
    @JsonProperty("records")
    private Object records;

    /**
     * Each setter repeats the field's key so Jackson binds field and setter to one property.
     */
    @JsonProperty("rows")
    public void setRows(List<DimensionConfig> rows) {
        this.rows = rows;
    }

    @JsonProperty("columns")
    public void setColumns(List<DimensionConfig> columns) {
        this.columns = columns;
    }

    @JsonProperty("indicators")
    public void setIndicators(List<IndicatorConfig> indicators) {
        this.indicators = indicators;
    }

    @JsonProperty("indicatorsAsCol")
    public void setIndicatorsAsCol(Boolean indicatorsAsCol) {
        this.indicatorsAsCol = indicatorsAsCol;
    }

    @JsonProperty("records")
    public void setRecords(Object records) {
        this.records = records;
    }
}
