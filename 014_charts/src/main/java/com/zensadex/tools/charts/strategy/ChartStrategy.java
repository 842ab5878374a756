/*
 * Contract for chart-type scorers. In the area, bar and bubble implementations, getMatchScore sums
 * getPriority with the column, data-feature and user-weight scores. getChartType names the chart
 * each scorer stands for.
 */
package com.zensadex.tools.charts.strategy;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;

import java.util.List;

public interface ChartStrategy {

    float getMatchScore(List<ChartField> columns, Object data);

    float calcDataFeatureMatchScore(List<ChartField> columns, Object data);

    float calcColumnMatchScore(List<ChartField> columns);

    float calcUserWeightScore(List<ChartField> columns);

    BasicChartTypeEnum getChartType();

    Integer getPriority();
}
