/*
 * Empty abstract base for ChartStrategy implementations; it adds no members.
 */
package com.zensadex.tools.charts.strategy;

public abstract class BaseChartStrategy implements ChartStrategy {
}
