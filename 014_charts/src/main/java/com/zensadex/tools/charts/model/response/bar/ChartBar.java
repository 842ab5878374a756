/*
 * Bar chart settings for JSON output, the same shape as ChartArea: AxisField's axis keys plus
 * type, generic data, mark lines and stacking.
 */
package com.zensadex.tools.charts.model.response.bar;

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
public class ChartBar<T> extends AxisField {

    private String type;

    @JsonInclude
    private T data;

    /**
     * 标注线
     */
    private List<MarkLine> markLine;


    /**
     * 堆叠
     */
    private Boolean stack = true;
}
