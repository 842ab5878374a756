/*
 * Builds a rose chart spec from query rows that are first converted by column data type.
 * Categories come from the first column that is both a dimension and on the X axis, and values
 * come from the first measure on the Y axis. The optional series column falls back to the category
 * when absent. Field names in the spec use each column's original alias when present, else its
 * alias.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.rose.RoseChart;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.ROSE_CHART, name = "玫瑰图", description = "玫瑰图表数据适配器")
public class RoseAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.ROSE_CHART;
    }

    /**
     * Type conversion runs before alias processing here, so it sees the columns as passed in; this
     * method renames no row keys itself and uses the converted rows as they are.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public RoseChart<?> getChartConfig(ChartParam param, Object data) {
        // 应用类型转换：按照columns定义的类型进行转换
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());

        //预处理字段别名，解决字段别名重复问题
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 获取分类字段
        ChartField categoryField = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) &&
                        p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .findFirst().orElse(null);

        // An X-axis column that is a measure is skipped by the filter above, so unless another
        // column qualifies it leads to this error rather than a type error.
        if (categoryField == null) {
            throw new ChartException("分类字段不能为空，且只能为维度字段");
        }

        // 获取值字段
        ChartField valueField = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) &&
                        p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()))
                .findFirst().orElse(null);

        // Likewise a dimension on the Y axis is skipped, leaving this error when no Y-axis measure
        // exists.
        if (valueField == null) {
            throw new ChartException("值字段不能为空，且只能为度量字段");
        }

        // 获取系列字段（可选）
        ChartField seriesField = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
                .findFirst().orElse(null);

        RoseChart<Object> roseChart = new RoseChart<>();
        roseChart.setCategoryField(Optional.ofNullable(categoryField.getOriginalAlias()).orElse(categoryField.getAlias()));
        roseChart.setValueField(Optional.ofNullable(valueField.getOriginalAlias()).orElse(valueField.getAlias()));

        if (seriesField != null) {
            roseChart.setSeriesField(Optional.ofNullable(seriesField.getOriginalAlias()).orElse(seriesField.getAlias()));
        } else {
            roseChart.setSeriesField(Optional.ofNullable(categoryField.getOriginalAlias()).orElse(categoryField.getAlias()));
        }

        // Unlike the range column, scatter and word cloud adapters, this data item gets neither an
        // id nor a name.
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setValues(chartLineData);
        roseChart.setData(dataItem);
        roseChart.setType(BasicChartTypeEnum.ROSE_CHART.getCode());

        return roseChart;
    }
}
