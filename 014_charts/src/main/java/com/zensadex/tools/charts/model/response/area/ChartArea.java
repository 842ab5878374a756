/*
 * Area chart settings for JSON output, extending AxisField's axis keys with type, generic data,
 * stacking and mark lines.
 */
package com.zensadex.tools.charts.model.response.area;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zensadex.tools.charts.model.response.common.AxisField;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@SuppressWarnings("all")
@Getter
@Setter
@ToString
public class ChartArea<T> extends AxisField {

    private String type;

    @JsonInclude
    private T data;

    /**
     * Defaults to true, so instances stack unless set false.
     */
    private Boolean stack=true;

    /**
     * 标注线
     */
    private List<MarkLine> markLine;

}
