/*
 * Reshapes query results for a box plot split into facets. It finds the category dimension from
 * where measures are placed and turns the raw rows into box statistics for each matched field. It
 * returns a FacetedPlot whose rows, columns and indicators come from the chart's fields.
 * getChartConfig drives the flow; getCategoryDimensionsField, getRows and getColumns all sort
 * dimensions by index with nulls last, so the field picked as category is the same one the row or
 * column list drops. Each indicator carries a chart spec whose data values are the processed
 * records.
 */
package com.zensadex.tools.charts.adapter.types.faceted;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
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
 * 箱型图转分面图数据适配实现类
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.BOX_PLOT_TO_FACETED_CHART, name = "箱型图转分面图数据适配实现类", description = "箱型图转分面图表数据适配器")
public class BoxPlotFacetedAdapter extends BaseChartAdapter {
    /**
     * 获取图表类型
     *
     * @return 图表类型
     */
    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BOX_PLOT_TO_FACETED_CHART;
    }

    /**
     * Measures on the X axis mark the column side and measures on the Y axis the row side; with
     * neither, no category is found and a ChartException is thrown. When measures are on both axes
     * the column-side branch wins: the category comes from the row dimensions and only getRows
     * drops its last entry, which matches the condition passed to getColumns.
     */
    @Override
    public FacetedPlot<?> getChartConfig(ChartParam param, Object data) {
        // 检查列、行上是否放置了度量字段
        boolean colHasMeasure = param.getColumns().stream()
                .anyMatch(column -> column.getMdType().equals(MdTypeEnum.MEASURE.getType()) && column.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()));
        boolean rowHasMeasure = param.getColumns().stream()
                .anyMatch(column -> column.getMdType().equals(MdTypeEnum.MEASURE.getType()) && column.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));


        ChartField categoryField = getCategoryDimensionsField(param, rowHasMeasure, colHasMeasure);

        if (categoryField == null) {
            throw new ChartException("获取分类字段失败！");
        }

        // convertQueryResult turns the raw result into a list of maps. Each matched chart feeds
        // the previous output into processBoxPlotData, so entries that share a field are each
        // processed, not just once per field.
        List<Map<String, Object>> chartLineData = DataStatsUtils.convertQueryResult((List) data);
        List<String> categoryFields = param.getColumns().stream()
                .filter(column -> column.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .map(ChartField::getAlias).toList();
        for (MatchChart chartItem : param.getMachCharts()) {
            chartLineData = DataStatsUtils.processBoxPlotData(chartLineData, categoryFields, chartItem.getField(), categoryField);
        }


        FacetedPlot<Object> result = new FacetedPlot<>();
        result.setRows(getRows(param, colHasMeasure));
        result.setColumns(getColumns(param, rowHasMeasure && !colHasMeasure));
        result.setIndicators(getIndicators(param, categoryField, chartLineData));
        result.setIndicatorsAsCol(false);
        result.setRecords(chartLineData);
        return result;
    }

    private List<IndicatorConfig> getIndicators(ChartParam param, ChartField categoryField, Object chartData) {
        List<IndicatorConfig> indicators = new ArrayList<>();

        // Entries are grouped by field and only the highest-scoring one per field is kept, so each
        // field gets one indicator. groupingBy builds a HashMap here, so indicator order need not
        // follow the input order.
        List<MatchChart> matchCharts = param.getMachCharts().stream()
                .collect(Collectors.groupingBy(MatchChart::getField))
                .values().stream()
                .map(charts -> charts.stream()
                        .max(Comparator.comparingDouble(MatchChart::getScore))
                        .orElse(null))
                .filter(Objects::nonNull)
                .toList();
        // The first column with the series operate type, if any, sets seriesField; otherwise the
        // category alias is used.
        ChartField seriesField = param.getColumns().stream()
                .filter(filter -> filter.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
                .findFirst().orElse(null);
        for (MatchChart chartItem : matchCharts) {
            JSONObject chartSpec = new JSONObject();
            JSONObject dataConfig = new JSONObject();
            dataConfig.put("id", "data");
            dataConfig.put("values", chartData);
            chartSpec.put("type", chartItem.getChartType().getCode());
            // The statistic and outlier field names are fixed strings, so they have to agree with
            // the keys in the processed records.
            chartSpec.put("maxField", "maxField");
            chartSpec.put("medianField", "medianField");
            chartSpec.put("minField", "minField");
            chartSpec.put("q1Field", "q1Field");
            chartSpec.put("q3Field", "q3Field");
            chartSpec.put("xField", "xField");
            chartSpec.put("yField", chartItem.getField());
            chartSpec.put("seriesField", seriesField == null ? categoryField.getAlias() : seriesField.getAlias());
            chartSpec.put("outliersField", "outliers");
            // 配置离群点样式
            JSONObject outliersStyle = new JSONObject();
            outliersStyle.put("fill", "red");
            outliersStyle.put("size", 10);
            chartSpec.put("outliersStyle", outliersStyle);
            chartSpec.put("data", dataConfig);

            // The spec passed here is the same JSONObject that the lines below still change.
            IndicatorConfig indicatorConfig = new IndicatorConfig(chartItem.getField(), "auto", "chart", chartItem.getField(), "vchart", chartSpec);
            // This gives the same result as seriesField != null and is recomputed for each entry.
            // With a series, xField becomes the pair of "xField" and the series alias; without one
            // it is the category alias, replacing the placeholder set above.
            boolean seriesFieldExits = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.SERIES_TYPE.getCode().equals(p.getOperateType()));
            if (seriesFieldExits) {
                chartSpec.put("xField", List.of("xField", chartSpec.getString("seriesField")));
            } else {
                chartSpec.put("xField", categoryField.getAlias());
            }
            indicators.add(indicatorConfig);
        }
        return indicators;
    }

    /**
     * Collects the row dimensions sorted by index, with null indexes last. excludeLast drops the
     * final one because getCategoryDimensionsField uses it as the category field.
     */
    private List<DimensionConfig> getRows(ChartParam param, boolean excludeLast) {
        List<ChartField> dimensionFields = param.getColumns().stream()
                .filter(f -> f != null && f.getMdType() != null && f.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && f.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();

        // Math.max below keeps an empty list with excludeLast from passing -1 to limit, which
        // would throw. For three row dimensions indexed 0, 1 and null, excludeLast keeps the two
        // indexed ones.
        int limit = excludeLast ? dimensionFields.size() - 1 : dimensionFields.size();

        return dimensionFields.stream()
                .limit(Math.max(0, limit))
                .map(f -> new DimensionConfig(f.getAlias(), f.getAlias() != null ? f.getAlias() : f.getColumnName()))
                .collect(Collectors.toList());
    }

    /**
     * Mirrors getRows for X-axis dimensions and drops the last one when the category comes from
     * the columns.
     */
    private List<DimensionConfig> getColumns(ChartParam param, boolean excludeLast) {
        List<ChartField> dimensionFields = param.getColumns().stream()
                .filter(f -> f != null && f.getMdType() != null && f.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) && f.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();

        int limit = excludeLast ? dimensionFields.size() - 1 : dimensionFields.size();

        return dimensionFields.stream()
                .limit(Math.max(0, limit))
                .map(f -> new DimensionConfig(f.getAlias(), f.getAlias() != null ? f.getAlias() : f.getColumnName()))
                .collect(Collectors.toList());
    }

    /**
     * 获取分类维度字段
     *
     * @param param       参数
     * @param rowHasMeasure 是否行有度量
     * @param colHasMeasure 是否列有度量
     * @return 分类维度字段
     */
    private ChartField getCategoryDimensionsField(ChartParam param, boolean rowHasMeasure, boolean colHasMeasure) {
        // Returns null when no measure is on either axis, which the caller turns into an
        // exception.
        ChartField categoryDimensionField = null;

        if (colHasMeasure) {
            // Null indexes sort last, as in getRows and getColumns.
            List<ChartField> rowDimensions = param.getColumns().stream()
                    .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                    .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                    .toList();
            if (rowDimensions.isEmpty()) {
                throw new ChartException("缺失行字段");
            }
            // The highest-indexed row dimension becomes the category; because the sort is stable,
            // among null indexes the last in input order wins.
            categoryDimensionField = rowDimensions.getLast();
        } else if (rowHasMeasure) {
            List<ChartField> colDimensions = param.getColumns().stream()
                    .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                    .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                    .toList();
            // This branch runs only when measures are on the Y axis and not on X, so a missing
            // X-axis dimension is an error here.
            if (colDimensions.isEmpty()) {
                throw new ChartException("缺失列字段");
            }
            categoryDimensionField = colDimensions.getLast();
        }

        return categoryDimensionField;
    }
}
