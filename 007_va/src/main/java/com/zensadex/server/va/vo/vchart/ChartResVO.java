/*
 * A generic chart query result: the chart type rendered, the chart config and data of type T, and
 * the mark types per measure field. The all-args constructor takes these in field order.
 */
package com.zensadex.server.va.vo.vchart;

import com.zensadex.tools.charts.model.response.MarkTypeItem;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 图表数据查询结果
 *
 * @param <T> 图表配置的类型，由图表适配器决定
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "图表数据查询结果")
public class ChartResVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "实际渲染的图表类型编码", example = "bar")
    private String chartType;

    @Schema(description = "图表配置及数据")
    private T data;

    /**
     * For each measure field, the mark types that can be used.
     */
    @Schema(description = "各度量字段可用的标记类型")
    private List<MarkTypeItem> markTypes;
}
