/*
 * Scores how suitable a discrete line chart is for a set of chart fields and a list of data rows.
 * getMatchScore first requires the field layout check to pass. It then adds the priority value, a
 * data-feature score and an average-weight score. The data-feature score finds the X and Y fields
 * by operate type and reads their values from each row by alias. It gives 15 points for gap-free
 * time values on the X axis and 15 for a least-squares slope steeper than 0.1 on the Y values. No
 * state is kept between calls.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DataTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 折线图策略模块
 */
@ChartStrategyAuthRegister(type = BasicChartTypeEnum.DISCRETE_LINE_CHART, name = "折线图", description = "适用于 1 个维度 + 1 个度量的情况，通常用于展示时间序列数据")
public class LineStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.DISCRETE_LINE_CHART;
    }

    @Override
    public Integer getPriority() {
        // getMatchScore uses this as the base score, and adds it only after the column check has
        // passed.
        return 6;
    }

    /**
     * 计算字段匹配度分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @return 字段匹配度分
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // columns must not be null. An empty list scores 0.
        if(columns.isEmpty()){
            return 0f;
        }

        // 统计字段类型
        long xCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()))
                .count();

        long yCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .count();

        // Measures are counted across all columns whatever their axis. A layout with one X field,
        // one Y field and a second measure anywhere, such as a series field marked as a measure,
        // therefore fails.
        long measure = columns.stream().filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())).count();
        // Passes only with exactly one X field, one Y field and one measure. For example, a date
        // dimension on X with a sales measure on Y scores 30, while adding a second Y field drops
        // the score to 0.
        if (xCount == 1 && yCount == 1 && measure == 1) {
            return 30f;
        }

        return 0f;
    }

    /**
     * 计算数据特征匹配度分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @param data 原始数据
     * @return 数据特征匹配度分
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // Only nulls are screened here. A non-null data argument is cast to a list of row maps
        // below, so any other type throws ClassCastException when the values are extracted.
        if (Objects.isNull(columns) || Objects.isNull(data)) {
            return 0f;
        }

        // 1. 获取维度字段（X 轴）和度量字段（Y 轴）
        ChartField xAxisField = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()))
                .findFirst()
                .orElse(null);

        // Only the first Y field is used. Without one the Y list stays empty, and the trend check
        // can then only return false.
        ChartField yAxisField = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .findFirst()
                .orElse(null);

        // 尝试获取系列类型字段
        ChartField seriesField = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.SERIES_TYPE.getCode().equals(field.getOperateType()))
                .findFirst()
                .orElse(null);

        // Without an X field there is nothing to test for continuity, so the score is 0 even if
        // the Y values show a trend.
        if (xAxisField == null) {
            return 0f;
        }

        // 2. 提取 X 轴和 Y 轴数据
        List<Object> xAxisValues = ((List<Map<String, Object>>) data).stream()
                .map(item -> item.get(xAxisField.getAlias()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Values are kept in row order with nulls dropped, so checkTrend takes the slope over row
        // positions, not over sorted X values.
        List<Object> yAxisValues = yAxisField != null ?
                ((List<Map<String, Object>>) data).stream()
                        .map(item -> item.get(yAxisField.getAlias()))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()) :
                Collections.emptyList();

        // 提取系列类型数据
        List<Object> seriesValues = seriesField != null ?
                ((List<Map<String, Object>>) data).stream()
                        .map(item -> item.get(seriesField.getAlias()))
                        .filter(Objects::nonNull)
                        .toList() :
                Collections.emptyList();

        // 3. 检查时间序列数据的连续性
        boolean isTimeDimension = DataTypeEnum.TIME.getCode().equals(xAxisField.getDataType());
        // Continuity is tested only when the X field's data type is the TIME code. Otherwise only
        // the trend can earn points, which caps this score at 15.
        boolean isContinuous = isTimeDimension && checkTimeContinuity(xAxisValues);

        // 4. 检查统计趋势（是否有明显的上升或下降趋势）
        boolean hasTrend = checkTrend(yAxisValues);

        // 计算分数（0-30 分）
        // 时间序列数据连续性得 15 分，有明显趋势得 15 分
        if (isContinuous && hasTrend) {
            return 30f; // 两者都满足
        } else if (isContinuous || hasTrend) {
            return 15f; // 仅满足一项
        } else {
            return 0f; // 都不满足
        }
    }

    /**
     * 检查时间序列数据的连续性
     *
     * @param values 时间维度值列表
     * @return 是否连续
     */
    private boolean checkTimeContinuity(List<Object> values) {
        // Only the first value's type is checked, yet every value is then cast to Date. A list
        // that starts with a Date must therefore hold only Dates.
        if (values.isEmpty() || !(values.get(0) instanceof java.util.Date)) {
            return false;
        }

        // 将时间值转换为 Date 类型并排序
        List<java.util.Date> dateValues = values.stream()
                .map(v -> (java.util.Date) v)
                .sorted()
                .toList();

        // 检查相邻时间点之间的差异（简单实现，假设间隔在 1 天内算连续）
        for (int i = 1; i < dateValues.size(); i++) {
            // After the ascending sort every diff is non-negative. A single value skips the loop
            // and counts as continuous.
            long diff = dateValues.get(i).getTime() - dateValues.get(i - 1).getTime();
            // 超过 1 天认为不连续
            if (diff > 24 * 60 * 60 * 1000) {
                // The limit is 86,400,000 ms and is inclusive. Points exactly one day apart pass;
                // one day and one millisecond apart fail.
                return false;
            }
        }

        return true;
    }

    /**
     * 检查数据的趋势（上升或下降）
     *
     * @param values 度量值列表
     * @return 是否有明显趋势
     */
    private boolean checkTrend(List<Object> values) {
        // As with the time check, only the first element's type is tested before every element is
        // cast to Number.
        if (values.isEmpty() || !(values.get(0) instanceof Number)) {
            return false;
        }

        // 将值转换为数字
        List<Double> numericValues = values.stream()
                .map(v -> ((Number)v).doubleValue())
                .collect(Collectors.toList());

        // 简单的趋势检测：使用最小二乘法计算斜率
        double sumX = 0;
        double sumY = 0;
        double sumXY = 0;
        double sumXX = 0;
        int n = numericValues.size();

        for (int i = 0; i < n; i++) {
            // x is the row index 0..n-1, so the slope is the change in value per row.
            double x = i;
            double y = numericValues.get(i);
            sumX += x;
            sumY += y;
            sumXY += x * y;
            sumXX += x * x;
        }

        // For the values [1, 2, 3]: sumX=3, sumY=6, sumXY=8 and sumXX=5. The numerator is
        // 3*8-3*6=6 and the denominator is 3*5-3*3=6, giving a slope of 1.
        double numerator = n * sumXY - sumX * sumY;
        double denominator = n * sumXX - sumX * sumX;

        // 避免除零错误
        if (denominator == 0) {
            // The denominator is 0 only when n is 1, since then it is 1*0-0. A single value
            // therefore never shows a trend.
            return false;
        }

        // The 0.1 threshold is absolute, in the measure's units per row. Values 100, 200, 300
        // (slope 100) count as a trend, while 0.1, 0.2, 0.3 (slope 0.1) do not.
        double slope = numerator / denominator;

        // 斜率绝对值大于阈值认为有明显趋势
        return Math.abs(slope) > 0.1;
    }

    /**
     * 计算图表维度均无用户反馈分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @return 用户反馈分
     */
    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        // Null or empty columns score 0, which also keeps the division by columns.size() away from
        // zero. Null entries are skipped in the sum but still count in columns.size(), and
        // intValue() drops any fraction. For example, weights 50 and 70 plus a null entry give
        // 120/3*30/100 = 12. The result is not clamped, so average weights above 100 push it past
        // 30.
        if (columns == null || columns.isEmpty()) {
            return 0f;
        }

        // 计算所有字段权重的总和
        float totalWeight = columns.stream()
                .filter(Objects::nonNull)
                .mapToInt(field -> field.getWeight() != null ? field.getWeight().intValue() : 0)
                .sum();

        // 计算平均权重并映射到 0-30 分范围
        // 假设权重范围是 0-100，映射到 0-30
        return (totalWeight / columns.size()) * 30 / 100;
    }

    /**
     * 获取折线图匹配度分数
     *
     * @param columns 图表字段配置
     * @param data 数据源
     * @return 匹配度分数
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // 优先级基础分
        float baseScore = this.getPriority();

        // 计算字段匹配度分 (0-30 分)
        float columnMatchScore = calcColumnMatchScore(columns);
        // 折线图必须满足基本条件
        if (columnMatchScore == 0f) {
            // A failed layout check returns 0 outright, with no priority base. Otherwise the total
            // is 6 + 30 + data score + weight score, for example 6 + 30 + 15 + 18 = 69.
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
