package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;

/**
 * 进度条图图表策略类
 */
@ChartStrategyAuthRegister(type = BasicChartTypeEnum.PROGRESS_BAR_CHART, name = "进度条图", description = "适用于 1 个维度 + 1 个度量的情况，通常用于展示各部分占比")
public class ProgressStrategy extends BaseChartStrategy {
    /**
     * 获取图表类型
     *
     * @return 图表类型
     */
    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.PROGRESS_BAR_CHART;
    }

    /**
     * 获取策略优先级
     *
     * @return 优先级
     */
    @Override
    public Integer getPriority() {
        // This priority is never added anywhere, because getMatchScore returns a constant.
        return 0;
    }

    /**
     * 计算字段匹配度分（0 - 30 分）
     * 仅支持 1 个度量 +1 个维度
     *
     * @param columns 图表字段配置
     * @return 字段匹配度分
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        // 计算度量字段数量
        long measureCount = columns.stream()
                .filter(field -> field != null && MdTypeEnum.MEASURE.getType().equals(field.getMdType())
                        && field.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .count();
        // 计算用于系列类型的维度字段数量
        long seriesFieldCount = columns.stream()
                .filter(field -> field != null && ChartColumnTypeEnum.SERIES_TYPE.getCode().equals(field.getOperateType()))
                .filter(field -> field.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .count();
        // 仅支持 1个度量 + 1个维度系列分类
        if (measureCount == 1 && seriesFieldCount == 1) {
            // This needs exactly one Y-axis measure and exactly one series-type dimension. The X
            // axis is not looked at.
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
        // This always returns 0, whatever the columns or data.
        return 0f;
    }

    /**
     * 计算图表维度均无用户反馈分（0 - 30 分）
     *
     * @param columns 图表字段配置
     * @return 用户反馈分
     */
    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        // This always returns 0, whatever the weights are.
        return 0f;
    }

    /**
     * 获取进度条图匹配度分数
     *
     * @param columns 图表字段配置
     * @param data    数据源
     * @return 匹配度分数
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        // This always returns 0. calcColumnMatchScore is never called, so this strategy scores 0
        // for every field layout.
        return 0f;
    }
}
