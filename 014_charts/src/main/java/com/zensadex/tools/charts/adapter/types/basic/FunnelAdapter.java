/*
 * Turns query rows into a funnel chart config: the rows are first converted by field type, then
 * any column that is missing or null in a row gets a default based on its type, and then the first
 * X-axis dimension becomes the category and the first Y-axis measure becomes the value.
 * getChartConfig drives the whole flow and calls getDefaultValueByType for each gap. The rows are
 * changed in place and handed to the result in their original order. Column aliases are processed
 * before the two fields are picked, so their names come from what that step leaves.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DataTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.funnel.ChartFunnel;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 根据图表原数据转换成官方模板
 *
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.FUNNEL_CHART, name = "漏斗图", description = "漏斗图表数据适配器")
public class FunnelAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.FUNNEL_CHART;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public ChartFunnel<?> getChartConfig(ChartParam param, Object data) {
        // Checked first because both the default-filling loop and the field lookups walk the
        // column list; a missing list stops here with a chart error.
        if (param.getColumns() == null) {
            throw new ChartException("字段信息为空");
        }

        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());

        // 填充缺失字段的默认值
        for (Map<String, Object> row : chartLineData) {
            if (row == null) {continue;}

            // 遍历所有列字段
            for (ChartField column : param.getColumns()) {
                if (column == null) {continue;}

                String fieldName = column.getColumnName();
                Integer dataTypeCode = column.getDataType();

                // 如果字段不存在或为null，则填充默认值
                if (fieldName != null && (!row.containsKey(fieldName) || row.get(fieldName) == null)) {
                    Object defaultValue = getDefaultValueByType(dataTypeCode);
                    row.put(fieldName, defaultValue);
                }
            }
        }

        DataStatsUtils.processColumnAliases(param.getColumns());
        ChartField categoryField = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .findFirst()
                .orElse(null);

        if (categoryField == null) {
            throw new ChartException("分类字段不能为空，且只能为维度字段");
        }

        ChartField valueField = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .findFirst()
                .orElse(null);

        if (valueField == null) {
            throw new ChartException("值字段不能为空，且只能为度量字段");
        }

        // The original alias is preferred and the alias is the fallback, so the chart reads the
        // row key the data was produced under.
        String xField = Optional.ofNullable(categoryField.getOriginalAlias()).orElse(categoryField.getAlias());
        String yField = Optional.ofNullable(valueField.getOriginalAlias()).orElse(valueField.getAlias());

        ChartFunnel<Object> chartFunnel = new ChartFunnel<>();
        chartFunnel.setCategoryField(xField);
        chartFunnel.setValueField(yField);

        DataItem<Object> dataItem = new DataItem<>();
        // The data set id is fixed, so each funnel config carries a single data set.
        dataItem.setId("funnel");
        dataItem.setValues(chartLineData);

        chartFunnel.setData(dataItem);
        chartFunnel.setType(BasicChartTypeEnum.FUNNEL_CHART.getCode());

        return chartFunnel;
    }

    /**
     * 根据数据类型获取默认值
     *
     * @param dataTypeCode 数据类型代码
     * @return 默认值
     */
    private static Object getDefaultValueByType(Integer dataTypeCode) {
        // A column with no data type code gets null, which leaves the row key present but still
        // null.
        if (dataTypeCode == null) {
            return null;
        }

        DataTypeEnum dataType = DataTypeEnum.getDataType(dataTypeCode);
        switch (dataType) {
            case STRING:
                return "";
            case NUMBER:
                return 0.0;
            case TIME:
                return new Date(0); // 1970-01-01 00:00:00
            default:
                return null;
        }
    }
}
