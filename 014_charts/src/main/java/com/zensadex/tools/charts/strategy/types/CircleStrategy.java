/*
 * Scores a bubble chart: one dimension plus at least two measures. getMatchScore returns 0 when
 * that column shape fails. Otherwise it adds priority 5, 30 for the shape, 30 when both tracked
 * axis columns hold numbers in every row, and the summed field weights capped at 30.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.BooleanEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;
import java.util.Map;

@ChartStrategyAuthRegister(type = BasicChartTypeEnum.BUBBLE_CHART, name = "气泡图", description = "适用于 1 个维度 + 2 个度量的情况")
public class CircleStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BUBBLE_CHART;
    }

    @Override
    public Integer getPriority() {
        return 5; // 气泡图的优先级
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // 实现 1 个维度 + 至少 2 个度量的初步判断
        long dimensionCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .count();
        long measureCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .count();

        // Axis roles are ignored here and only kinds are counted, so one dimension with three
        // measures also scores 30.
        if (dimensionCount == 1 && measureCount >= 2) {
            return 30; // 完全匹配，返回满分 30 分
        }

        return 0; // 不匹配，返回 0 分
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // 数据值必须全是数字，如果有字符串或空值则得低分
        if (!(data instanceof List<?>)) {
            return 0;
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0;
        }

        // 标记维度和度量字段
        boolean xIsNumeric = false;
        boolean yIsNumeric = false;

        // A column whose operate type equals BooleanEnum.NO's value sets the X flag, and one equal
        // to YES's value sets the Y flag. A later column with the same role overwrites the earlier
        // result. A role with no column keeps its flag false, and the score is then 0.
        for (ChartField column : columns) {
            if (column.getOperateType().equals(BooleanEnum.NO.getValue())) {
                xIsNumeric = isNumeric(dataList, column.getAlias());
            } else if (column.getOperateType().equals(BooleanEnum.YES.getValue())) {
                yIsNumeric = isNumeric(dataList, column.getAlias());
            }
        }

        // 如果两个轴的数据都符合要求，则得满分
        if (xIsNumeric && yIsNumeric) {
            return 30;
        }

        return 0; // 否则不匹配，得低分
    }

    private boolean isNumeric(List<Map<String, Object>> dataList, String columnName) {
        for (Map<String, Object> data : dataList) {
            Object value = data.get(columnName);
            // A missing key or a null value also fails, because null is not an instance of Number;
            // numeric strings fail too.
            if (!(value instanceof Number)) {
                return false; // 如果有一个值不是数字，则返回 false
            }
        }
        return true; // 所有数据都是数字
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        // 用户权重得分，累加各字段权重
        float totalWeight = 0;
        for (ChartField column : columns) {
            float weight = column.getWeight() != null ? column.getWeight() : 0;
            totalWeight += weight;
        }
        // Weights are summed rather than averaged as in the bar and area strategies, then capped.
        // Weights 20 and 15 give 30, while 10 and 5 give 15.
        return Math.min(totalWeight, 30); // 限制得分不超过 30 分
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // 1. 计算基础优先级分数
        float baseScore = getPriority();

        // 2. 计算列类型匹配得分
        float columnMatchScore = calcColumnMatchScore(columns);

        // 如果列匹配度不达标，直接返回0
        if (columnMatchScore == 0) {
            // Returning early skips the data scan and the priority. A full match with capped
            // weights totals 5 + 30 + 30 + 30 = 95.
            return 0;
        }

        // 3. 计算数据特征匹配度
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);

        // 4. 计算用户权重分数
        float userWeightScore = calcUserWeightScore(columns);

        // 5. 返回总分
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }
}
