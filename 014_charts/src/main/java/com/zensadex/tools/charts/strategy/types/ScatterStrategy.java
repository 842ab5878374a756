/*
 * Scores how well a set of fields and data rows suit a scatter chart, as one of the strategies
 * that extend BaseChartStrategy. calcColumnMatchScore accepts five combinations of dimension,
 * measure, X-axis, Y-axis and series counts. getMatchScore returns 0 when none of them holds, and
 * otherwise adds priority 4, that 30, a data-feature score and the capped weight sum. The
 * data-feature score needs a dimension and exactly two measures, and pairs their values by row. It
 * rewards numeric data plus a correlation of at least 0.3 in absolute value, computed by
 * calculateCorrelationCoefficient.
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
 * 散点图表策略
 * <p>
 * 核心特征：
 * - 0-2个品类维度字段
 * - 1-2个度量字段
 * - 1个 X 轴字段和1个 Y 轴字段
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.SCATTER_CHART,
        name = "散点图",
        description = "适用于2个度量+1个维度"
)
public class ScatterStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.SCATTER_CHART;
    }

    @Override
    public Integer getPriority() {
        // Base score added in getMatchScore once a column case matches.
        return 4;
    }

    /**
     * 计算字段匹配得分（均要求1个 X 轴字段和1个 Y 轴字段，满足以下任一情况，得分 30）：
     * 1. 2个度量，0 个维度
     * 2. 1个维度，1个度量
     * 3. 2个维度，1个度量，1个系列字段
     * 4. 1个维度，2个度量
     * 5. 2个维度，2个度量，1个系列字段
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        if (columns.isEmpty()) {
            return 0.0F;
        }

        // Each count is taken on its own, so one field adds to both a type count and a role count.
        // A dimension on the X axis plus a measure on the Y axis satisfies case 2.
        long dimensionCount = columns.stream()
                .filter(field -> field != null &&
                        MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .count();

        long measureCount = columns.stream()
                .filter(field -> field != null &&
                        MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .count();

        long xAxisCount = columns.stream()
                .filter(field -> field != null &&
                        ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()))
                .count();

        long yAxisCount = columns.stream()
                .filter(field -> field != null &&
                        ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .count();

        // Series fields only matter in cases 3 and 5, and the other cases accept any number of
        // them.
        long seriesFieldCount = columns.stream()
                .filter(field -> field != null &&
                        ChartColumnTypeEnum.SERIES_TYPE.getCode().equals(field.getOperateType()))
                .count();

        // 情况1：纯相关性散点图（2个度量，0 个维度）
        if (dimensionCount == 0 && measureCount == 2 && xAxisCount == 1 && yAxisCount == 1) {
            // This case has no dimension, so calcDataFeatureMatchScore returns 0 and the total is
            // 4 + 30 + weights.
            return 30.0F;
        }

        // 情况2：单维度散点图（1个维度，1个度量）
        if (dimensionCount == 1 && measureCount == 1 &&
            xAxisCount == 1 && yAxisCount == 1) {
            // Cases 2 and 3 have one measure, while calcDataFeatureMatchScore needs two. So their
            // data score is 0 as well.
            return 30.0F;
        }

        // 情况3：双维度系列散点图（2个维度，1个度量，1个系列字段）
        if (dimensionCount == 2 && measureCount == 1 &&
            xAxisCount == 1 && yAxisCount == 1 && seriesFieldCount == 1) {
            return 30.0F;
        }

        // 情况4：单维度纯相关性散点图（1个维度，2个度量）
        if (dimensionCount == 1 && measureCount == 2 && xAxisCount == 1 && yAxisCount == 1) {
            // Only cases 4 and 5 can also earn data-feature points, since only they combine a
            // dimension with exactly two measures.
            return 30.0F;
        }

        // 情况5：双维度纯相关性散点图（2个维度，2个度量，1个系列字段）
        if (dimensionCount == 2 && measureCount == 2 && xAxisCount == 1 && yAxisCount == 1 && seriesFieldCount == 1) {
            return 30.0F;
        }

        // Any other mix falls through to 0, for example two X-axis fields or three measures.
        return 0.0F;
    }

    /**
     * 计算数据特征匹配得分
     * 散点图通过数据特征进行识别：至少1个维度，恰好2个度量。
     * 分数：两个度量均有数值 15 分 + 存在线性相关性 15 分。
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

        // The dimension is only checked for presence, and its values are not used in the score.
        ChartField dimensionField = columns.stream()
                .filter(field -> MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .findFirst()
                .orElse(null);

        List<ChartField> measureFields = columns.stream()
                .filter(field -> MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .toList();

        // Measures are taken in list order: the first supplies X values and the second supplies Y
        // values.
        if (dimensionField == null || measureFields.size() != 2) {
            return 0.0F;
        }

        // 提取 X 轴数值（第一个度量）
        List<Number> measureValues1 = dataList.stream()
                .map(row -> {
                    Object value = row.get(measureFields.getFirst().getAlias());
                    // Rows whose first measure is non-numeric are dropped. The second list skips
                    // the same rows, so values stay paired by row.
                    return value instanceof Number ? (Number) value : null;
                })
                .filter(Objects::nonNull)
                .toList();

        // 提取 Y 轴数值（第二个度量）
        List<Number> measureValues2 = dataList.stream()
                .filter(row -> row.get(measureFields.getFirst().getAlias()) instanceof Number)
                .map(row -> {
                    // A non-numeric second measure counts as 0 rather than being dropped, so a row
                    // (3, "n/a") enters the correlation as (3, 0).
                    Object value = row.get(measureFields.get(1).getAlias());
                    return value instanceof Number ? (Number) value : 0;
                })
                .toList();

        // 验证两个度量都有数值
        boolean isNumericPair = !measureValues1.isEmpty() && !measureValues2.isEmpty();

        // 计算相关系数 r = Σ[(X-X̄)(Y-Ȳ)] / √[Σ(X-X̄)² * Σ(Y-Ȳ)²]
        double correlationCoefficient = calculateCorrelationCoefficient(measureValues1, measureValues2);

        // |r| ≥ 0.3（存在线性相关性）
        boolean hasValidCorrelation = Math.abs(correlationCoefficient) >= 0.3;

        int score = 0;
        // Both lists hold one entry per row with a numeric first measure. So this holds whenever
        // such a row exists, even if every second measure became 0.
        if (isNumericPair) {
            score += 15;
        }
        // With one row, or with constant X or Y values, r comes back as 0 and these 15 points are
        // lost.
        if (hasValidCorrelation) {
            score += 15;
        }

        // The two parts of 15 add at most 30, so the cap does not lower the result.
        return Math.min(score, 30);
    }

    /**
     * 计算相关系数 r
     *
     * @param xValues X 轴数值列表
     * @param yValues Y 轴数值列表
     * @return 相关系数 r
     */
    private double calculateCorrelationCoefficient(List<Number> xValues, List<Number> yValues) {
        // Uses the single-pass form r = (nΣxy − ΣxΣy) / √((nΣx² − (Σx)²)(nΣy² − (Σy)²)), which
        // equals the mean-centred formula noted in the caller.
        double sumX = 0.0;
        double sumY = 0.0;
        double sumXY = 0.0;
        double sumXX = 0.0;
        double sumYY = 0.0;
        // n is the shorter length. The caller passes lists of equal length, so every pair is used.
        int n = Math.min(xValues.size(), yValues.size());

        for (int i = 0; i < n; i++) {
            double x = xValues.get(i).doubleValue();
            double y = yValues.get(i).doubleValue();

            sumX += x;
            sumY += y;
            sumXY += x * y;
            sumXX += x * x;
            sumYY += y * y;
        }

        // Example: x = [1, 2, 3] and y = [2, 4, 6] give the sums 6, 12, 28, 14 and 56. The
        // numerator is 3·28 − 6·12 = 12 and the denominator is √((42 − 36)(168 − 144)) = √144 =
        // 12, so r = 1.
        double numerator = n * sumXY - sumX * sumY;
        double denominator = Math.sqrt((n * sumXX - sumX * sumX) * (n * sumYY - sumY * sumY));

        // Zero occurs when n is 0 or all x or all y values are equal. The method then reports no
        // correlation instead of dividing by zero.
        if (denominator == 0) {
            return 0.0;
        }

        return numerator / denominator;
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
            // intValue truncates each weight, so 2.5 adds 2, and null weights add 0. The sum is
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
        // When no column case matches, scoring ends here before the data is read.
        if (columnMatchScore == 0.0F) {
            return 0.0F;
        }
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);

        // The total is at most 4 + 30 + 30 + 30 = 94, reachable only in cases 4 and 5.
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }
}
