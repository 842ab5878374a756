/*
 * Chooses the recommendation for a requested basic chart type. When the field layout suits
 * faceting, it rewrites progress-bar, dashboard and box-plot requests to their faceted variants
 * and other facet-compatible types to FACETED_CHART; otherwise it echoes the requested type back.
 * recommend asks isFacetChartApplicable first, whose counting rule depends on the requested type,
 * then either builds a faceted result in buildChartRecommend or returns a single full-score match.
 */
package com.zensadex.tools.charts.factory.recommend;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.factory.ChartRecommendFactory;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.response.ChartRecommend;
import com.zensadex.tools.charts.model.response.MatchChart;
import com.zensadex.tools.charts.strategy.ChartStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasicChartRecommendFactory implements ChartRecommendFactory {
    private final Map<BasicChartTypeEnum, ChartStrategy> chartStrategyMap;

    /**
     * Requested types that become the plain FACETED_CHART when faceting applies. Progress bar,
     * dashboard and box plot are caught by their own branches before this set is checked, and
     * funnel is rejected.
     */
    private static final Set<BasicChartTypeEnum> FACET_COMPATIBLE_CHARTS = Set.of(
            BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART,
            BasicChartTypeEnum.BAR_CHART,
            BasicChartTypeEnum.HORIZONTAL_BAR_CHART,
            BasicChartTypeEnum.DISCRETE_LINE_CHART,
            BasicChartTypeEnum.PIE_CHART,
            BasicChartTypeEnum.RADAR_CHART,
            BasicChartTypeEnum.RANGE_BAR_CHART,
            BasicChartTypeEnum.RANGE_COLUMN_CHART,
            BasicChartTypeEnum.ROSE_CHART,
            BasicChartTypeEnum.SCATTER_CHART
    );

    public BasicChartRecommendFactory(Map<BasicChartTypeEnum, ChartStrategy> chartStrategyMap) {
        this.chartStrategyMap = chartStrategyMap;
    }

    @Override
    public boolean supports(BasicChartTypeEnum chartType) {
        // Claims every type except TABLE and FACETED_CHART, the two types that
        // TableChartRecommendFactory and FacetedChartRecommendFactory claim.
        return !BasicChartTypeEnum.TABLE.equals(chartType) && !BasicChartTypeEnum.FACETED_CHART.equals(chartType);
    }

    @Override
    public ChartRecommend recommend(List<ChartField> columns, Object data, BasicChartTypeEnum checkType) {
        // 判断是否支持分面图
        boolean isFacetChartApplicable = isFacetChartApplicable(columns, checkType);
        // Branch order matters here: the funnel check comes first so that an applicable funnel
        // layout throws. Funnel goes through the axis-based rule in isFacetChartApplicable, so
        // whether it throws depends on the field layout and not on the type alone.
        if (isFacetChartApplicable && checkType.equals(BasicChartTypeEnum.FUNNEL_CHART)) {
            // 漏斗图不支持转分面图
            throw new IllegalArgumentException("基础图表转分面图算法不支持漏斗图");
        }
        // 进度条转分面图
        else if (isFacetChartApplicable && checkType.equals(BasicChartTypeEnum.PROGRESS_BAR_CHART)) {
            return buildChartRecommend(columns, BasicChartTypeEnum.PROGRESS_TO_FACETED_CHART, checkType);
        }
        // 刻度图表转分面图
        else if (isFacetChartApplicable && checkType.equals(BasicChartTypeEnum.DASHBOARD_CHART)) {
            return buildChartRecommend(columns, BasicChartTypeEnum.DASHBOARD_TO_FACETED_CHART, checkType);
        }
        // 箱形图转分面图
        else if (isFacetChartApplicable && checkType.equals(BasicChartTypeEnum.BOX_PLOT_CHART)) {
            return buildChartRecommend(columns, BasicChartTypeEnum.BOX_PLOT_TO_FACETED_CHART, checkType);
        } // 分面图
        else if (isFacetChartApplicable && FACET_COMPATIBLE_CHARTS.contains(checkType)) {
            return buildChartRecommend(columns, BasicChartTypeEnum.FACETED_CHART, checkType);
        } else {
            // Faceting does not apply, or the type has no faceted form. The requested type is
            // echoed with one full-score match and no alias, and markTypes is left unset here,
            // while buildChartRecommend sets an empty list.
            ChartRecommend recommend = new ChartRecommend();
            recommend.setChartType(checkType);
            recommend.setMaxScore(100f);
            recommend.setMachCharts(List.of(new MatchChart(checkType, null, 100f)));
            return recommend;
        }
    }

    /**
     * The result reports the faceted type, while each match keeps the requested checkType and
     * names one measure by alias at score 100. Only mdType is filtered, so series-typed measures
     * are included too, and with no measures the match list is empty.
     */
    private ChartRecommend buildChartRecommend(List<ChartField> columns,
                                               BasicChartTypeEnum setChartType,
                                               BasicChartTypeEnum checkType) {
        ChartRecommend recommend = new ChartRecommend();
        recommend.setMaxScore(100f);
        recommend.setChartType(setChartType);
        List<ChartField> measureFields = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).toList();
        List<MatchChart> machCharts = new ArrayList<>();
        for (ChartField item : measureFields) {
            MatchChart matchChart = new MatchChart(checkType, item.getAlias(), 100f);
            machCharts.add(matchChart);
        }
        recommend.setMachCharts(machCharts);
        recommend.setMarkTypes(List.of());
        return recommend;
    }

    /**
     * 判断是否适用于分面图
     *
     * @param columns   表头字段列表
     * @param checkType 检测图表类型
     * @return true-适用 false-不适用
     */
    private boolean isFacetChartApplicable(List<ChartField> columns, BasicChartTypeEnum checkType) {
// column的特值, 如果支持分面图，则返回true
        if (checkType.equals(BasicChartTypeEnum.PROGRESS_BAR_CHART)) {
            // Progress bar counts all fields, series included. One measure alone, one dimension
            // alone, or exactly one of each gives false; any other pair returns true, e.g. two
            // measures with no dimension.
            long measureCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).count();
            long dimensionCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).count();
            if (measureCount == 1 && dimensionCount == 0) {
                return false;
            } else if (measureCount == 0 && dimensionCount == 1) {
                return false;
            } else return measureCount != 1 || dimensionCount != 1;
        } else if (checkType.equals(BasicChartTypeEnum.DASHBOARD_CHART)) {
            // Unlike progress bar, one measure with one dimension counts as facet-applicable here;
            // only a lone measure or a lone dimension gives false.
            long measureCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).count();
            long dimensionCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).count();
            if (measureCount == 1 && dimensionCount == 0) {
                return false;
            } else if (measureCount == 0 && dimensionCount == 1) {
                return false;
            } else return true;
        } else {
            // A layout that fills only the X axis or only the Y axis is not faceted. When both
            // axes are used, or neither, the decision falls to the counts below.
            long rowsCount = columns.stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).count();
            long colCount = columns.stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).count();
            if (rowsCount > 0 && colCount == 0) {
                return false;
            } else if (colCount > 0 && rowsCount == 0) {
                return false;
            }
// x、y轴里的维度数量
            long dimensionsCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && !p.getOperateType()
                    .equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).count();
// x、y轴里的指标数量
            long measuresCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && !p.getOperateType()
                    .equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).count();
            // The three cases amount to: at least one dimension, at least one measure, and at
            // least three such fields in total, series fields not counted. Example: one dimension
            // and two measures gives true; one of each gives false.
            return dimensionsCount == 1 && measuresCount >= 2 ||
                    // 当 dimensionsCount=1 时，measuresCount=2,3,4,...,n
                    dimensionsCount >= 2 && measuresCount == 1 ||
                    // dimensionsCount=2,3,4,...,n measuresCount=1
                    dimensionsCount >= 2 && measuresCount >= 2;

            // dimensionsCount=2,3,4,...,n measuresCount=2,3,4,...,n
        }

    }

}
