/*
 * Scores how well one category dimension and one measure suit a rose chart, as one of the
 * strategies that extend BaseChartStrategy. calcColumnMatchScore gives 30 only when exactly one
 * DIMENSION sits on the X axis and exactly one MEASURE on the Y axis. Otherwise getMatchScore
 * returns 0. When it matches, getMatchScore adds priority 4, that 30, a data-feature score and a
 * capped weight sum. The data-feature score reads rows as maps keyed by field alias. It rewards 5
 * to 12 distinct categories, and positive measures whose largest is at most ten times the
 * smallest.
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
 * 玫瑰图表策略
 * <p>
 * 核心特征：
 * - 1个品类维度字段，用于区分不同扇区
 * - 1个度量字段，表示扇区可视化的视觉度量（面积或半径）
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.ROSE_CHART,
        name = "玫瑰图",
        description = "1个维度+1个度量，标记类型为pie，通常用于展示分布和占比关系"
)
public class RoseStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.ROSE_CHART;
    }

    @Override
    public Integer getPriority() {
        // Base score added in getMatchScore only after the column check passes.
        return 4;
    }

    /**
     * 计算字段匹配得分（满足核心特征维度约束）
     * 
     * @param columns 字段列表
     * @return 满足条件返回 30 分，否则返回 0
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // An empty list scores 0, so getMatchScore returns 0 without reading the data.
        if (columns.isEmpty()) {
            return 0.0F;
        }

        // 1. 品类维度字段：Type=DIMENSION + Operate_Type=X_AXIS（精准筛选）
        long xCount = columns.stream()
                .filter(field -> field != null &&
                        ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()))
                .filter(field -> field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();

        // 2. 扇区度量字段：Type=MEASURE + Operate_Type=Y_AXIS（精准筛选）
        long yCount = columns.stream()
                .filter(field -> field != null &&
                        ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .filter(field -> field.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .count();

        // 严格匹配：X轴=1，Y轴=1
        if (xCount == 1 && yCount == 1) {
            // Fields on other roles, such as a series field, do not block the match. Only the
            // X-axis dimension count and the Y-axis measure count must each be exactly 1.
            return 30.0F;
        }

        return 0.0F;
    }

    /**
     * 计算数据特征匹配得分
     * 分数：分类数量合适 15 分 + 度量值分布均衡 15 分。
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        if (!(data instanceof List)) {
            return 0.0F;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0.0F;
        }

        // The first DIMENSION and first MEASURE are chosen by mdType alone, regardless of axis
        // role. With extra fields they need not be the ones counted in calcColumnMatchScore.
        ChartField dimensionField = columns.stream()
                .filter(field -> MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .findFirst()
                .orElse(null);

        ChartField measureField = columns.stream()
                .filter(field -> MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .findFirst()
                .orElse(null);

        if (dimensionField == null || measureField == null) {
            return 0.0F;
        }

        // 提取维度值
        List<String> dimensionValues = dataList.stream()
                .map(row -> {
                    // Values are compared by string form, so 1 and "1" form one category, and null
                    // or absent values are skipped.
                    Object value = row.get(dimensionField.getAlias());
                    if (value instanceof String) {
                        return (String) value;
                    } else if (value != null) {
                        return value.toString();
                    } else {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .distinct()
                .toList();

        // 提取度量值
        List<Number> measureValues = dataList.stream()
                .map(row -> {
                    Object value = row.get(measureField.getAlias());
                    // A missing or non-numeric value becomes 0, which then makes the minimum 0 and
                    // clears the balance flag below.
                    return value instanceof Number ? (Number) value : 0;
                })
                .toList();

        // 验证分类数量是否合适（玫瑰图适合 5-12 个扇区）
        boolean hasValidCategoryCount = dimensionValues.size() >= 5 && dimensionValues.size() <= 12;

        // 验证度量值是否合理（不能有负数）
        boolean hasBalancedData = true;
        // dataList is non-empty here, so max and min always come from at least one value and
        // orElse(0) does not apply.
        double maxMeasure = measureValues.stream().mapToDouble(Number::doubleValue).max().orElse(0);
        double minMeasure = measureValues.stream().mapToDouble(Number::doubleValue).min().orElse(0);

        if (maxMeasure <= 0 || minMeasure <= 0) {
            // Any zero or negative value fails here, including a non-numeric value that was
            // counted as 0.
            hasBalancedData = false; // 不能有非正数
        }

        // 检查是否适合展示比例关系
        if (maxMeasure / minMeasure > 10) {
            // For example, measures 2 to 18 give 18 / 2 = 9 and stay balanced, while 1 and 15 give
            // 15 and fail. When the minimum is 0 the quotient is infinite or NaN, but the flag is
            // already false by then.
            hasBalancedData = false; // 比例差距太大不适合玫瑰图
        }

        int score = 0;
        if (hasValidCategoryCount) {
            score += 15;
        }
        if (hasBalancedData) {
            score += 15;
        }

        // The two parts of 15 add at most 30, so the cap does not bind.
        return Math.min(score, 30);
    }

    /**
     * 计算用户权重得分
     * 
     * @param columns 字段列表
     * @return 权重得分
     */
    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        float totalWeight = 0.0F;
        for (ChartField column : columns) {
            // intValue truncates each weight, so 3.8 adds 3, and null weights add 0. The sum is
            // capped at 30.
            float weight = column.getWeight() != null ? column.getWeight().intValue() : 0.0F;
            totalWeight += weight;
        }
        return Math.min(totalWeight, 30.0F);
    }

    /**
     * 策略综合得分计算
     * 
     * @param columns 字段列表
     * @param data 数据
     * @return 总得分
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        float baseScore = getPriority();
        float columnMatchScore = calcColumnMatchScore(columns);
        // An X/Y mismatch gives a column score of 0 and ends scoring here.
        if (columnMatchScore == 0.0F) {
            return 0.0F;
        }
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);

        // The total is at most 4 + 30 + 30 + 30 = 94. For example, with both data checks met and
        // weights summing to 12, the total is 4 + 30 + 30 + 12 = 76.
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }
}
