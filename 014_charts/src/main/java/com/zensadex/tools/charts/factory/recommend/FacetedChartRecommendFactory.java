/*
 * Recommends a chart for a FACETED_CHART request by scoring the registered chart strategies
 * against the field layout. recommend first sends layouts with measures on both X and Y to a
 * scatter check. Next it collects per-measure mark types in getMarkTypes. It then either scores
 * each measure as a facet panel grouped by the dimension from getCategoryField (facetRecommend),
 * or scores the whole layout against the strategies of one mark type. When nothing fits, the
 * result falls back to CROSS_TABULATION. Exceptions inside the scoring loops are printed and that
 * strategy is skipped.
 */
package com.zensadex.tools.charts.factory.recommend;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MarkTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.factory.ChartRecommendFactory;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.response.ChartRecommend;
import com.zensadex.tools.charts.model.response.MarkTypeItem;
import com.zensadex.tools.charts.model.response.MatchChart;
import com.zensadex.tools.charts.strategy.ChartStrategy;
import com.zensadex.tools.charts.strategy.types.ScatterStrategy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FacetedChartRecommendFactory implements ChartRecommendFactory {
    /**
     * Only the values are scanned, and each strategy is matched by its own getChartType, not by
     * its key.
     */
    private final Map<BasicChartTypeEnum, ChartStrategy> chartStrategyMap;
    /**
     * Chart types allowed as panels inside a facet. Unlike the set in BasicChartRecommendFactory,
     * this one includes INDICATOR_CARD, and only facetRecommend applies it.
     */
    private static final Set<BasicChartTypeEnum> FACET_COMPATIBLE_CHARTS = Set.of(
            BasicChartTypeEnum.INDICATOR_CARD,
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
    public FacetedChartRecommendFactory(Map<BasicChartTypeEnum, ChartStrategy> chartStrategyMap) {
        this.chartStrategyMap = chartStrategyMap;
    }

    @Override
    public boolean supports(BasicChartTypeEnum chartType) {
        return BasicChartTypeEnum.FACETED_CHART.equals(chartType);
    }

    @Override
    public ChartRecommend recommend(List<ChartField> columns, Object data, BasicChartTypeEnum checkType) {
        ChartRecommend recommend = new ChartRecommend();
        // getCategoryField throws for a layout with a measure on both axes, so this check must run
        // before getMarkTypes and the facet branch. The scatter strategy is built here rather than
        // taken from the map, and its call is outside any try, so its exceptions propagate.
        if (columns.stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                && columns.stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))) {
            // 达到散点图条件，进行散点图匹配
            ChartStrategy scatterStrategy = new ScatterStrategy();
            float scatterMatchScore = scatterStrategy.getMatchScore(columns, data);
            if (scatterMatchScore > 0) {
                // A positive scatter score is reported as a fixed 100, not the computed value, and
                // markTypes stays unset on this path.
                recommend.setChartType(BasicChartTypeEnum.SCATTER_CHART);
                recommend.setMaxScore(100f);
                recommend.setMachCharts(List.of(new MatchChart(BasicChartTypeEnum.SCATTER_CHART, null, 100f)));
                return recommend;
            } else {
                // 不满足散点图条件，返回交叉表
                recommend.setChartType(BasicChartTypeEnum.CROSS_TABULATION);
                recommend.setMaxScore(100f);
                recommend.setMachCharts(List.of(new MatchChart(BasicChartTypeEnum.CROSS_TABULATION, null, 100f)));
                recommend.setMarkTypes(List.of());
                return recommend;
            }
        }
        // These mark types stay on the result even when the category field below is missing; only
        // the final fallback clears them.
        List<MarkTypeItem> markTypes = getMarkTypes(columns, data);
        recommend.setMarkTypes(markTypes);
        // 判断是否支持分面图
        boolean isFacetChartApplicable = isFacetChartApplicable(columns);
        if (isFacetChartApplicable) {
            ChartField categoryField = getCategoryField(columns);
            // Example: one dimension and two measures, all on X, pass the count check, but there
            // is no Y dimension to split by, so the result is still a cross tabulation.
            if (categoryField == null) {
                // 不适用，返回交叉表
                recommend.setChartType(BasicChartTypeEnum.CROSS_TABULATION);
                recommend.setMaxScore(100f);
                recommend.setMachCharts(List.of(new MatchChart(BasicChartTypeEnum.CROSS_TABULATION, null, 100f)));
                return recommend;
            }
            // One entry is made per measure and fitting panel chart, so a measure can appear
            // several times; maxScore stays 100 whatever the panel scores are.
            List<MatchChart> matchCharts = facetRecommend(columns, data, categoryField);
            recommend.setMachCharts(matchCharts);
            recommend.setChartType(BasicChartTypeEnum.FACETED_CHART);
            recommend.setMaxScore(100f);
            return recommend;
        } else {
            List<MatchChart> result = new ArrayList<>();
            // 图表标记（度量）类型
            ChartField measureField = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                    .findAny().stream().findAny().orElse(null);
            MarkTypeEnum markType = MarkTypeEnum.getMarkType(measureField == null ? "auto" : measureField.getMarkType());
            List<ChartStrategy> filteredStrategies = chartStrategyMap.values().stream()
                    .filter(p -> markType.getChartTypes().contains(p.getChartType()))
                    .toList();
            // Series fields are dropped before scoring, matching the series-free counts in
            // isFacetChartApplicable.
            List<ChartField> recommendColumns = columns.stream().filter(filter -> !filter.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).toList();
            for (ChartStrategy strategy : filteredStrategies) {
                try {
                    float score = strategy.getMatchScore(recommendColumns, data);
                    if (score > 0 && !strategy.getChartType().equals(BasicChartTypeEnum.FACETED_CHART)) {
                        result.add(new MatchChart(strategy.getChartType(), measureField == null ? null : measureField.getAlias(), score));
                    }
                } catch (Exception e) {
                    System.err.println("Error calculating match score for strategy " + strategy.getChartType() + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // The highest score wins, and on equal scores Stream.max keeps the one met first in
            // the map's iteration order. The full positive list is still returned as the matches.
            MatchChart maxMatchChart = result.stream()
                    .max(Comparator.comparing(MatchChart::getScore))
                    .orElse(null);
            if (maxMatchChart != null) {
                recommend.setChartType(maxMatchChart.getChartType());
                recommend.setMaxScore(maxMatchChart.getScore());
                recommend.setMachCharts(result);
                return recommend;
            } else {
                // 不适用，返回交叉表
                recommend.setChartType(BasicChartTypeEnum.CROSS_TABULATION);
                recommend.setMaxScore(100f);
                recommend.setMachCharts(List.of(new MatchChart(BasicChartTypeEnum.CROSS_TABULATION, null, 100f)));
                recommend.setMarkTypes(List.of());
                return recommend;
            }

        }

    }

    /**
     * 判断是否适用于分面图
     *
     * @param columns 表头字段列表
     * @return true-适用 false-不适用
     */
    private boolean isFacetChartApplicable(List<ChartField> columns) {
        // x、y轴里的维度数量
        long dimensionsCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && !p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).count();
        // x、y轴里的指标数量
        long measuresCount = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && !p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).count();
        // The same rule as the count step of the basic factory: at least one dimension, at least
        // one measure and three such fields in total, series not counted. No per-axis check is
        // made here.
        return (dimensionsCount == 1 && measuresCount >= 2) || // 当 dimensionsCount=1 时，measuresCount=2,3,4,...,n
                (dimensionsCount >= 2 && measuresCount == 1) || // dimensionsCount=2,3,4,...,n measuresCount=1
                (dimensionsCount >= 2 && measuresCount >= 2);   // dimensionsCount=2,3,4,...,n measuresCount=2,3,4,...,n
    }

    /**
     * Each measure becomes one facet panel, scored on the columns category, then series, then
     * measure. Every strategy that fits the measure's mark type, is facet-compatible and scores
     * above zero adds a match with that measure's alias.
     */
    private List<MatchChart> facetRecommend(List<ChartField> columns, Object data, ChartField categoryField) {
        List<MatchChart> result = new ArrayList<>();
        // x、y轴里的维度字段
        List<ChartField> dimensionColumns = columns.stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();
        // x、y轴里的指标字段
        List<ChartField> measureColumns = columns.stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .toList();
        // 系列字段
        ChartField seriesField = dimensionColumns.stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
                .findAny().orElse(null);
        for (ChartField measureColumn : measureColumns) {
            //如果 measureColumn.getMarkType()为空
            if (StringUtils.isEmpty(measureColumn.getMarkType())) {
                // 默认自动判断
                measureColumn.setMarkType("auto");
            }
            List<ChartField> recommendColumns = new ArrayList<>();
            if (categoryField != null) {
                recommendColumns.add(categoryField);
            }
            if (seriesField != null) {
                recommendColumns.add(seriesField);
            }
            recommendColumns.add(measureColumn);
            MarkTypeEnum markType = MarkTypeEnum.getMarkType(measureColumn.getMarkType());
            List<ChartStrategy> filteredStrategies = chartStrategyMap.values().stream()
                    .filter(p -> markType.getChartTypes().contains(p.getChartType()))
                    .filter(p -> FACET_COMPATIBLE_CHARTS.contains(p.getChartType()))
                    .toList();
            for (ChartStrategy strategy : filteredStrategies) {
                try {
                    float score = strategy.getMatchScore(recommendColumns, data);
                    if (score > 0 && !strategy.getChartType().equals(BasicChartTypeEnum.FACETED_CHART)) {
                        result.add(new MatchChart(strategy.getChartType(), measureColumn.getAlias(), score));
                    }
                } catch (Exception e) {
                    // A throwing strategy is skipped for this measure only; the remaining
                    // strategies and measures are still scored.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Takes the splitting dimension from the axis opposite the measures (row means Y, column means
     * X). Example: with a measure on X and Y dimensions at index 0, 2 and null, the null one is
     * picked, since a missing index sorts as Integer.MAX_VALUE and getLast takes the largest.
     * Returns null when neither axis holds a measure or the opposite axis has no dimension.
     */
    private ChartField getCategoryField(List<ChartField> columns) {
        boolean rowHasMeasure = columns.stream().anyMatch(column -> column.getMdType().equals(MdTypeEnum.MEASURE.getType())
                && column.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
        boolean colHasMeasure = columns.stream().anyMatch(column -> column.getMdType().equals(MdTypeEnum.MEASURE.getType())
                && column.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()));
        if (rowHasMeasure && colHasMeasure) {
            // recommend only reaches this method after its scatter check has already returned for
            // this same layout.
            throw new IllegalArgumentException("分面图行和列不能同时存在度量字段");
        }
        ChartField categoryDimensionField = null;

        if (colHasMeasure) {
            //行的维度中取最后一个字段
            List<ChartField> rowDimensions = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())
                            && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                    .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE)).toList();
            if (rowDimensions.isEmpty()) {
                return null;
            }
            categoryDimensionField = rowDimensions.getLast();
        } else if (rowHasMeasure) {
            List<ChartField> colDimensions = columns.stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())
                            && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                    .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE)).toList();
            if (colDimensions.isEmpty()) {
                return null;
            }
            categoryDimensionField = colDimensions.getLast();
        }
        return categoryDimensionField;
    }

    /**
     * 获取推荐图表的标记类型列表
     *
     * @param columns 图表字段列表
     * @param data    数据对象
     * @return 标记类型列表，每个元素包含字段别名和推荐的标记类型
     */
    private List<MarkTypeItem> getMarkTypes(List<ChartField> columns, Object data) {
        // For each measure, lists the codes of every mark type except AUTO that has a strategy
        // scoring above zero on the category plus that measure. A measure with no match still gets
        // an item with an empty list. Unlike facetRecommend, no series field is passed and
        // strategies are not limited to facet-compatible types.
        List<MarkTypeItem> result = new ArrayList<>();
        ChartField categoryField = getCategoryField(columns);

        // 获取每个MarkTypeEnum（跳过AUTO）对应的策略列表作为缓存，减少重复计算
        Map<MarkTypeEnum, List<ChartStrategy>> markTypeStrategyMap = new EnumMap<>(MarkTypeEnum.class);
        for (MarkTypeEnum markType : MarkTypeEnum.values()) {
            if (!markType.equals(MarkTypeEnum.AUTO)) {
                List<ChartStrategy> filteredStrategies = chartStrategyMap.values().stream()
                        .filter(p -> markType.getChartTypes().contains(p.getChartType()))
                        .toList();
                markTypeStrategyMap.put(markType, filteredStrategies);
            }
        }

        List<ChartField> measureColumns = columns.stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .toList();
        for (ChartField measureColumn : measureColumns) {
            List<ChartField> recommendColumns = new ArrayList<>();
            if (categoryField != null) {
                recommendColumns.add(categoryField);
            }
            recommendColumns.add(measureColumn);
            List<String> types = new ArrayList<>();
            // 遍历markType，只要有一个策略匹配得分大于0就记录该标记类型
            for (Map.Entry<MarkTypeEnum, List<ChartStrategy>> entry : markTypeStrategyMap.entrySet()) {
                MarkTypeEnum markType = entry.getKey();
                List<ChartStrategy> strategies = entry.getValue();
                boolean hasMatch = false;
                // Stops at the first positive score. A strategy that throws is skipped, and the
                // other strategies of this mark type are still scored.
                for (ChartStrategy strategy : strategies) {
                    try {
                        if (strategy.getMatchScore(recommendColumns, data) > 0) {
                            hasMatch = true;
                            break;
                        }
                    } catch (Exception e) {
                        // 记录异常日志
                        e.printStackTrace();
                    }
                }
                if (hasMatch) {
                    types.add(markType.getCode());
                }
            }
            MarkTypeItem markTypeItem = new MarkTypeItem();
            markTypeItem.setField(measureColumn.getAlias());
            markTypeItem.setTypes(types);
            result.add(markTypeItem);
        }
        return result;
    }


}
