package com.zensadex.tools.charts.strategy.types;

import com.zensadex.tools.charts.annotation.ChartStrategyAuthRegister;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.strategy.BaseChartStrategy;

import java.util.List;

/**
 * 表格策略（兜底策略）
 */
@ChartStrategyAuthRegister(
        type = BasicChartTypeEnum.TABLE,
        name = "表格",
        description = "兜底的策略任务情况都满足"
)
public class TableStrategy extends BaseChartStrategy {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.TABLE;
    }

    @Override
    public Integer getPriority() {
        // Priority 2 is the base score, but it is added only when some component score is
        // non-zero.
        return 2;
    }

    /**
     * 字段匹配分：表格最低分。
     * @param columns 字段列表
     * @return 固定返回 0.0 分
     */
    @Override
    public float calcColumnMatchScore(List<ChartField> columns) {
        return 0.0F;
    }

    /**
     * 数据特征匹配分：表格最低分。
     * @param columns 字段列表
     * @param data 数据
     * @return 固定返回 0.0 分
     */
    @Override
    public float calcDataFeatureMatchScore(List<ChartField> columns, Object data) {
        return 0.0F;
    }

    /**
     * 用户权重得分：表格最低分。
     * @param columns 字段列表
     * @return 固定返回 0.0 分
     */
    @Override
    public float calcUserWeightScore(List<ChartField> columns) {
        return 0.0F;
    }

    /**
     * 表格综合得分计算
     * 各项得分均为 0 时返回 0，否则返回基础分与各项得分之和
     * @param columns 字段列表
     * @param data 数据
     * @return 综合得分
     */
    @Override
    public float getMatchScore(List<ChartField> columns, Object data) {
        float baseScore = getPriority();
        float columnMatchScore = calcColumnMatchScore(columns);
        // All three components are computed before the zero check. The other strategies instead
        // stop after a zero column score.
        float dataFeatureMatchScore = calcDataFeatureMatchScore(columns, data);
        float userWeightScore = calcUserWeightScore(columns);

        // 所有得分都为0时不给分
        if (columnMatchScore == 0.0F && dataFeatureMatchScore == 0.0F && userWeightScore == 0.0F) {
            return 0.0F;
        }

        return baseScore + columnMatchScore + dataFeatureMatchScore + userWeightScore;
    }
}
