/*
 * Shared base for axis charts such as ChartArea and ChartBar, carrying the x, y and series field
 * names and direction; Lombok generates getters, while setters are written by hand.
 */
package com.zensadex.tools.charts.model.response.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 通用字段
 */
@ToString
@Getter
public class AxisField implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("xField")
    private String xField;

    @JsonProperty("yField")
    private String yField;

    @JsonProperty("seriesField")
    private String seriesField;

    /**
     * 图表走势方向
     */
    @JsonProperty("direction")
    private String direction;


    /**
     * Each setter repeats the camel-case key, since Jackson would otherwise name setXField's
     * property "xfield".
     */
    @JsonProperty("xField")
    public void setXField(String xField) {
        this.xField = xField;
    }

    @JsonProperty("yField")
    public void setYField(String yField) {
        this.yField = yField;
    }

    @JsonProperty("seriesField")
    public void setSeriesField(String seriesField) {
        this.seriesField = seriesField;
    }

    @JsonProperty("direction")
    public void setDirection(String direction) {
        this.direction = direction;
    }
}
