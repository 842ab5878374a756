/*
 * Configures a histogram chart response on top of the axis fields inherited from AxisField. It
 * adds a chart type, a payload of any type T, a second x field, a series field and an optional
 * list of mark lines.
 */
package com.zensadex.tools.charts.model.response.histogram;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.AxisField;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class ChartHistogram<T> extends AxisField {
    private String type;

    @JsonInclude
    private T data;

    @JsonProperty("x2Field")
    private String x2Field;

    @JsonProperty("seriesField")
    private String seriesField;

    private List<MarkLine> markLine;


    @JsonProperty("x2Field")
    public void setX2Field(String x2Field) {
        this.x2Field = x2Field;
    }

    /**
     * This overrides the AxisField setter, so a call made through an AxisField reference stores
     * the value in this class's own seriesField.
     */
    @Override
    @JsonProperty("seriesField")
    public void setSeriesField(String seriesField) {
        this.seriesField = seriesField;
    }

}
