/*
 * Describes a rose chart for JSON output: type, data in a DataItem, category, value and series
 * field names, and a stack flag. Values are set one by one through setters and read by the
 * serializer through getters.
 */
package com.zensadex.tools.charts.model.response.rose;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;

public class RoseChart<T> {

    private String type;

    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("categoryField")
    private String categoryField;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("seriesField")
    private String seriesField;

    /**
     * Defaults to true, unlike the false default in ChartRadar, ChartScatter and ChartLine, so a
     * rose chart stacks its series unless setStack(false) is called; setStack(null) leaves it
     * null.
     */
    private Boolean stack = true;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(DataItem<T> data) {
        this.data = data;
    }

    @JsonProperty("categoryField")
    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    @JsonProperty("valueField")
    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    @JsonProperty("seriesField")
    public void setSeriesField(String seriesField) {
        this.seriesField = seriesField;
    }

    public void setStack(Boolean stack) {
        this.stack = stack;
    }

    public String getType() {
        return this.type;
    }

    public DataItem<T> getData() {
        return this.data;
    }

    public String getCategoryField() {
        return this.categoryField;
    }

    public String getValueField() {
        return this.valueField;
    }

    public String getSeriesField() {
        return this.seriesField;
    }

    public Boolean getStack() {
        return this.stack;
    }

    /**
     * Builds a debug string from the getters, so data appears as whatever the DataItem's own
     * toString returns.
     */
    @Override
    public String toString() {
        return "RoseChart(type=" + this.getType() + ", data=" + this.getData() + ", categoryField=" + this.getCategoryField() + ", valueField=" + this.getValueField() + ", seriesField=" + this.getSeriesField() + ", stack=" + this.getStack() + ")";
    }
}
