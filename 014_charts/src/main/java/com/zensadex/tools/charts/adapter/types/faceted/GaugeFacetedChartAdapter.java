/*
 * Builds a faceted plot config for the gauge-to-faceted chart type from the chart field settings
 * and the query rows. getChartConfig first rejects any Y-axis dimension. It then derives the row
 * and column dimension lists, one indicator spec per matched measure, and the record list, and
 * packs them into one FacetedPlot. The indicator builder uses two X-axis fields picked in
 * different ways: the category is the last one after sorting by index, and the skipped field is
 * the first one in input order. Every helper orders fields by index, with a null index sorting
 * last.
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
 * @Description: 仪表盘转分面图数据实现类
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.DASHBOARD_TO_FACETED_CHART, name = "仪表盘转分面图数据适配实现类", description = "仪表盘转分面图表数据适配器")
public class GaugeFacetedChartAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        // Returns the same enum constant the registration annotation names, so the registered type
        // and the reported type agree.
        return BasicChartTypeEnum.DASHBOARD_TO_FACETED_CHART;
    }

    /**
     * data must be a List, or the cast near the end throws ClassCastException. Rows, columns and
     * indicators all come from param.getColumns() and param.getMachCharts().
     */
    @Override
    public FacetedPlot<?> getChartConfig(ChartParam param, Object data) {

        //Y轴值配置项不允许维度字段
        boolean valueExitsDimension = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
        // Checked before anything is built, so a config with a Y-axis dimension yields no partial
        // result and only measures reach the value slot.
        if (valueExitsDimension) {
            throw new ChartException("仪表盘图值配置项仅支持度量字段");
        }

        // X轴是否度量字段
        boolean colHasMeasure = param.getColumns().stream()
                .anyMatch(column -> column.getMdType().equals(MdTypeEnum.MEASURE.getType())
                        && column.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()));
        // X轴数据字段取最后一个配置项字段
        ChartField categoryField = getCategoryDimensionsField(param);

        FacetedPlot<Object> result = new FacetedPlot<>();
        // colHasMeasure drives getRows: when any X-axis field is a measure, the last Y-axis
        // dimension by index is left out of the rows.
        result.setRows(getRows(param, colHasMeasure));
        result.setColumns(getColumns(param));
        // categoryField is null when there is no X-axis field, and getIndicators then uses each
        // matched measure as its own category.
        result.setIndicators(getIndicators(param, categoryField));

        // Each indicator spec reads its own measure's key as its value.
        List<Map<String, Object>> chartLineData = DataStatsUtils.convertQueryResult((List) data);

        result.setIndicatorsAsCol(true);
        result.setRecords(chartLineData);
        return result;
    }

    /**
     * 封装图表配置信息
     */
    private List<IndicatorConfig> getIndicators(ChartParam param, ChartField categoryField) {
        List<IndicatorConfig> indicators = new ArrayList<>();
        // Keeps one match per field, the one with the highest score. For example, (sales, 0.6),
        // (sales, 0.9) and (profit, 0.4) give sales at 0.9 and profit at 0.4. groupingBy collects
        // into a HashMap by default, so the loop below runs in that map's order, not the input
        // order.
        List<MatchChart> matchCharts = param.getMachCharts().stream().collect(Collectors.groupingBy(MatchChart::getField)).values().stream().map(charts -> charts.stream().max(Comparator.comparingDouble(MatchChart::getScore)).orElse(null)).filter(Objects::nonNull).toList();

        //X轴配置项
        ChartField seriesField = param.getColumns().stream()
                .filter(filter -> filter.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .findFirst().orElse(null);

        for (MatchChart chartItem : matchCharts) {
            //如果维度字段和分类字段相同直接跳过
            if (seriesField != null && chartItem.getField().equals(seriesField.getAlias())) {
                // A match on the first X-axis field in input order gets no indicator, so that axis
                // field produces no chart of its own.
                continue;
            }


            // Each indicator gets a fresh spec and data object. The data entry carries only the id
            // "data" and holds no rows of its own.
            JSONObject chartSpec = new JSONObject();
            JSONObject dataConfig = new JSONObject();
            dataConfig.put("id", "data");

            chartSpec.put("type", chartItem.getChartType().getCode());
            chartSpec.put("direction", "horizontal");

            chartSpec.put("valueField", chartItem.getField());
            // With X fields region at index 1 and city at index 2, the category is city for every
            // indicator. With no X field, a match on sales uses sales as both value and category.
            chartSpec.put("categoryField", categoryField == null ? chartItem.getField() : categoryField.getAlias());
            chartSpec.put("stack", false);
            chartSpec.put("data", dataConfig);
            IndicatorConfig indicatorConfig = new IndicatorConfig(chartItem.getField(), "auto", "chart", chartItem.getField(), "vchart", chartSpec);
            indicators.add(indicatorConfig);
        }
        return indicators;
    }

    /**
     * 获取行维度配置
     *
     * @param param         图表选项相关参数
     * @param containsNoVal 是否排除最后一个行维度
     * @return 行维度配置项
     */
    private List<DimensionConfig> getRows(ChartParam param, boolean containsNoVal) {
        // 筛选出Y轴维度字段，并按 index 字段排序（如果 index 为 null，设置一个默认值，例如 Integer.MAX_VALUE）
        List<ChartField> dimensionFields = param.getColumns().stream()
                .filter(f -> f != null && f.getMdType() != null)
                .filter(f -> f.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && f.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();

        // When the flag is set, one field is dropped. Math.max(0, limit) holds an empty list at
        // zero, because Stream.limit throws IllegalArgumentException on a negative size. For
        // example, 3 dimensions with the flag give 2 rows, and 0 dimensions give -1, which is
        // clamped to 0.
        int limit = containsNoVal ? dimensionFields.size() - 1 : dimensionFields.size();

        // 转换为 DimensionConfig 对象
        return dimensionFields.stream().limit(Math.max(0, limit))
                .map(f -> new DimensionConfig(
                        f.getAlias(),
                        f.getAlias() != null ? f.getAlias() : f.getColumnName()
                ))
                .collect(Collectors.toList());
    }

    /**
     * 获取列维度配置
     *
     * @param param 图表选项相关参数
     * @return 列维度配置项
     */
    private List<DimensionConfig> getColumns(ChartParam param) {
        // 筛选出X轴维度字段，并按 index 字段排序（如果 index 为 null，设置一个默认值，例如 Integer.MAX_VALUE）
        List<ChartField> dimensionFields = param.getColumns().stream()
                .filter(f -> f != null && f.getMdType() != null)
                .filter(f -> f.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) && f.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE))
                .toList();


        // 转换为 DimensionConfig 对象
        return dimensionFields.stream()
                .map(f -> new DimensionConfig(
                        f.getAlias(),
                        f.getAlias()
                ))
                .toList();
    }

    /**
     * X轴字段
     *
     * @param param 参数
     * @return 按 index 排序后的最后一个X轴字段
     */
    private ChartField getCategoryDimensionsField(ChartParam param) {
        // 获取X轴最后一个字段
        List<ChartField> colDimensions = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .sorted(Comparator.comparingInt(f -> f.getIndex() != null ? f.getIndex() : Integer.MAX_VALUE)).toList();
        // Both measures and dimensions count here. A field with a null index sorts as
        // Integer.MAX_VALUE. The sort is stable, so for equal indexes the later field in the
        // list wins. Returns null when the X axis is empty.
        if (!colDimensions.isEmpty()) {
            return colDimensions.getLast();
        } else {
            return null;
        }
    }
}
