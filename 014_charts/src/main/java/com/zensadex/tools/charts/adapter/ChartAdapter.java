package com.zensadex.tools.charts.adapter;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.model.params.ChartParam;

/**
 * 图表适配器总接口
 */
public interface ChartAdapter {
    /**
     * 获取适配器支持的图表类型
     */
    BasicChartTypeEnum getChartType();

    /**
     * 将图表配置参数转换为图表数据
     */
    Object getChartConfig(ChartParam param, Object chartData);
}
