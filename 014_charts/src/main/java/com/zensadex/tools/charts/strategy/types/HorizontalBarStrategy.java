/*
 * Scores how well a horizontal bar chart fits. The column check wants exactly one measure on the X
 * axis and one dimension on the Y axis. The data check gives 10 points each for a category label
 * longer than 5 characters, more than 5 non-null labels, and more than one distinct measure value.
 * getMatchScore returns 0 when the column check fails, and otherwise adds the priority 5, both
 * scores and the user weights summed and capped at 30. Columns must be a non-null list.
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
import java.util.Objects;

/**
 * 水平条形图策略
 * 优先级为5，适用于 1 个维度 + 1 个度量的情况，且类别名称较长、分类项目较多的情况
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.HORIZONTAL_BAR_CHART,
        name = "水平条形图",
        description = "适用于 1 个维度 + 1 个度量的情况，类别名称较长，分类项目较多"
)
public class HorizontalBarStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.HORIZONTAL_BAR_CHART;
    }

    @Override
    public Integer getPriority() {
        return 5;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // An empty list scores 0 early; a null list is not handled here.
        if (columns.isEmpty()) {
            return 0.0F;
        }
        // This stream counts measure fields on the X axis and the next counts dimension fields on
        // the Y axis; both need exactly one.
        long dimensionCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType())
                        && field.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .count();
        long measureCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType())
                        && field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();
        if (dimensionCount == 1 && measureCount == 1) {
            return 30.0F;
        } else {
            return 0.0F;
        }
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        if (!(data instanceof List<?>)) {
            return 0.0F;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0.0F;
        }
        ChartField dimensionField = null;
        ChartField measureField = null;
        // 找到维度字段和度量字段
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
        // 提取维度值用于分析类别名称长度和分类项目数量
        final ChartField finalDimensionField = dimensionField;
        List<String> dimensionValues = dataList
                .stream()
                .map(row -> {
                    Object value = row.get(finalDimensionField.getAlias());
                    // Non-string values are turned into labels with toString, so numbers count
                    // too; null or missing values are dropped and so do not add to the category
                    // count.
                    return value instanceof String ? (String) value : (value != null ? value.toString() : null);
                })
                .filter(Objects::nonNull)
                .toList();
        final ChartField finalMeasureField = measureField;
        List<Number> values = dataList
                .stream()
                .map(row -> {
                    Object value = row.get(finalMeasureField.getAlias());
                    // Missing or non-numeric measures become 0 and take part in the distinct-value
                    // check.
                    return value instanceof Number ? (Number) value : 0;
                })
                .toList();
        // 1. 分析类别名称长度
        boolean hasLongCategoryNames = dimensionValues
                .stream()
                .anyMatch(value -> value.length() > 5);
        // 2. 分析分类项目数量
        boolean hasManyCategories = dimensionValues.size() > 5;
        // 3. 分析数据是否存在对比关系
        boolean hasDataContrast = values.stream().distinct().count() > 1;
        // 计算特征匹配度分数
        int score = 0;
        // Labels "North Region" and "South" with values 10 and 10 give long names (12 characters)
        // but only 2 categories and one distinct value, so the score is 10.
        if (hasLongCategoryNames) score += 10;
        if (hasManyCategories) score += 10;
        if (hasDataContrast) score += 10;
        return Math.min(score, 30);
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        float totalWeight = 0.0F;
        for (ChartField column : columns) {
            float weight = column.getWeight() != null ? column.getWeight() : 0.0F;
            totalWeight += weight;
        }
        // Weights 20 and 15 sum to 35 and are capped at 30.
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
