/*
 * Box-plot strategy. Its column check counts fields that are both X-axis dimensions or both Y-axis
 * measures, and it gives 30 for exactly one of each. The data, weight and total score methods all
 * return 0. getMatchScore does not call the column check, so this strategy's total is always 0.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;

@ChartStrategyAuthRegister(type = BasicChartTypeEnum.BOX_PLOT_CHART, name = "箱型图图", description = "适用于 1 个维度 + 1 个度量的情况，通常用于展示各部分占比")
public class BoxPlotStrategy extends BaseChartStrategy {

    public BoxPlotStrategy(){}

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BOX_PLOT_CHART;
    }

    @Override
    public Integer getPriority() {
        // Priority 0 is returned here, but getMatchScore never adds it.
        return 0;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // 检查是否只有 1 个X轴维度和 1 个Y轴度量
        long dimensionCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.DIMENSION.getType().equals(field.getMdType()) && field.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .count();
        long measureCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType()) && field.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .count();

        // The kind is tested before the role, so getOperateType is read only for dimension or
        // measure fields.
        if (dimensionCount == 1 && measureCount == 1) {
            return 30; // 完全匹配，给予满分 30 分
        }

        return 0; // 不匹配，给予 0 分
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        return 0;
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        return 0;
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        return 0;
    }
}
