/*
 * Scores how well a histogram fits. The column check passes with exactly one numeric measure or
 * exactly one series-typed field, either being enough. The data check takes the first measure
 * whose data type equals NUMBER's code and needs a Number under its alias in every row.
 * getMatchScore stops with 0 when the column check fails, and otherwise adds the priority 5, the
 * column and data scores, and the user weights summed and capped at 30.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DataTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 直方图策略
 * 优先级为5，适用于 1 个连续型数值字段的情况，用于数值分布分析
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.HISTOGRAM_CHART,
        name = "直方图",
        description = "适用于 1 个连续型数值字段的情况，用于数值分布分析"
)
public class HistogramStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.HISTOGRAM_CHART;
    }

    @Override
    public Integer getPriority() {
        return 5;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // 统计数值型度量字段
        long numericFieldCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())
                        && DataTypeEnum.NUMBER.getType().equals(String.valueOf(field.getDataType())))
                .count();
        // 统计分组字段
        long groupFieldCount = columns.stream()
                .filter(filter -> filter != null && filter.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
                .count();
        // 直方图适用于：1个数值型度量字段或1个分组字段
        if (numericFieldCount == 1 || groupFieldCount == 1) {
            return 30.0F;
        } else {
            return 0.0F;
        }
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // Null data, or data that is not a List, scores 0.
        if (!(data instanceof List<?>)) {
            return 0.0F;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0.0F;
        }
        // 查找第一个数值型度量字段
        ChartField numericField = columns.stream()
                .filter(field -> "measure".equals(field.getMdType()) && 
                        field.getDataType() != null && DataTypeEnum.NUMBER.getCode().equals(field.getDataType()))
                .findFirst()
                .orElse(null);
        
        if (numericField == null) {
            return 0.0F;
        }
        
        // Values are read by field alias. Missing or non-numeric values become null.
        List<Number> values = dataList
                .stream()
                .map(item -> {
                    Object value = item.get(numericField.getAlias());
                    // Mapping to null rather than 0 lets the allMatch below tell missing values
                    // apart from real zeros.
                    return value instanceof Number ? (Number) value : null;
                })
                .toList();
        if (values.isEmpty()) {
            return 0.0F;
        }
        // 检查数据是否均为非空数值
        boolean isContinuousNumeric = values.stream().allMatch(Objects::nonNull);
        // Missing or non-numeric values were mapped to null, so only data whose values are all
        // numbers scores 30.
        if (isContinuousNumeric) {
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
        // Raw weights are summed and capped: 25 and 10 give 35, returned as 30.
        return Math.min(totalWeight, 30.0F);
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // 基于优先级基数（5分）
        float baseScore = getPriority();
        // 字段匹配度分数
        float columnMatchScore = calcColumnMatchScore(columns);
        // An exact 0 means neither column condition held, so the data and weight checks are
        // skipped.
        if (columnMatchScore == 0.0F) {
            return 0.0F;
        }
        // 数据特征匹配度分数：数据为连续取值
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        // 用户权重分数
        float userWeightScore = calcUserWeightScore(columns);
        // 总分 = 基数 + 字段匹配度 + 数据特征匹配度 + 用户权重
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }

}
