/*
 * Builds a word cloud spec from exactly one column, whose values name the words. getChartConfig
 * validates the column count before alias processing. convertQueryResult then rewrites each row so
 * the field's value sits under its display name and any count column sits under that name plus
 * "_COUNT". For a dimension that count key is set as the value field; for a measure no value field
 * is set. Display names use the original alias when present, else the alias.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.wordCloud.ChartWordCloud;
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

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.WORD_CLOUD_CHART, name = "词云图", description = "词云图图表数据适配器")
public class WordCloudAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.WORD_CLOUD_CHART;
    }

    /**
     * Both checks count the raw columns before alias processing, so exactly one column of any role
     * is accepted.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getChartConfig(ChartParam param, Object data) {
        //校验加载字段，词云只支持一个维度或者一个度量
        if(param.getColumns().isEmpty()){
            throw new ChartException("请至少拖拽1个维度或者1个度量字段");
        }
        if(param.getColumns().size() > 1){
            throw new ChartException("词云图只支持1个度量或者1个维度");
        }

        //预处理字段别名，解决字段别名重复问题
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 获取唯一字段
        ChartField xColumnInfo = param.getColumns().getFirst();

        // This check only fires when the single list element is itself null.
        if (Objects.isNull(xColumnInfo)) {
            throw new ChartException("字段不能为空");
        }

        String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());

        ChartWordCloud<Object> chartWordCloud = new ChartWordCloud<>();
        DataItem<Object> dataItem = new DataItem<>();
        // The data item is identified by the name "baseData" rather than by an id.
        dataItem.setName("baseData");
        // 数据处理
        List<Map<String, Object>> chartLineData = WordCloudAdapter.convertQueryResult((List<LinkedHashMap<String, Object>>) data, xColumnInfo);
        dataItem.setValues(chartLineData);
        chartWordCloud.setNameField(xField);
        chartWordCloud.setSeriesField(xField);
        // For a dimension with display name "city", the value field becomes "city_COUNT", the same
        // key convertQueryResult gives any row key containing "count".
        if (xColumnInfo.getMdType().equals(MdTypeEnum.DIMENSION.getType())) {
            chartWordCloud.setValueField(xField + "_COUNT"); // 维度字段以计数列作为值
        }
        chartWordCloud.setData(dataItem);
        chartWordCloud.setType(BasicChartTypeEnum.WORD_CLOUD_CHART.getCode());

        return chartWordCloud;
    }


    /**
     * Same rule as Double.parseDouble: "12.5", "1e3" and "NaN" pass, "abc" fails; only String
     * values reach it.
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
     * Builds one HashMap per row, so input column order is not kept. Unlike the range column
     * conversion, it also parses the field's own values as numbers, so a word "007" becomes 7.0.
     * Null values stay null. Empty input gives an empty list.
     */
    public static List<Map<String, Object>> convertQueryResult(List<LinkedHashMap<String, Object>> data, ChartField xField) {
        List<Map<String, Object>> chartLineData = new ArrayList<>();

        for (Map<String, Object> row : data) {
            Map<String, Object> entry = new HashMap<>(row.size());
            Set<Map.Entry<String, Object>> entries = row.entrySet();
            for (Map.Entry<String, Object> entrySet : entries) {
                Object value = entrySet.getValue();
                String originalKey = entrySet.getKey();
                // Only the key equal to the field alias is converted with the field's data type;
                // other keys keep their values apart from the numeric parsing below.
                if (entrySet.getKey().equals(xField.getAlias())) {
                    Integer dataTypeCode = xField.getDataType();
                    value = DataTypesConvertUtils.convertFieldValue(entrySet.getValue(), dataTypeCode);
                    originalKey = Optional.ofNullable(xField.getOriginalAlias()).orElse(xField.getAlias());
                }
                // Any key containing "count" in any case is renamed. For example, with name
                // "city", both "COUNT(*)" and "city_count" become "city_COUNT", and the later one
                // overwrites the earlier. The field itself keeps its name, even "country".
                if (!entrySet.getKey().equals(xField.getAlias()) && originalKey.toLowerCase().contains("count")) {
                    originalKey = String.format("%s_COUNT", Optional.ofNullable(xField.getOriginalAlias()).orElse(xField.getAlias()));
                }
                if (value instanceof Number) {
                    // 如果值是数字，直接添加
                    entry.put(originalKey, value);
                } else if (value instanceof String && isNumeric((String) value)) {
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
