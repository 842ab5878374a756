/*
 * Scores a bar chart for a column list and row maps. getMatchScore requires exactly one X-axis
 * dimension and one Y-axis measure. It then adds priority 6, the 30-point column score, a
 * continuity score for the first X and Y fields' values, and 30 percent of the average field
 * weight. Continuity uses sorted values: numeric gaps of at most 1, or date gaps of at most one
 * day. Any other value type counts as not continuous.
 */
package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

@ChartStrategyAuthRegister(type = BasicChartTypeEnum.BAR_CHART, name = "柱状图", description = "适用于 1 个维度 + 1 个度量的情况")
public class BarStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BAR_CHART;
    }

    @Override
    public Integer getPriority() {
        return 6;
    }

    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        if (columns.isEmpty()) {
            return 0;
        }
        // 基础规则：X轴维度 + Y轴度量
        long xCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType()) && field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();
        long yCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType()) && field.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .count();

        // A field counts only when both its axis role and its kind match, so an X-axis measure or
        // a second X-axis dimension leaves the score at 0.
        if (xCount == 1 && yCount == 1) {
            return 30;
        }
        return 0;
    }

    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        if (Objects.isNull(columns) || Objects.isNull(data)) return 0;

        // 1. 定位XY轴字段
        ChartField xAxisField = columns.stream()
                .filter(f -> f != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(f.getOperateType()))
                .findFirst().orElse(null);

        ChartField yAxisField = columns.stream()
                .filter(f -> f != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(f.getOperateType()))
                .findFirst().orElse(null);

        // A missing X field scores 0. A missing Y field only makes the lookup use the key "": rows
        // without that key give no Y values, and an empty list counts as not continuous.
        if (xAxisField == null) return 0;

        // 2. 提取XY轴数据并校验
        List<Object> xAxisValues = ((List<?>) data).stream()
                .map(item -> ((Map<String, Object>) item).get(xAxisField.getAlias()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        List<Object> yAxisValues = ((List<?>) data).stream()
                .map(item -> ((Map<String, Object>) item).get(yAxisField != null ? yAxisField.getAlias() : ""))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        boolean isXContinuous = checkContinuity(xAxisValues);
        boolean isYContinuous = checkContinuity(yAxisValues);

        // 3. 按场景打分
        if (isXContinuous && isYContinuous) return 30;
        if (!isXContinuous && !isYContinuous) return 0;
        return 15;
    }

    private boolean checkContinuity(List<Object> values) {
        // An empty list is not continuous, so a field with no non-null values lowers the data
        // score.
        if (values.isEmpty()) return false;

        // 数值型X轴
        if (values.get(0) instanceof Number) {
            // Only the first value decides which check runs. java.sql.Date values also pass the
            // Date test because they extend java.util.Date.
            return checkNumericContinuity(values);
        }
        // 日期型X轴
        else if (values.get(0) instanceof Date) {
            return checkTimeContinuity(values);
        }

        // 分类型X轴（如地区、品类）不校验连续性
        return false;
    }

    private boolean checkNumericContinuity(List<Object> values) {
        List<Double> numericValues = values.stream()
                .map(v -> ((Number) v).doubleValue())
                .sorted()
                .collect(Collectors.toList());

        for (int i = 1; i < numericValues.size(); i++) {
            double diff = numericValues.get(i) - numericValues.get(i - 1);
            // After sorting, a gap larger than 1.0 breaks continuity. The values 1, 2, 3 pass,
            // while 1, 2, 3.5 fail on the 1.5 gap; duplicates give a gap of 0 and pass.
            if (Math.abs(diff) > 1.0) return false; // 允许1.0的阈值
        }
        return true;
    }

    private boolean checkTimeContinuity(List<Object> values) {
        List<Date> dateValues = values.stream()
                .map(v -> (Date) v)
                .sorted()
                .collect(Collectors.toList());

        for (int i = 1; i < dateValues.size(); i++) {
            // 相邻时间间隔不超过1天视为连续
            long diff = dateValues.get(i).getTime() - dateValues.get(i - 1).getTime();
            // Gaps up to exactly one day pass, so hourly or repeated timestamps count as
            // continuous, but a gap of one day plus one millisecond does not.
            if (diff > 86400000) { // 86400000ms = 1天
                return false;
            }
        }
        return true;
    }

    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        if (columns == null || columns.isEmpty()) {
            return 0;
        }
        // 用户权重得分，假设权重越高，表示用户希望使用该图表的可能性越大
        float totalWeight = columns.stream()
                .filter(Objects::nonNull)
                .mapToInt(field -> field.getWeight() != null ? field.getWeight() : 0) // 空值处理
                .sum();

        // This is the average weight per column, with null entries counted in the size, times 0.3.
        // Weights 50 and 30 give 12.
        return (totalWeight / columns.size()) * 30 / 100;
    }

    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // 1. 计算基础优先级分数
        float baseScore = getPriority();

        // 2. 计算列类型匹配得分
        float columnMatchScore = calcColumnMatchScore(columns);

        // 如果列匹配度不达标，直接返回0
        if (columnMatchScore == 0) {
            // Returning early means a mismatched column list scores 0 rather than the priority
            // alone. A match with one continuous axis and a weight share of 12 totals 6 + 30 + 15
            // + 12 = 63.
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
