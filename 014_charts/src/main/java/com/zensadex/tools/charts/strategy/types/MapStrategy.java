/*
 * Scores how suitable a basic map chart is for a set of chart fields and data rows. getMatchScore
 * requires exactly one X-axis dimension and one Y-axis measure. It then adds the priority, a
 * geography score and a weight score. The geography score depends on columns named exactly
 * latitude and longitude. It gives 15 points when both have the same non-empty count of non-null
 * values across the rows, and 15 more when there are at least five latitude values.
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
 * 普通地图图表策略类
 */
@ChartStrategyAuthRegister(type = BasicChartTypeEnum.BASIC_MAP, name = "普通地图", description = "包含地理坐标字段")
public class MapStrategy extends BaseChartStrategy {

    /**
     * 获取图表类型
     *
     * @return 图表类型
     */
    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BASIC_MAP;
    }

    /**
     * 获取策略优先级
     *
     * @return 优先级
     */
    @Override
    public Integer getPriority() {
        // getMatchScore adds this as the base only for a layout that passes the column check.
        return 5;
    }

    /**
     * 计算字段匹配度分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @return 字段匹配度分
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // 统计字段类型
        long xCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.X_AXIS.getCode().equals(field.getOperateType())
                        && field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();

        // Both counts require the field's kind to match its axis, so a measure on the X axis is
        // not counted. Columns named latitude or longitude are not needed to pass this check.
        long yCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.Y_AXIS.getCode().equals(field.getOperateType())
                        && field.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .count();

        // 普通地图至少需要 1 个维度（X轴）和 1 个度量（Y轴）
        if (xCount == 1 && yCount == 1) {
            // 可以进一步检查是否包含地理坐标字段，这里简化处理
            return 30f;
        }
        return 0f;
    }

    /**
     * 计算数据特征匹配度分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @param data    原始数据
     * @return 数据特征匹配度分
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        // Null or non-list data scores 0. The list's elements are then assumed to be maps keyed by
        // field alias.
        if (!(data instanceof List<?> rawList)) {
            return 0f;
        }
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) rawList;
        if (dataList.isEmpty()) {
            return 0f;
        }

        // 检查是否包含经纬度字段
        ChartField latitudeField = null;
        ChartField longitudeField = null;

        // Columns are matched by exact column name, not by alias or type. If several columns share
        // a name, the last one wins.
        for (ChartField column : columns) {
            if ("latitude".equals(column.getColumnName())) {
                latitudeField = column;
            }
            if ("longitude".equals(column.getColumnName())) {
                longitudeField = column;
            }
        }

        // Without both named columns the geography score is 0, though the chart can still pass on
        // the column check alone.
        if (latitudeField == null || longitudeField == null) {
            return 0f;
        }

        // 检查经纬度数据完整性
        final ChartField finalLatitudeField = latitudeField;
        List<Object> latitudes = dataList.stream()
                .map(row -> row.get(finalLatitudeField.getAlias()))
                .filter(Objects::nonNull)
                .toList();

        final ChartField finalLongitudeField = longitudeField;
        List<Object> longitudes = dataList.stream()
                .map(row -> row.get(finalLongitudeField.getAlias()))
                .filter(Objects::nonNull)
                .toList();

        // 经纬度数量应该一致且不为空
        boolean isGeoInfoComplete = latitudes.size() == longitudes.size() && !latitudes.isEmpty();

        // 简单检查地理数据分布（这里简化处理，实际可根据地图类型进行更复杂的验证）
        boolean hasSpatialDistribution = latitudes.size() >= 5; // 假设至少需要 5 个点才有地理意义

        // Example: 6 rows with both coordinates give counts of 6 and 6, so 15 + 15 = 30. If one
        // row lacks a longitude, the counts 6 and 5 differ and only the five-point rule adds 15.
        // Only the counts are compared; values are not paired by row. The sum can never exceed 30,
        // so the min below leaves it unchanged.
        int score = 0;
        if (isGeoInfoComplete) {
            score += 15;
        }
        if (hasSpatialDistribution) {
            score += 15;
        }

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
        // Raw weights are summed without averaging, then capped at 30. For example, weights 20 and
        // 15 give 30, while 10 and 5 give 15.
        float totalWeight = 0;
        for (ChartField column : columns) {
            float weight = column.getWeight() != null ? column.getWeight() : 0;
            totalWeight += weight;
        }
        return Math.min(totalWeight, 30);
    }

    /**
     * 获取普通地图匹配度分数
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
        // 普通地图必须满足基本条件
        if (columnMatchScore == 0f) {
            // A failed layout check returns 0 with no base. A full map scores 5 + 30 + 30 + 30 =
            // 95.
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
