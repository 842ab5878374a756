/*
 * Scores how suitable a pie chart is for a set of chart fields and data rows. getMatchScore
 * requires exactly one X-axis dimension and one Y-axis measure. It then adds the priority, a data
 * score and a capped weight sum. The data score uses the last dimension column and the last
 * measure column in the list and reads their values from each row by alias. It gives 10 points
 * each for two to eight distinct categories, a positive total and a max-to-min ratio of at most
 * 10.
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
 * 饼图图表策略类
 */
@ChartStrategyAuthRegister(type = BasicChartTypeEnum.PIE_CHART, name = "饼图", description = "适用于 1 个维度 + 1 个度量的情况，通常用于展示各部分占比")
public class PieStrategy extends BaseChartStrategy {

    /**
     * 获取图表类型
     *
     * @return 图表类型
     */
    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.PIE_CHART;
    }

    /**
     * 获取策略优先级
     *
     * @return 优先级
     */
    @Override
    public Integer getPriority() {
        // getMatchScore adds this as the base only for a layout that passes the column check.
        return 4;
    }

    /**
     * 计算字段匹配度分（0 - 30 分）
     * 仅支持 1 个维度 +1 个度量
     *
     * @param columns 图表字段配置
     * @return 字段匹配度分
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // 计算维度字段数量
        long dimensionCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.DIMENSION.getType().equals(field.getMdType())
                        && field.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .count();

        // 计算度量字段数量
        long measureCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())
                        && field.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .count();

        // 仅支持 1 个维度 +1 个度量
        if (dimensionCount == 1 && measureCount == 1) {
            // Reached only when exactly one field is a dimension on X and exactly one is a measure
            // on Y. Extra fields on other axes, such as a series field, do not block it.
            return 30f;
        }
        return 0f;
    }

    /**
     * 计算数据特征匹配度分（0 - 30 分）
     * 检查分类数量（2-8 个）、总量是否有意义、分布均匀性
     *
     * @param columns 图表字段配置
     * @param data    原始数据
     * @return 数据特征匹配度分
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // Null or non-list data scores 0. List elements are assumed to be maps keyed by field
        // alias.
        if (!(data instanceof List<?> rawList)) {
            return 0f;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) rawList;
        if (dataList.isEmpty()) {
            return 0f;
        }

        // 获取维度字段和度量字段
        ChartField dimensionField = null;
        ChartField measureField = null;
        // Fields are chosen by kind only, ignoring axis, and later columns overwrite earlier ones,
        // so with two dimensions the last is used. The continue only keeps a dimension from also
        // being tested as a measure.
        for (ChartField column : columns) {
            if (MdTypeEnum.DIMENSION.getType().equals(column.getMdType())) {
                dimensionField = column;
                continue;
            }
            if (MdTypeEnum.MEASURE.getType().equals(column.getMdType())) {
                measureField = column;
            }
        }

        // Both kinds must be present before any data points are given.
        if (dimensionField == null || measureField == null) {
            return 0f;
        }

        // 检查分类数量
        final ChartField finalDimensionField = dimensionField;
        List<String> dimensionValues = dataList.stream()
                .map(row -> {
                    // Values are compared as strings, so the number 1 and the string "1" are one
                    // category. Nulls are dropped before counting.
                    Object value = row.get(finalDimensionField.getAlias());
                    if (value instanceof String) {
                        return (String) value;
                    }

                    if (value != null) {
                        return value.toString();
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .distinct()
                .toList();
        // 分类数量在 2-8 个为最佳
        boolean hasValidCategoryCount = dimensionValues.size() >= 2 && dimensionValues.size() <= 8;

        // 检查总量是否有意义
        final ChartField finalMeasureField = measureField;
        List<Number> measureValues = dataList.stream()
                .map(row -> {
                    // Unlike the dimension, rows are never dropped here. A null, a non-numeric
                    // string or any other type becomes 0, and that 0 counts toward the minimum
                    // below.
                    Object value = row.get(finalMeasureField.getAlias());
                    if (value instanceof Number) {
                        return (Number) value;
                    }
                    if (value instanceof String) {
                        try {
                            return Double.parseDouble((String) value);
                        } catch (NumberFormatException e) {
                            return 0;
                        }
                    }
                    return 0;
                })
                .toList();

        // 计算总量
        double totalMeasure = measureValues.stream()
                .mapToDouble(Number::doubleValue)
                .sum();
        // 总量大于 0 为有意义
        boolean hasMeaningfulTotal = totalMeasure > 0;

        // 检查分布均匀性（最大值与最小值比例）
        double maxMeasure = measureValues.stream()
                .mapToDouble(Number::doubleValue)
                .max()
                .orElse(0);
        // Because missing values became 0, a single row without a usable measure makes the minimum
        // 0 and removes the uniformity points.
        double minMeasure = measureValues.stream()
                .mapToDouble(Number::doubleValue)
                .min()
                .orElse(0);
        // 最大值与最小值比例小于 10 为分布较为均匀
        boolean hasUniformDistribution = maxMeasure > 0 && minMeasure > 0 && (maxMeasure / minMeasure) <= 10;

        // Example: categories A, B and C with values 10, 20 and 50 give 3 categories (+10), a
        // total of 80 (+10) and a ratio of 50/10 = 5 (+10), so 30. Adding a row D with a null
        // value keeps the first two but sets the minimum to 0, scoring 20.
        int score = 0;
        if (hasValidCategoryCount) {
            score += 10;
        }
        if (hasMeaningfulTotal) {
            score += 10;
        }
        if (hasUniformDistribution) {
            score += 10;
        }

        // The three parts add up to at most 30, so the cap never changes the result.
        return Math.min(score, 30);
    }

    /**
     * 计算图表维度均无用户反馈分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @return 用户反馈分
     */
    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        // Raw weights are summed with no averaging and capped at 30. For example, weights 12 and 9
        // give 21, while 25 and 10 give 30.
        float totalWeight = 0;
        for (ChartField column : columns) {
            float weight = column.getWeight() != null ? column.getWeight() : 0;
            totalWeight += weight;
        }
        return Math.min(totalWeight, 30);
    }

    /**
     * 获取饼图匹配度分数
     *
     * @param columns 图表字段配置
     * @param data    数据源
     * @return 匹配度分数
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // 优先级基础分
        float baseScore = this.getPriority();

        // 计算字段匹配度分 (0-30 分)
        float columnMatchScore = calcColumnMatchScore(columns);
        // 饼图必须满足基本条件
        if (columnMatchScore == 0f) {
            // A failed layout check skips the priority as well. The highest total is 4 + 30 + 30 +
            // 30 = 94.
            return 0f;
        }

        // 计算数据特征匹配度分 (0-30 分)
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);

        // 计算用户反馈分 (0-30 分)
        float userWeightScore = calcUserWeightScore(columns);

        // 总分 = 优先级基础分 + 字段匹配度分 + 数据特征匹配度分 + 用户反馈分 (0-100 分)
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }
}
