/*
 * Configures a line chart for JSON output on top of AxisField, holding a type, the data, optional
 * mark lines, a direction and a stack flag. It can be built empty and filled through setters, or
 * built in one step with the five-argument constructor.
 */
package com.zensadex.tools.charts.model.response.vline;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zensadex.tools.charts.model.response.common.AxisField;

import java.util.List;

public class ChartLine<T> extends AxisField {

    private String type;

    @JsonInclude
    private T data;

    private List<MarkLine> markLine;

    private String direction;

    private Boolean stack = false;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMarkLine(List<MarkLine> markLine) {
        this.markLine = markLine;
    }

    @Override
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setStack(Boolean stack) {
        this.stack = stack;
    }

    public String getType() {
        return this.type;
    }

    public T getData() {
        return this.data;
    }

    public List<MarkLine> getMarkLine() {
        return this.markLine;
    }

    @Override
    public String getDirection() {
        return this.direction;
    }

    public Boolean getStack() {
        return this.stack;
    }

    /**
     * Sets all five fields as given, so a null stack here overrides the false default.
     */
    public ChartLine(String type, T data, List<MarkLine> markLine, String direction, Boolean stack) {
        this.type = type;
        this.data = data;
        this.markLine = markLine;
        this.direction = direction;
        this.stack = stack;
    }

    public ChartLine() {
    }

    @Override
    public String toString() {
        return "ChartLine(type=" + this.getType() + ", data=" + this.getData() + ", markLine=" + this.getMarkLine() + ", direction=" + this.getDirection() + ", stack=" + this.getStack() + ")";
    }
}
