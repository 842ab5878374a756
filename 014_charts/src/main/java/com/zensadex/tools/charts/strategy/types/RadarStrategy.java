/*
 * Scores how suitable a radar chart is for a set of chart fields and data rows. getMatchScore
 * requires exactly one X-axis dimension and one Y-axis measure. It then adds the priority, a data
 * score and a capped weight sum. The data score gives 15 points for five to twelve distinct
 * dimension values. It splits up to 10 more points evenly among the measures whose max-to-min
 * ratio is at most 10.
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
 * 雷达图图表策略类
 */
@ChartStrategyAuthRegister(type = BasicChartTypeEnum.RADAR_CHART, name = "雷达图", description = "3+个度量+1个维度的情况，通常用于展示多维度数据的对比")
public class RadarStrategy extends BaseChartStrategy {

    /**
     * 获取图表类型
     *
     * @return 图表类型
     */
    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.RADAR_CHART;
    }

    /**
     * 获取策略优先级
     *
     * @return 优先级
     */
    @Override
    public Integer getPriority() {
        // This is the same priority the pie strategy returns, so the two totals differ only by
        // their data and weight scores.
        return 4;
    }

    /**
     * 计算字段匹配度分（0 - 30 分）
     * 需要 X 轴 1 个维度 + Y 轴 1 个度量
     *
     * @param columns 图表字段配置
     * @return 字段匹配度分
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // columns must not be null. An empty list scores 0.
        if (columns.isEmpty()) {
            return 0f;
        }

        // 计算维度字段数量
        long xCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()))
                .filter(field -> field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();

        // 计算度量字段数量
        long yCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .filter(field -> field.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .count();

        // Passes only with exactly one X-axis dimension and exactly one Y-axis measure. A layout
        // with three measures all on Y therefore scores 0, and getMatchScore rejects the chart.
        if(xCount == 1 && yCount == 1){
            return 30f;
        }

        return 0f;
    }

    /**
     * 计算数据特征匹配度分（0 - 30 分）
     * 检查维度数量（5-12 个）、度量分布是否均匀
     *
     * @param columns 图表字段配置
     * @param data    原始数据
     * @return 数据特征匹配度分
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // Null or non-list data scores 0.
        if (!(data instanceof List<?> rawList)) {
            return 0f;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) rawList;
        if (dataList.isEmpty()) {
            return 0f;
        }

        // 获取维度字段
        ChartField dimensionField = columns.stream()
                .filter(field -> MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .findFirst()
                .orElse(null);

        // 获取度量字段
        List<ChartField> measureFields = columns.stream()
                .filter(field -> MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .toList();

        // The first dimension column and every measure column are used, whatever axis they sit on.
        // The data must be a list of maps keyed by field alias.
        if (dimensionField == null || measureFields.isEmpty()) {
            // With no dimension column or no measure column there is nothing to score.
            return 0f;
        }

        // 检查维度数量（雷达图最佳为 5-12 个维度）
        List<String> dimensionValues = dataList.stream()
                .map(row -> {
                    // Values are compared in string form and nulls are dropped, so 1 and "1" count
                    // as one distinct value.
                    Object value = row.get(dimensionField.getAlias());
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

        // Five to twelve distinct values earn 15 points. Four or thirteen earn nothing from this
        // part.
        boolean hasValidDimensionCount = dimensionValues.size() >= 5 && dimensionValues.size() <= 12;

        // 检查各度量字段的分布是否均匀（最大值与最小值比例）
        int uniformDistributionScore = 0;
        for (ChartField measureField : measureFields) {
            List<Number> measureValues = dataList.stream()
                    .map(row -> {
                        // A null, an unparseable string or any other non-number becomes 0 rather
                        // than being skipped. That forces this measure's minimum to 0 and denies
                        // it its share.
                        Object value = row.get(measureField.getAlias());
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

            double maxMeasure = measureValues.stream()
                    .mapToDouble(Number::doubleValue)
                    .max()
                    .orElse(0);
            double minMeasure = measureValues.stream()
                    .mapToDouble(Number::doubleValue)
                    .min()
                    .orElse(0);

            // 最大值与最小值比例小于 10 视为均匀分布
            if (maxMeasure > 0 && minMeasure > 0 && (maxMeasure / minMeasure) <= 10) {
                // This is integer division. One measure earns 10, two earn 5 each, three earn 3
                // each (9 in total), and eleven or more earn 0 each, so this part never exceeds
                // 10.
                uniformDistributionScore += 10 / measureFields.size();
            }
        }

        int score = 0;
        if (hasValidDimensionCount) {
            score += 15;
        }
        score += uniformDistributionScore;

        // The total is at most 15 + 10 = 25, so the cap at 30 never applies.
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
        // Raw weights are summed without averaging and capped at 30. For example, weights 18 and
        // 20 give 30.
        float totalWeight = 0;
        for (ChartField column : columns) {
            float weight = column.getWeight() != null ? column.getWeight() : 0;
            totalWeight += weight;
        }
        return Math.min(totalWeight, 30);
    }

    /**
     * 获取雷达图匹配度分数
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
        // 雷达图必须满足基本条件
        if (columnMatchScore == 0f) {
            // A failed layout check returns 0 with no base. The highest reachable total is 4 + 30
            // + 25 + 30 = 89.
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
