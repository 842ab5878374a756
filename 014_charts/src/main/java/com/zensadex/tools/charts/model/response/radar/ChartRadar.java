/*
 * Holds the settings of one radar chart as a mutable bean that Jackson turns into JSON. It carries
 * a chart type string, the data wrapped in a DataItem, the names of the fields that supply values,
 * categories and series, a stack flag and optional mark lines. Callers fill it through the
 * setters, and the serializer reads it back through the getters.
 */
package com.zensadex.tools.charts.model.response.radar;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.vline.MarkLine;

import java.util.List;

public class ChartRadar<T> {

    private String type;

    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("valueField")
    private String valueField;

    @JsonProperty("categoryField")
    private String categoryField;

    @JsonProperty("seriesField")
    private String seriesField;

    /**
     * Starts as false, so a radar chart is unstacked unless setStack is called; passing null
     * replaces the default with null.
     */
    private Boolean stack = false;

    /**
     * List of MarkLine entries; stays null until setMarkLine is called.
     */
    private List<MarkLine> markLine;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(DataItem<T> data) {
        this.data = data;
    }

    @JsonProperty("valueField")
    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    @JsonProperty("categoryField")
    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    @JsonProperty("seriesField")
    public void setSeriesField(String seriesField) {
        this.seriesField = seriesField;
    }

    public void setStack(Boolean stack) {
        this.stack = stack;
    }

    public void setMarkLine(List<MarkLine> markLine) {
        this.markLine = markLine;
    }

    public String getType() {
        return this.type;
    }

    public DataItem<T> getData() {
        return this.data;
    }

    public String getValueField() {
        return this.valueField;
    }

    public String getCategoryField() {
        return this.categoryField;
    }

    public String getSeriesField() {
        return this.seriesField;
    }

    public Boolean getStack() {
        return this.stack;
    }

    public List<MarkLine> getMarkLine() {
        return this.markLine;
    }

    @Override
    public String toString() {
        return "ChartRadar(type=" + this.getType() + ", data=" + this.getData() + ", valueField=" + this.getValueField() + ", categoryField=" + this.getCategoryField() + ", seriesField=" + this.getSeriesField() + ", stack=" + this.getStack() + ", markLine=" + this.getMarkLine() + ")";
    }
}
