/*
 * Carries the configuration of a range column chart for JSON output: type, the data in a DataItem,
 * one x field name, a list of y field names, a series field and a direction string. Every field
 * starts null and is filled through its setter.
 */
package com.zensadex.tools.charts.model.response.range;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;

import java.util.List;

public class RangeColumnChart<T> {

    private String type;

    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("xField")
    private String xField;

    /**
     * Holds several field names, unlike xField; Jackson's default naming from getYField would give
     * yfield, so the annotation on field and setter keeps the key yField.
     */
    @JsonProperty("yField")
    private List<String> yField;

    @JsonProperty("seriesField")
    private String seriesField;

    @JsonProperty("direction")
    private String direction;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(DataItem<T> data) {
        this.data = data;
    }

    @JsonProperty("xField")
    public void setXField(String xField) {
        this.xField = xField;
    }

    @JsonProperty("yField")
    public void setYField(List<String> yField) {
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

    public String getType() {
        return this.type;
    }

    public DataItem<T> getData() {
        return this.data;
    }

    public String getXField() {
        return this.xField;
    }

    public List<String> getYField() {
        return this.yField;
    }

    public String getSeriesField() {
        return this.seriesField;
    }

    public String getDirection() {
        return this.direction;
    }

    @Override
    public String toString() {
        return "RangeColumnChart(type=" + this.getType() + ", data=" + this.getData() + ", xField=" + this.getXField() + ", yField=" + this.getYField() + ", seriesField=" + this.getSeriesField() + ", direction=" + this.getDirection() + ")";
    }
}
