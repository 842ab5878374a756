/*
 * Judges a gauge chart by its columns: calcColumnMatchScore returns 30 only for exactly one Y-axis
 * measure together with exactly one series-typed dimension. The data, weight and total methods
 * return 0 for any input, and getMatchScore does not call the column check, so the total for this
 * type is 0 whatever the fields.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;

/**
 * 仪表盘图策略
 * 优先级为0，适用于1个维度和1个度量的情况
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.DASHBOARD_CHART,
        name = "仪表盘图",
        description = "适用于 1 个维度 + 1 个度量的情况，通常用于展示各部分占比"
)
public class GaugeStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.DASHBOARD_CHART;
    }

    @Override
    public Integer getPriority() {
        return 0;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // A field counts only when non-null, a measure and on the Y axis; its operate type must be
        // non-null since equals is called on it.
        long aggregatedCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())
                        && field.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .count();
        // 统计维度类型的分组字段
        long groupCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.SERIES_TYPE.getCode().equals(field.getOperateType()))
                .filter(field -> field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();
        // 符合仪表盘特征：一个聚合值，一个分组字段
        if (aggregatedCount == 1 && groupCount == 1) {
            // One Y-axis measure plus one series dimension scores 30; adding a second Y-axis
            // measure makes it 0.
            return 30.0F;
        } else {
            return 0.0F;
        }
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        return 0.0F;
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        return 0.0F;
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // Returns 0 without calling any sub-score, so the priority and column check do not affect
        // the result.
        return 0.0F;
    }

}
