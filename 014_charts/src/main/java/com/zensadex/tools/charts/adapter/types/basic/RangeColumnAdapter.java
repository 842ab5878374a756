/*
 * Turns query rows into a vertical range-column chart spec, where each X category carries a low
 * and a high Y value. getChartConfig first processes column aliases. It then picks the first
 * X-axis column and the first Y-axis column, requires them to be a dimension and a measure, and
 * passes both to convertQueryResult. That static helper rewrites each row so the low value sits
 * under the Y display name and the high value under that name plus "_max", which is the pair set
 * as yField. Display names are the original alias when present, else the alias.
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
import com.zensadex.tools.charts.model.response.range.RangeColumnChart;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.RANGE_COLUMN_CHART, name = "区间柱图", description = "区间柱图表数据适配器")
public class RangeColumnAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.RANGE_COLUMN_CHART;
    }

    /**
     * Alias processing runs before the X and Y lookups and before conversion, so
     * convertQueryResult matches row keys against the aliases as they stand after processing.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getChartConfig(ChartParam param, Object data) {
        //预处理字段别名，解决字段别名重复问题
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 获取x轴
        ChartField xColumnInfo = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .findFirst()
                .orElse(null);

        if (Objects.isNull(xColumnInfo)) {
            throw new ChartException("X轴字段不能为空");
        }

        // 获取Y轴
        ChartField yColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);
        if (yColumnInfo == null) {
            throw new ChartException("Y轴字段不能为空");
        }

        // Only the first X-axis and first Y-axis columns are checked and used; any further columns
        // with those roles are ignored by this method.
        if (!xColumnInfo.getMdType().equals(MdTypeEnum.DIMENSION.getType())) {
            throw new ChartException("X轴字段必须为维度类型");
        }

        if (!yColumnInfo.getMdType().equals(MdTypeEnum.MEASURE.getType())) {
            throw new ChartException("Y轴字段必须为度量类型");
        }


        // 数据处理
        List<Map<String, Object>> chartLineData = RangeColumnAdapter.convertQueryResult((List<LinkedHashMap<String, Object>>) data, xColumnInfo, yColumnInfo);


        RangeColumnChart<Object> chartRangeBarColumn = new  RangeColumnChart<>();

        // Both Y fields share one base name: with Y alias "sales" and original alias "Sales",
        // yField becomes ["Sales", "Sales_max"], matching the keys convertQueryResult writes for
        // the row keys "sales" and "sales_max".
        String yFieldName = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());
        chartRangeBarColumn.setYField(List.of(yFieldName, yFieldName + "_max"));

        chartRangeBarColumn.setXField(Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias()));

        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("data0");
        dataItem.setValues(chartLineData);
        chartRangeBarColumn.setData(dataItem);

        // Series and X use the same display name, so series grouping follows the X categories.
        chartRangeBarColumn.setSeriesField(Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias()));
        chartRangeBarColumn.setDirection(DirectionTypeEnum.VERTICAL.getCode());
        chartRangeBarColumn.setType(BasicChartTypeEnum.RANGE_COLUMN_CHART.getCode());

        return chartRangeBarColumn;
    }


    /**
     * Reports whether Double.parseDouble accepts the string, so besides plain decimals such as
     * "12.5" it also accepts forms like "1e3", "NaN" or " 7 " with surrounding spaces, while "abc"
     * returns false; callers pass only String values, never null.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Builds one new map per row. A key equal to the Y alias, or to the Y alias plus "_max", is
     * converted with the Y data type and renamed to the Y display name, plus "_max" for the
     * latter. The X alias is converted
     * with the X data type. Empty input gives an empty list, and null input throws
     * NullPointerException.
     */
    public static List<Map<String, Object>> convertQueryResult(
            List<LinkedHashMap<String, Object>> data, ChartField xField, ChartField yField) {

        // Output rows are HashMaps, so the column order of each LinkedHashMap input row is not
        // kept.
        List<Map<String, Object>> chartLineData = new ArrayList<>();

        for (Map<String, Object> row : data) {
            Map<String, Object> entry = new HashMap<>(row.size());
            Set<Map.Entry<String, Object>> entries = row.entrySet();
            // Keys are handled in the row's own order, which matters when several keys end on one
            // output name: with display name "Sales", both "sales_max" and "MAX(price)" become
            // "Sales_max", and the later one overwrites the earlier.
            for (Map.Entry<String, Object> entrySet : entries) {
                Object value = entrySet.getValue();
                String originalKey = entrySet.getKey();
                boolean isUpper = entrySet.getKey().equals(yField.getAlias() + "_max");
                if(entrySet.getKey().equals(yField.getAlias())||isUpper){
                    Integer dataTypeCode = yField.getDataType();
                    value = DataTypesConvertUtils.convertFieldValue(entrySet.getValue(), dataTypeCode);
                    originalKey = Optional.ofNullable(yField.getOriginalAlias()).orElse(yField.getAlias()) + (isUpper ? "_max" : "");
                }
                if (entrySet.getKey().equals(xField.getAlias())) {
                    Integer dataTypeCode = xField.getDataType();
                    value = DataTypesConvertUtils.convertFieldValue(entrySet.getValue(), dataTypeCode);
                    originalKey = Optional.ofNullable(xField.getOriginalAlias()).orElse(xField.getAlias());
                }
                // Null values, whether from the row or returned by convertFieldValue, become an
                // empty string, so no output entry holds null.
                if (value == null) {
                    value = "";
                }
                // Any key containing "max" in any case becomes "<Y name>_max", except the Y and X
                // aliases, which keep their names even when these contain "max".
                if(!entrySet.getKey().equals(yField.getAlias()) && !entrySet.getKey().equals(xField.getAlias()) && originalKey.toLowerCase().contains("max")){
                    originalKey = String.format("%s_max", Optional.ofNullable(yField.getOriginalAlias()).orElse(yField.getAlias()));
                }
                // Numeric strings are stored as Double, except in the X dimension column, so a
                // category "007" stays "007".
                if (value instanceof Number) {
                    // 如果值是数字，直接添加
                    entry.put(originalKey, value);
                } else if (value instanceof String && isNumeric((String) value) && !entrySet.getKey().equals(xField.getAlias())) {
                    // 如果值是字符串且可以转换为数字
                    entry.put(originalKey, Double.parseDouble((String) value));
                } else {
                    // 其他情况，保持原值
                    entry.put(originalKey, value);
                }
            }
            chartLineData.add(entry);
        }

        return chartLineData;
    }

}
