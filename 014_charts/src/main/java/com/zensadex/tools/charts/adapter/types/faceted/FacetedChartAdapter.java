/*
 * Turns a chart request into a faceted table config in which each measure gets its own chart spec
 * inside the cells. getChartConfig requires measures on exactly one of the X and Y axes. On the
 * other axis, the dimension that sorts last by index is the category drawn inside each cell and is
 * dropped from that axis' headers. The highest-scoring match chart of each measure decides its
 * spec's layout, and the query rows are copied into records with dates as text.
 */
package com.zensadex.tools.charts.adapter.types.faceted;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DirectionTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.MatchChart;
import com.zensadex.tools.charts.model.response.faceted.DimensionConfig;
import com.zensadex.tools.charts.model.response.faceted.FacetedPlot;
import com.zensadex.tools.charts.model.response.faceted.IndicatorConfig;
import com.zensadex.tools.charts.utils.DataStatsUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 分面图数据适配实现类：每个度量按推荐出的图表类型绘制在分面表格的单元格里
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.FACETED_CHART, name = "分面图", description = "分面图表数据适配器")
public class FacetedChartAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.FACETED_CHART;
    }

    /**
     * The measures sit on one axis; the highest-index dimension on the other axis is the category
     * drawn inside each cell and is left out of that axis' headers.
     */
    @Override
    public FacetedPlot<?> getChartConfig(ChartParam param, Object data) {
        boolean colHasMeasure = hasMeasure(param, ChartColumnTypeEnum.X_AXIS);
        boolean rowHasMeasure = hasMeasure(param, ChartColumnTypeEnum.Y_AXIS);
        if (colHasMeasure && rowHasMeasure) {
            throw new ChartException("分面图行和列不能同时存在度量字段");
        }
        List<ChartField> rows = dimensions(param, ChartColumnTypeEnum.Y_AXIS);
        List<ChartField> cols = dimensions(param, ChartColumnTypeEnum.X_AXIS);
        List<ChartField> categoryAxis = colHasMeasure ? rows : cols;
        // Neither axis holding a measure, or no dimension on the axis opposite the measures,
        // leaves no category field.
        if (!(colHasMeasure || rowHasMeasure) || categoryAxis.isEmpty()) {
            throw new ChartException("获取分类字段失败！");
        }
        // Dimensions are sorted by index with a missing index last. For example, city at 0 and
        // region at 1 on X make region the category and leave city as the only column header.
        ChartField categoryField = categoryAxis.getLast();
        ChartField seriesField = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
                .findFirst().orElse(null);
        // With no series column, the series falls back to the category alias.
        String series = seriesField == null ? categoryField.getAlias() : seriesField.getAlias();

        List<IndicatorConfig> indicators = new ArrayList<>();
        // The best-scoring chart of each measure, in the order the measures were matched.
        Map<String, MatchChart> matchCharts = param.getMachCharts().stream()
                .collect(Collectors.toMap(MatchChart::getField, m -> m,
                        (a, b) -> b.getScore() > a.getScore() ? b : a, java.util.LinkedHashMap::new));
        // On equal scores the earlier match stays, because the merge takes b only when its score
        // is strictly higher.
        for (MatchChart chartItem : matchCharts.values()) {
            JSONObject chartSpec = new JSONObject();
            chartSpec.put("type", chartItem.getChartType().getCode());
            switch (chartItem.getChartType()) {
                // These types get a category field and a value field instead of x and y.
                case PIE_CHART, ROSE_CHART, RADAR_CHART -> {
                    chartSpec.put("categoryField", categoryField.getAlias());
                    chartSpec.put("valueField", chartItem.getField());
                }
                // A card has no category, only the measure value.
                case INDICATOR_CARD -> chartSpec.put("valueField", chartItem.getField());
                // Measures on X give a horizontal chart with the measure on x and the category on
                // y; otherwise the roles swap and the chart is vertical.
                default -> {
                    chartSpec.put("xField", colHasMeasure ? chartItem.getField() : categoryField.getAlias());
                    chartSpec.put("yField", colHasMeasure ? categoryField.getAlias() : chartItem.getField());
                    chartSpec.put("direction", colHasMeasure ? DirectionTypeEnum.HORIZONTAL.getCode() : DirectionTypeEnum.VERTICAL.getCode());
                }
            }
            // seriesField is written for every chart type, cards included.
            chartSpec.put("seriesField", series);
            JSONObject dataConfig = new JSONObject();
            dataConfig.put("id", "data");
            chartSpec.put("data", dataConfig);
            // Each indicator is keyed by its measure field, the same value written as valueField
            // in pie, rose, radar and card specs.
            indicators.add(new IndicatorConfig(chartItem.getField(), "auto", "chart", chartItem.getField(), "vchart", chartSpec));
        }

        FacetedPlot<Object> result = new FacetedPlot<>();
        // subList drops the last row dimension, which is the category, only when the measures are
        // on X. categoryAxis was checked to be non-empty, so size - 1 is never negative.
        result.setRows(headers(colHasMeasure ? rows.subList(0, rows.size() - 1) : rows));
        // Likewise, the last column dimension is dropped only when the measures are on Y.
        result.setColumns(headers(rowHasMeasure ? cols.subList(0, cols.size() - 1) : cols));
        result.setIndicators(indicators);
        // Measures on the X axis lay the charts out in columns.
        result.setIndicatorsAsCol(colHasMeasure);
        // data is cast unchecked to a list of row maps, and each row is copied with dates and
        // times formatted as text.
        result.setRecords(DataStatsUtils.convertQueryResult((List) data));
        return result;
    }

    private boolean hasMeasure(ChartParam param, ChartColumnTypeEnum axis) {
        return param.getColumns().stream()
                .anyMatch(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(axis.getCode()));
    }

    /**
     * Dimensions of one axis, sorted by index with a null index last.
     */
    private List<ChartField> dimensions(ChartParam param, ChartColumnTypeEnum axis) {
        return param.getColumns().stream()
                .filter(p -> Objects.equals(p.getMdType(), MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(axis.getCode()))
                .sorted(Comparator.comparingInt(p -> p.getIndex() != null ? p.getIndex() : Integer.MAX_VALUE))
                .toList();
    }

    /**
     * Each header carries the alias, and as its second value the alias again or, when the alias is
     * null, the column name.
     */
    private List<DimensionConfig> headers(List<ChartField> fields) {
        return fields.stream()
                .map(f -> new DimensionConfig(f.getAlias(), f.getAlias() != null ? f.getAlias() : f.getColumnName()))
                .collect(Collectors.toList());
    }
}
