/*
 * Scores how well a set of fields and data rows suit a range column chart, for selection among
 * strategies that extend BaseChartStrategy. getMatchScore adds the fixed priority 3 to the column,
 * data-feature and weight scores, yet it returns 0 first when the column score is 0, and
 * calcColumnMatchScore here always gives 0. The data-feature score splits 30 points into three
 * parts of 10. One part is for the first measure lying below the second on every row, one for a
 * positive gap on every row, and one for 5 to 10 distinct values of the first dimension.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 区间柱图表策略
 * <p>
 * 核心特征：
 * - 至少包含一个品类维度字段，用于区分区间类型
 * - 必须包含两个度量字段，且第二个度量必须大于第一个度量
 * - 两个度量的值均按数值处理，非数值按 0 计
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.RANGE_COLUMN_CHART,
        name = "区间柱图",
        description = "适用于 1个维度 + 2个度量（上下限）的情况，范围数据展示"
)
public class RangeColumnStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.RANGE_COLUMN_CHART;
    }

    @Override
    public Integer getPriority() {
        // Base score added in getMatchScore once the column score is non-zero.
        return 3;
    }

    /**
     * 计算字段匹配得分（区间柱图始终返回 0）
     *
     * @param columns 字段列表
     * @return 始终返回 0
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        return 0.0F;
    }

    /**
     * 计算数据特征匹配得分
     * 区间柱图通过数据特征进行识别：至少有1个维度，2个度量（上限和下限）。
     * 分数：上下限关系成立 10 分 + 区间差值大于 0 10 分 + 分类数量合适 10 分。
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // Null or non-List data scores 0. Rows are then read by field alias.
        if (!(data instanceof List)) {
            return 0.0F;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0.0F;
        }

        // The first DIMENSION field supplies the categories counted below, and any later
        // dimensions are ignored. Fields are picked by mdType only.
        ChartField dimensionField = columns.stream()
                .filter(field -> MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .findFirst()
                .orElse(null);

        // Exactly two MEASURE fields are required, read in list order as the lower and then the
        // upper bound.
        List<ChartField> measureFields = columns.stream()
                .filter(field -> MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .toList();

        if (dimensionField == null || measureFields.size() != 2) {
            return 0.0F;
        }

        // 提取维度值和两个度量的值
        List<String> dimensionValues = dataList.stream()
                .map(row -> {
                    // Categories are compared by their string form, so Integer 1 and String "1"
                    // count once. Null or absent values are dropped before distinct.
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
        List<Number> measureValues1 = dataList.stream()
                .map(row -> {
                    Object value = row.get(measureFields.getFirst().getAlias());
                    // Non-numeric or missing measures count as 0, which keeps both lists aligned
                    // with dataList row for row.
                    return value instanceof Number ? (Number) value : 0;
                })
                .toList();

        List<Number> measureValues2 = dataList.stream()
                .map(row -> {
                    Object value = row.get(measureFields.get(1).getAlias());
                    return value instanceof Number ? (Number) value : 0;
                })
                .toList();

        // 验证第一个度量 < 第二个度量
        boolean hasValidLimits = true;
        // Any row with lower >= upper clears the flag. For example, rows (2, 8) and (6, 6) fail at
        // the second row, and a row (4, 0) from a non-numeric upper value fails as well.
        for (int i = 0; i < Math.min(measureValues1.size(), measureValues2.size()); i++) {
            double value1 = measureValues1.get(i).doubleValue();
            double value2 = measureValues2.get(i).doubleValue();
            if (value1 >= value2) {
                hasValidLimits = false;
                break;
            }
        }

        // 验证差距是否大于 0
        boolean hasValidSpan = true;
        for (int i = 0; i < Math.min(measureValues1.size(), measureValues2.size()); i++) {
            double value1 = measureValues1.get(i).doubleValue();
            double value2 = measureValues2.get(i).doubleValue();
            // For finite values this agrees with the check above, so these two flags give 0 or 20
            // together.
            if (value2 - value1 <= 0) {
                hasValidSpan = false;
                break;
            }
        }

        // 验证分类数量是否合适（5-10个，便于区间柱图展示）
        boolean hasValidCategoryCount = dimensionValues.size() >= 5 && dimensionValues.size() <= 10;

        int score = 0;
        if (hasValidLimits) {
            score += 10;
        }
        if (hasValidSpan) {
            score += 10;
        }
        if (hasValidCategoryCount) {
            score += 10;
        }

        // The three flags add at most 30, so the cap never lowers the score.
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
            // intValue truncates each weight, so 1.9 adds 1, and null weights add 0. The sum is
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
        // An exact-zero column score ends scoring here, and this class always returns 0 from
        // calcColumnMatchScore.
        if (columnMatchScore == 0.0F) {
            return 0.0F;
        }
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);

        // When reached, the total is the priority 3 plus a column score, a data part of up to 30
        // and a weight part of up to 30.
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }
}
