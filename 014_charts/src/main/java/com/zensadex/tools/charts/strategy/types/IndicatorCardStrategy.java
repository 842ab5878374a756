/*
 * Scores how well a single-number indicator card fits. The column check wants exactly one measure
 * whose data type equals NUMBER's code and no dimension fields at all. The data check needs
 * exactly one non-null value for that measure across all rows, and it must be a Number.
 * getMatchScore returns 0 when the column check fails, and otherwise adds the priority 8, the
 * column and data scores, and a weight score that maps the average weight from 0–100 onto 0–30.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.DataTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 指标卡策略
 * 优先级为8，适用于单个数值型度量字段的情况
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.INDICATOR_CARD,
        name = "指标卡",
        description = "适用于单个数值型度量字段的情况，通常用于展示关键指标"
)
public class IndicatorCardStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.INDICATOR_CARD;
    }

    @Override
    public Integer getPriority() {
        return 8;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        if (columns == null || columns.isEmpty()) {
            return 0.0F;
        }
        // 检查是否只有一个数值型度量字段
        long measureCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())
                        && DataTypeEnum.NUMBER.getCode().equals(field.getDataType()))
                .count();
        // 检查没有维度字段
        long dimensionCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .count();
        // 指标卡适用于：只有一个数值型度量字段且没有维度字段的情况
        if (measureCount == 1 && dimensionCount == 0) {
            return 30.0F;
        }
        return 0.0F;
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        if (columns == null || columns.isEmpty() || data == null) {
            return 0.0F;
        }
        // The first numeric measure in list order is the one whose values are read, the same kind
        // of field the column check counted.
        ChartField measureField = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())
                        && DataTypeEnum.NUMBER.getCode().equals(field.getDataType()))
                .findFirst()
                .orElse(null);
        if (measureField == null) {
            return 0.0F;
        }
        // 提取度量字段的数据
        List<Object> measureValues = ((List<Map<String, Object>>) data).stream()
                .map(item -> item.get(measureField.getAlias()))
                .filter(Objects::nonNull)
                .toList();
        // 数据特征：只有一个数据点
        if (measureValues.size() == 1) {
            // 检查是否为数值类型
            Object firstValue = measureValues.getFirst();
            // A lone value that is not a Number, such as the string "42", scores 0.
            if (firstValue instanceof Number) {
                return 30.0F;
            }
        }
        return 0.0F;
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        if (columns == null || columns.isEmpty()) {
            return 0.0F;
        }
        // 计算所有字段的平均权重
        float totalWeight = columns.stream()
                .filter(Objects::nonNull)
                .mapToInt(field -> field.getWeight() != null ? field.getWeight() : 0)
                .sum();
        // 假设权重范围为0-100，将权重转换为30分
        return (totalWeight / columns.size()) * 30.0F / 100.0F;
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // A null or empty column list makes calcColumnMatchScore return 0, so the early exit below
        // also covers that case.
        float baseScore = getPriority();
        float columnMatchScore = calcColumnMatchScore(columns);
        if (columnMatchScore == 0.0F) {
            return 0.0F;
        }
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }

}
