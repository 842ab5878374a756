package com.zensadex.tools.charts.adapter;

/**
 * 所有图表适配器的基类
 */
public abstract class BaseChartAdapter implements ChartAdapter {
}
