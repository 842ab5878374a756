/*
 * Builds a box plot config from one X-axis dimension column as the category and one Y-axis measure
 * column as the value. The rows are converted by column type and handed to
 * DataStatsUtils.processBoxPlotData, which groups them by category and the optional series column.
 * The result is wrapped in a BoxPlotChartConfig whose statistic fields are fixed key names, with
 * red outlier points and all processed rows in a single DataItem.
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
import com.zensadex.tools.charts.model.response.boxPlot.BoxPlotChartConfig;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.List;
import java.util.Map;

/**
 * 箱型图数据适配器
 * 将查询结果转换为箱型图所需的数据格式
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.BOX_PLOT_CHART, name = "箱型图", description = "箱型图表数据适配器")
public class BoxPlotAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BOX_PLOT_CHART;
    }

    @Override
    public Object getChartConfig(ChartParam param, Object data) {
        // 获取分类字段（横坐标）
        ChartField categoryField = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).findFirst().orElse(null);
        if (categoryField == null) {
            throw new ChartException("分类字段不能为空，且只能为维度字段");
        }

        // 获取值字段（纵坐标）
        ChartField valueField = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);
        if (valueField == null) {
            throw new ChartException("值字段不能为空，且只能为度量字段");
        }

        // 转换数据格式
        List<Map<String, Object>> rawData = DataTypesConvertUtils.convertDataByFieldType((List<Map<String, Object>>) data, param.getColumns());

        // 处理字段别名
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 处理箱型图数据（计算五数概括法）
        ChartField seriesField = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);
        // Aliases are read after processColumnAliases has run. Grouping uses the category alias
        // alone, and the whole series field is passed along for sub-grouping.
        List<Map<String, Object>> boxPlotData = DataStatsUtils.processBoxPlotData(rawData, List.of(categoryField.getAlias()), valueField.getAlias(), seriesField);

        // 构建最终响应结构（适配前端规范）
        BoxPlotChartConfig<Object> boxPlotChart = new BoxPlotChartConfig<>();
        // These are fixed key names rather than column aliases, set the same way for every
        // request.
        boxPlotChart.setMinField("minField");
        boxPlotChart.setQ1Field("q1Field");
        boxPlotChart.setMedianField("medianField");
        boxPlotChart.setQ3Field("q3Field");
        boxPlotChart.setMaxField("maxField");
        boxPlotChart.setOutliersField("outliers");
        boxPlotChart.setSeriesField(seriesField == null ? categoryField.getAlias() : seriesField.getAlias());
        // Without a series column, xField is the single string "xField". With one, it becomes the
        // list ["xField", series alias], so boxes are grouped first by category and then by
        // series; for example, a series alias "region" gives ["xField", "region"].
        boxPlotChart.setXField(seriesField == null ? "xField" : List.of("xField", boxPlotChart.getSeriesField()));
        // 样式配置
        BoxPlotChartConfig.OutliersStyle outliersStyle = new BoxPlotChartConfig.OutliersStyle();
        outliersStyle.setFill("red");
        outliersStyle.setSize(10);
        boxPlotChart.setOutliersStyle(outliersStyle);
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("id0");
        dataItem.setValues(boxPlotData);
        boxPlotChart.setData(dataItem);
        boxPlotChart.setType(BasicChartTypeEnum.BOX_PLOT_CHART.getCode());
        return boxPlotChart;
    }
}
