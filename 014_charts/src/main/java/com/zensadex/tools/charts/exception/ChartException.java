/*
 * Unchecked exception carrying only a message, thrown by FacetedChartAdapter for invalid axis
 * layouts.
 */
package com.zensadex.tools.charts.exception;

/**
 * 图表异常（推荐、适配过程中的参数或数据错误）
 */
public class ChartException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ChartException(String message) {
        super(message);
    }
}
