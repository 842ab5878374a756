/*
 * Scores how well a funnel chart fits: exactly one dimension on the X axis and one measure on the
 * Y axis, and between 3 and 7 rows whose measure values never rise. getMatchScore returns 0 when
 * the column check fails, and otherwise adds the priority 5, the column score, the data score and
 * the summed user weights capped at 30. None of the methods check columns for null, so callers
 * must pass a list.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;
import java.util.Map;

/**
 * 漏斗图策略
 * 优先级为5，适用于1个维度和1个度量的情况
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.FUNNEL_CHART,
        name = "漏斗图",
        description = "适用于 1 个维度 + 1 个度量的情况，数据需呈递减趋势"
)
public class FunnelStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.FUNNEL_CHART;
    }

    @Override
    public Integer getPriority() {
        return 5;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // A dimension counts only when it sits on the X axis; the measure stream below likewise
        // needs the Y axis.
        long dimensionCount = columns
                .stream()
                .filter(field -> field != null
                        && MdTypeEnum.DIMENSION.getType().equals(field.getMdType())
                        && field.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .count();
        long measureCount = columns
                .stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .filter(field -> ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .count();
        // One X-axis dimension and one Y-axis measure score 30; a second Y-axis measure makes the
        // count 2 and the score 0.
        if (dimensionCount == 1 && measureCount == 1) {
            return 30.0F;
        } else {
            return 0.0F;
        }
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // instanceof is false for null, so null data also scores 0 here.
        if (!(data instanceof List<?>)) {
            return 0.0F;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0.0F;
        }
        ChartField dimensionField = null;
        ChartField measureField = null;
        // Every column is visited and later matches overwrite earlier ones, so the last dimension
        // and last measure in list order are kept, whatever their axis.
        for (ChartField column : columns) {
            if (MdTypeEnum.DIMENSION.getType().equals(column.getMdType())) {
                dimensionField = column;
            } else if (MdTypeEnum.MEASURE.getType().equals(column.getMdType())) {
                measureField = column;
            }
        }
        if (dimensionField == null || measureField == null) {
            return 0.0F;
        }
        // 计算数据是否呈递减趋势
        final ChartField finalMeasureField = measureField;
        // Missing or non-numeric values become 0, so such a row reads as a drop to zero in the
        // trend check.
        List<Number> values = dataList
                .stream()
                .map(item -> {
                    Object value = item.get(finalMeasureField.getAlias());
                    return value instanceof Number ? (Number) value : 0;
                })
                .toList();
        boolean isDecreasing = true;
        // Neighbours are compared as doubles and equal values are allowed: 100, 60, 60, 20 stays
        // decreasing, while 100, 120 stops at the first rise.
        for (int i = 0; i < values.size() - 1; i++) {
            if (values.get(i).doubleValue() < values.get(i + 1).doubleValue()) {
                isDecreasing = false;
                break;
            }
        }
        // The count is of rows, not distinct categories: four falling rows score 30, eight falling
        // rows score 0.
        int count = dataList.size();
        // 类别数量在合适范围内（3-7个）且数据呈递减趋势
        if (count >= 3 && count <= 7 && isDecreasing) {
            return 30.0F;
        }
        return 0.0F;
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        float totalWeight = 0.0F;
        for (ChartField column : columns) {
            float weight = column.getWeight() != null ? column.getWeight() : 0.0F;
            totalWeight += weight;
        }
        // Weights are summed without scaling and capped, so weights 20 and 15 give 35, returned as
        // 30.
        return Math.min(totalWeight, 30.0F);
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        float baseScore = getPriority();
        float columnMatchScore = calcColumnMatchScore(columns);
        if (columnMatchScore == 0) {
            return 0.0F;
        }
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }

}
