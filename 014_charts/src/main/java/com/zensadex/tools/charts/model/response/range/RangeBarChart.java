/*
 * Carries the configuration of a range bar chart for JSON output: type, the data in a DataItem,
 * the x and y field names, a series field and a direction string. Every field starts null and is
 * filled only through its setter.
 */
package com.zensadex.tools.charts.model.response.range;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;

import java.util.List;

public class RangeBarChart<T> {

    private String type;

    @JsonInclude
    private DataItem<T> data;

    /**
     * xField is a list of field names while yField is a single name, the reverse of
     * RangeColumnChart; Jackson would derive the key xfield from getXField, so the annotations
     * keep the camel-case key xField.
     */
    @JsonProperty("xField")
    private List<String> xField;

    @JsonProperty("yField")
    private String yField;

    @JsonProperty("seriesField")
    private String seriesField;

    private String direction;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(DataItem<T> data) {
        this.data = data;
    }

    @JsonProperty("xField")
    public void setXField(List<String> xField) {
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

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getType() {
        return this.type;
    }

    public DataItem<T> getData() {
        return this.data;
    }

    public List<String> getXField() {
        return this.xField;
    }

    public String getYField() {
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
        return "RangeBarChart(type=" + this.getType() + ", data=" + this.getData() + ", xField=" + this.getXField() + ", yField=" + this.getYField() + ", seriesField=" + this.getSeriesField() + ", direction=" + this.getDirection() + ")";
    }
}
