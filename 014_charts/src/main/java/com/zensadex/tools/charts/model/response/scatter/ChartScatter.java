/*
 * Configures a scatter chart for JSON output on top of AxisField: type, data in a DataItem, a
 * series field, stack flag, mark lines, a size field and a direction. It overrides AxisField's
 * series-field and direction accessors to read and write its own private fields, so callers using
 * either type see the values stored here.
 */
package com.zensadex.tools.charts.model.response.scatter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.AxisField;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.vline.MarkLine;

import java.util.List;

public class ChartScatter<T> extends AxisField {
    private String type;

    @JsonInclude
    private DataItem<T> data;

    @JsonProperty("seriesField")
    private String seriesField;

    /**
     * Starts as false; only setStack changes it.
     */
    private Boolean stack = false;

    private List<MarkLine> markLine;

    /**
     * No annotation is needed: Jackson takes the key sizeField from the getter name.
     */
    private String sizeField;

    private String direction;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(DataItem<T> data) {
        this.data = data;
    }

    /**
     * Overrides the AxisField setter to store the value in this class's own field, which
     * getSeriesField and toString read.
     */
    @Override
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

    public void setSizeField(String sizeField) {
        this.sizeField = sizeField;
    }

    @Override
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getType() {
        return this.type;
    }

    public DataItem<T> getData() {
        return this.data;
    }

    @Override
    public String getSeriesField() {
        return this.seriesField;
    }

    public Boolean getStack() {
        return this.stack;
    }

    public List<MarkLine> getMarkLine() {
        return this.markLine;
    }

    public String getSizeField() {
        return this.sizeField;
    }

    @Override
    public String getDirection() {
        return this.direction;
    }

    @Override
    public String toString() {
        return "ChartScatter(type=" + this.getType() + ", data=" + this.getData() + ", seriesField=" + this.getSeriesField() + ", stack=" + this.getStack() + ", markLine=" + this.getMarkLine() + ", sizeField=" + this.getSizeField() + ", direction=" + this.getDirection() + ")";
    }
}
