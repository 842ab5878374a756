/*
 * Scores how well a faceted chart fits the selected fields and rows. getMatchScore adds the fixed
 * priority 4 to three sub-scores, but returns 0 as soon as calcColumnMatchScore gives 0, so the
 * data and weight checks only run for column sets that pass. The column check wants more than one
 * field that is neither series-typed nor a measure. The data check crosses the first two dimension
 * fields and wants every first-dimension group to span several second-dimension values. The weight
 * score scales the average field weight from a 0–100 range onto 0–30.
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
import java.util.stream.Collectors;

/**
 * 分面图策略
 * 适用于多个维度和度量的情况
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.FACETED_CHART,
        name = "分面图",
        description = "适用于多个维度和度量的情况，通常用于展示复杂数据关系"
)
public class FacetedPlotStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.FACETED_CHART;
    }

    @Override
    public Integer getPriority() {
        return 4;
    }

    /**
     * 计算字段匹配度分数（满分30分）
     * 分面图适用于多个非分组维度（>1）的情况
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // A null or empty column list scores 0 before any field is read.
        if (columns == null || columns.isEmpty()) {
            return 0;
        }
        // Each element and its operate and md types must be non-null here, because equals is
        // called on them directly.
        long dimensionCount = columns.stream()
                .filter(columnsItem -> !columnsItem.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())
                        && !columnsItem.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .count();
        // For example, two dimensions on the axes plus one measure give a count of 2 and score 30;
        // one axis dimension plus a series-typed dimension gives 1 and scores 0.
        if (dimensionCount > 1) {
            return 30.0F;
        }
        return 0.0F;
    }

    /**
     * 计算数据特征匹配度分数（满分30分）
     * 数据是多个维度相互交叉形成的图表
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        if (columns == null || columns.isEmpty() || data == null) {
            return 0.0F;
        }
        // 提取维度和度量字段
        List<ChartField> dimensionFields = columns.stream()
                .filter(Objects::nonNull)
                .filter(field -> MdTypeEnum.DIMENSION.getType().equals(field.getMdType()))
                .toList();
        List<ChartField> measureFields = columns.stream()
                .filter(Objects::nonNull)
                .filter(field -> MdTypeEnum.MEASURE.getType().equals(field.getMdType()))
                .toList();
        // 分面图须至少有两个维度和一个度量（两个维度进行交叉）
        if (dimensionFields.size() < 2 || measureFields.isEmpty()) {
            return 0.0F;
        }
        // 获取两个主要维度（用于生成分面图）
        String dimension1Field = dimensionFields.get(0).getAlias();
        String dimension2Field = dimensionFields.get(1).getAlias();
        // 处理数据
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        if (dataList.isEmpty()) {
            return 0.0F;
        }
        // 按第一个维度分组，然后在每组中按第二个维度分组查看是否适合分面展示
        Map<Object, Map<Object, List<Map<String, Object>>>> groupedData = dataList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(
                        item -> {
                            Object key = item.get(dimension1Field);
                            return key != null ? key : "";
                        },
                        Collectors.groupingBy(
                                item -> {
                                    Object key = item.get(dimension2Field);
                                    return key != null ? key : "";
                                }
                        )
                ));
        // 判断数据是否适合创建分面图
        // 检查每个分组是否包含多个子分组
        boolean hasValidGrouping = groupedData.entrySet().stream()
                .filter(entry -> entry.getKey() != null) // 过滤掉键为null的项
                .allMatch(entry ->
                        entry.getValue() != null && entry.getValue().size() > 1
                );
        if (hasValidGrouping) {
            return 30.0F;
        }
        return 0.0F;
    }

    /**
     * 计算用户权重分数（满分30分）
     * 基于用户为各字段设置的权重进行评分
     */
    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        // Null elements add nothing to the sum but still count in the divisor. Weights 50, 70 and
        // null give 120 / 3 = 40, and 40 * 30 / 100 = 12.
        if (columns == null || columns.isEmpty()) {
            return 0.0F;
        }
        // 计算所有字段的总权重
        float totalWeight = columns.stream()
                .filter(Objects::nonNull)
                .mapToInt(field -> field.getWeight() != null ? field.getWeight() : 0)
                .sum();
        // 假设权重范围为0-100，将权重转换为30分
        return (totalWeight / columns.size()) * 30.0F / 100.0F;
    }

    /**
     * 计算总匹配度分数
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        if (columns == null || columns.isEmpty() || data == null) {
            return 0.0F;
        }
        // The Integer priority is unboxed and widened to float so it can be added to the
        // sub-scores.
        float baseScore = getPriority();
        float columnMatchScore = calcColumnMatchScore(columns);
        // An exact 0 means the column shape failed, and the total is then 0, not just the
        // priority.
        if (columnMatchScore == 0.0F) {
            return 0.0F;
        }
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);
        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }

}
