/*
 * Produces a horizontal range-bar chart, where each bar for a Y-axis dimension value spans a start
 * and an end value of one X-axis measure. The rows must carry the measure's start under its alias
 * and its end under the alias plus "_max". convertQueryResult renames both keys to the display
 * name (original alias, else alias), converts them by field type and turns numeric strings into
 * doubles. getChartConfig checks the two axis fields first, then points the chart's X field at
 * that start/end pair.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DirectionTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.range.RangeBarChart;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.RANGE_BAR_CHART,
        name = "区间条图", description = "区间条图表数据适配器")
public class RangeBarAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.RANGE_BAR_CHART;
    }

    @Override
    public RangeBarChart<?> getChartConfig(ChartParam param, Object data) {
        // The alias step runs before any lookup here, while the pie and radar adapters convert
        // rows first. convertQueryResult matches row keys against the aliases as they stand after
        // this call.
        DataStatsUtils.processColumnAliases(param.getColumns());
        ChartField xColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .findFirst().orElse(null);
        if (xColumnInfo == null) {
            throw new ChartException("X轴字段不能为空");
        }
        ChartField yColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .findFirst().orElse(null);
        if (yColumnInfo == null) {
            throw new ChartException("Y轴字段不能为空");
        }
        // Both types are checked only after both fields are found, so a missing field is reported
        // before a wrong type.
        if (!MdTypeEnum.DIMENSION.getType().equals(yColumnInfo.getMdType())) {
            throw new ChartException("Y轴字段必须为维度类型");
        }
        if (!MdTypeEnum.MEASURE.getType().equals(xColumnInfo.getMdType())) {
            throw new ChartException("X轴字段必须为度量类型");
        }
        // Only the first X-axis and first Y-axis columns take part; keys of other columns pass
        // through unrenamed.
        List<Map<String, Object>> chartLineData = RangeBarAdapter.convertQueryResult((List<LinkedHashMap<String, Object>>) data, xColumnInfo, yColumnInfo);

        RangeBarChart<Object> chartRangeBarColumn = new RangeBarChart<>();
        chartRangeBarColumn.setYField(Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias()));
        String xFieldName = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
        // These two names must match the keys convertQueryResult writes. With display name "cost",
        // each row holds "cost" as the bar's start and "cost_max" as its end.
        chartRangeBarColumn.setXField(List.of(xFieldName, xFieldName + "_max"));
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("data0");
        dataItem.setValues(chartLineData);
        chartRangeBarColumn.setData(dataItem);
        // The series field is the same Y-axis name, so each category value forms its own series.
        chartRangeBarColumn.setSeriesField(Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias()));
        chartRangeBarColumn.setDirection(DirectionTypeEnum.HORIZONTAL.getCode());
        chartRangeBarColumn.setType(BasicChartTypeEnum.RANGE_BAR_CHART.getCode());
        return chartRangeBarColumn;
    }

    public static List<Map<String, Object>> convertQueryResult(List<LinkedHashMap<String, Object>> data,
                                                               // 传入X轴指标字段
                                                               ChartField xField,
                                                               // 维度字段
                                                               ChartField yField) {
        List<Map<String, Object>> chartLineData = new ArrayList<>();
        for (Map<String, Object> row : data) {

            // A new HashMap is built per row, so the input rows stay untouched and their key order
            // is not kept.
            Map<String, Object> entry = new HashMap<>(row.size());
            Set<Map.Entry<String, Object>> entries = row.entrySet();
            for (Map.Entry<String, Object> entrySet : entries) {
                // 数据
                Object value = entrySet.getValue();
                // 字段
                String originalKey = entrySet.getKey();

                // The start key (alias) and end key (alias plus "_max") both use the X field's
                // data type. The end key keeps its suffix after renaming: alias "f1" with original
                // alias "cost" maps "f1" to "cost" and "f1_max" to "cost_max".
                if (entrySet.getKey().equals(xField.getAlias()) || entrySet.getKey().equals(xField.getAlias() + "_max")) {
                    Integer dataTypeCode = xField.getDataType();
                    value = DataTypesConvertUtils.convertFieldValue(entrySet.getValue(), dataTypeCode);
                    originalKey = Optional.ofNullable(xField.getOriginalAlias()).orElse(xField.getAlias());
                    if (entrySet.getKey().equals(xField.getAlias() + "_max")) {
                        originalKey += "_max";
                    }
                }
                // This test is separate from the X test, so if the Y alias equals an X key, the Y
                // conversion and name win.
                if (entrySet.getKey().equals(yField.getAlias())) {
                    Integer dataTypeCode = yField.getDataType();
                    value = DataTypesConvertUtils.convertFieldValue(entrySet.getValue(), dataTypeCode);
                    originalKey = Optional.ofNullable(yField.getOriginalAlias()).orElse(yField.getAlias());
                }
                // Null becomes an empty string, which fails isNumeric and so stays a string.
                if (value == null) {
                    value = "";
                }
                if (value instanceof Number) {
                    entry.put(originalKey, value);
                } else if (value instanceof String && isNumeric((String) value) && !entrySet.getKey().equals(yField.getAlias())) {
                    entry.put(originalKey, Double.parseDouble((String) value));
                } else {
                    entry.put(originalKey, value);
                }
            }
            chartLineData.add(entry);
        }
        return chartLineData;
    }

    /**
     * Relies on Double.parseDouble, which also accepts surrounding whitespace and forms such as
     * "NaN" or "1e3", so these count as numeric too.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
