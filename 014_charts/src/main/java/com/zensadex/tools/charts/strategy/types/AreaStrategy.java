/*
 * Scores how well a column list and a list of row maps suit a stacked area chart. getMatchScore
 * adds the fixed priority 5 to a column-shape score, a data score from time and measure
 * continuity, and an average-weight score. It returns 0 outright when the column shape does not
 * match. The data score reads each row as a map keyed by field alias. It sorts the time values as
 * strings but checks the measure values in row order.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.jdbc.plugin.common.utils.DateUtil;
import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DataTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

@ChartStrategyAuthRegister(type = BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART, name = "面积图", description = "适用于 1 个维度 + 1 个度量的情况")
public class AreaStrategy extends BaseChartStrategy {

    public AreaStrategy() {
    }

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART;
    }

    @Override
    public Integer getPriority() {
        // The priority is added unchanged as the base of getMatchScore's total.
        return 5;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // A null list throws here; an empty list scores 0, so getMatchScore returns 0 for it.
        if (columns.isEmpty()) {
            return 0;
        }

        // 分组统计各类型字段数量时添加空判断
        long xCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()))
                .count();
        long yCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()))
                .count();
        long seriesFieldCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.SERIES_TYPE.getCode().equals(field.getOperateType()))
                .count();
        long measure = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .count();

        // Either shape earns the same 30: one X field and one Y field, plus either exactly one
        // measure field or exactly one series field anywhere in the list.
        if (xCount == 1 && yCount == 1 && measure == 1) {
            // 一个X轴、一个Y轴且只有一个度量
            return 30;
        }
        if (xCount == 1 && yCount == 1 && seriesFieldCount == 1) {
            // 一个X轴、一个Y轴且有一个系列字段
            return 30;
        }

        return 0;
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        if (columns == null || columns.isEmpty() || data == null) {
            return 0;
        }

        // 查找时间维度列，添加空判断
        boolean hasTimeDimension = columns.stream()
                .filter(field -> field != null && MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .anyMatch(field -> DataTypeEnum.TIME.getCode().equals(field.getDataType()));
        // 查找时间维度并验证连续性
        ChartField timeColumn = columns.stream()
                .filter(field -> field != null && MdTypeEnum.DIMENSION.getType().equals(field.getMdType()) && DataTypeEnum.TIME.getCode().equals(field.getDataType()))
                .findFirst()
                .orElse(null);

        // 验证时间列存在且非空
        if (timeColumn == null) {
            return 0;
        }
        // The alias is the key looked up in each row map, so a time dimension without an alias
        // scores 0.
        String timeField = timeColumn.getAlias();
        if (timeField == null) {
            return 0;
        }

        // 从数据中提取时间值，增加空值过滤
        List<String> timeValues = ((List<Map<String, Object>>) data).stream()
                .map(item -> {
                    Object timeValue = item.get(timeField);
                    // 处理 java.sql.Date 类型的转换
                    if (timeValue instanceof Date) {
                        return timeValue.toString(); // 转换为字符串格式（如 "2022-12-01"）
                    } else if (timeValue instanceof String) {
                        return (String) timeValue; // 直接使用字符串类型
                    }
                    // Other types are turned into strings and nulls are dropped before sorting.
                    // The sort is lexicographic, so it matches calendar order only for zero-padded
                    // year-month-day text.
                    return timeValue == null ? null : String.valueOf(timeValue); // 兜底处理其他类型
                })
                .filter(Objects::nonNull)
                .sorted()
                .collect(Collectors.toList());

        // 判断时间是否连续（如日期是否连续）
        boolean isTimeContinuous = isTimeContinuous(timeValues);


        // 查找度量字段（假设只有一个度量字段），增加空判断
        ChartField measureColumn = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .findFirst()
                .orElse(null);

        if (measureColumn == null) {
            return 0;
        }

        // 从数据中提取度量值，过滤空值
        String measureField = measureColumn.getAlias();
        if (measureField == null) {
            return 0;
        }

        // The data is cast to a list of maps without a check. Values are read in row order and,
        // unlike the time values, are not sorted.
        List<Double> measureValues = ((List<Map<String, Object>>) data).stream()
                .map(item -> item.get(measureField))
                .filter(Objects::nonNull)
                .map(value -> {
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue();
                    } else if (value instanceof String) {
                        // A non-numeric string becomes null and is filtered out below.
                        try {
                            return Double.parseDouble((String) value);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    }
                    // Values that are neither numbers nor strings, such as booleans, are dropped
                    // as well.
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // 判断度量值是否连续
        boolean isMeasureContinuous = isContinuous(measureValues);

        // 计算特征得分
        if (hasTimeDimension && isTimeContinuous && isMeasureContinuous) {
            // Both continuous scores 30, neither scores 0, and exactly one scores 15.
            return 30; // 维度和度量均连续
        } else if (!isTimeContinuous && !isMeasureContinuous) {
            return 0; // 不连续，特征得分低
        } else {
            return 15; // 部分连续
        }
    }

    // 假设时间值已转换为YYYY-MM-DD格式字符串
    public boolean isTimeContinuous(List<String> timeValues) {
        // Zero or one value counts as continuous, so a single-row result can still reach the full
        // 30.
        if (timeValues.size() < 2) return true; // 单点也算连续

        List<LocalDate> dates = timeValues.stream()
                .map(DateUtil::parseLocalDateWithDefault)
                .toList();

        for (int i = 1; i < dates.size(); i++) {
            // Each date must be exactly one day after the one before it. A repeated date or any
            // gap returns false, so several rows for the same day make the series non-continuous.
            if (!dates.get(i).minusDays(1).equals(dates.get(i - 1))) {
                return false; // 发现不连续点
            }
        }
        return true;
    }

    /**
     * 判断数值是否连续
     */
    public boolean isContinuous(List<Double> values) {
        // Fewer than three values count as continuous: two points give one difference, and one
        // difference has zero variance.
        if (values == null || values.size() < 3) {
            return true; // 少于3个点视为连续
        }

        // 计算差值列表
        List<Double> diffs = new ArrayList<>(values.size() - 1);
        for (int i = 1; i < values.size(); i++) {
            Double prev = values.get(i - 1);
            Double current = values.get(i);
            if (prev == null || current == null) continue;
            diffs.add(current - prev);
        }

        if (diffs.isEmpty()) {
            return true;
        }

        // 计算平均差值和方差
        double avgDiff = diffs.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double variance = diffs.stream()
                .mapToDouble(d -> Math.pow(d - avgDiff, 2))
                .average()
                .orElse(Double.MAX_VALUE);

        // The rule wants near-constant steps. For 10, 20, 30 the differences are 10 and 10, the
        // mean is 10 and the variance 0, under 1.5, so the result is true. For 10, 20, 40 the mean
        // is 15 and the variance 25, above 2.25, so it is false. A constant or falling series has
        // a mean of zero or below and always returns false.
        return variance < avgDiff * 0.15; // 方差小于平均差值的15%视为连续
    }


    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        float totalWeight = columns == null ? 0f : columns.stream()
                .filter(Objects::nonNull)
                .mapToInt(field -> field.getWeight() != null ? field.getWeight() : 0) // 空值处理
                .sum();
        assert columns != null;
        // This is the average weight over all list entries, with null entries counted in the size,
        // scaled to 30 percent. Weights 50 and 30 average 40, which gives 12.
        return (totalWeight / columns.size()) * 30 / 100;
    }

    /**
     * The total is 0 when the columns do not match. Otherwise, with a partial data score of 15 and
     * weights averaging 40, it is 5 + 30 + 15 + 12 = 62.
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // 1. 计算基础优先级分数
        float baseScore = getPriority();

        // 2. 计算列类型匹配得分
        float columnMatchScore = calcColumnMatchScore(columns);

        // 如果列匹配度不达标，直接返回0
        if (columnMatchScore == 0) {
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
