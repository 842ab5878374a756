/*
 * Box plot settings for JSON: type, data, the row field names for x, the five summary values,
 * series and outliers, plus direction and an optional outlier style.
 */
package com.zensadex.tools.charts.model.response.boxPlot;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BoxPlotChartConfig<T> {

    private String type;

    @JsonInclude
    private DataItem<T> data;

    /**
     * Typed Object, so any JSON value can be written here, unlike the String field names below.
     */
    @JsonProperty("xField")
    private Object xField;

    @JsonProperty("minField")
    private String minField;

    @JsonProperty("q1Field")
    private String q1Field;

    @JsonProperty("medianField")
    private String medianField;

    @JsonProperty("q3Field")
    private String q3Field;

    @JsonProperty("maxField")
    private String maxField;

    @JsonProperty("seriesField")
    private String seriesField;

    @JsonProperty("outliersField")
    private String outliersField;

    @JsonProperty("direction")
    private String direction;

    @JsonProperty("outliersStyle")
    private OutliersStyle outliersStyle;

    /**
     * 异常点样式配置
     */
    @Data
    public static class OutliersStyle {

        @JsonProperty("fill")
        private String fill;

        @JsonProperty("size")
        private Integer size;
    }

}
