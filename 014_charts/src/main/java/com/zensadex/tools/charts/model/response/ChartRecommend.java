/*
 * Lombok data class with only a no-argument constructor; maxScore is primitive, so it starts at
 * zero.
 */
package com.zensadex.tools.charts.model.response;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;

import java.util.List;

import lombok.Data;

@Data
public class ChartRecommend {

    private BasicChartTypeEnum chartType;

    private float maxScore;

    private List<MatchChart> machCharts;

    private List<MarkTypeItem> markTypes;

}
