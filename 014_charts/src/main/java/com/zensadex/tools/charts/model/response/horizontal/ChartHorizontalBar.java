/*
 * Carries a horizontal bar chart response: the inherited axis fields, a chart type, a payload of
 * type T and optional mark lines.
 */
package com.zensadex.tools.charts.model.response.horizontal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zensadex.tools.charts.model.response.common.AxisField;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class ChartHorizontalBar<T> extends AxisField {
    private String type;

    /**
     * The value is kept in the JSON even when null, because the default JsonInclude setting is to
     * always include.
     */
    @JsonInclude
    private T data;

    private List<MarkLine> markLine;
}
