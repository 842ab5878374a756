/*
 * Turns list-of-rows data into a pie chart response, where one X-axis dimension names the slices
 * and one Y-axis measure sizes them. getChartConfig first runs validateDataLegality, then picks
 * the two fields, rejects any series column, converts the rows by field type and wraps them as a
 * single data item. Field names in the response come from each column's original alias, or from
 * its alias when that is null.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.alibaba.fastjson.JSON;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.pie.ChartPie;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.PIE_CHART,
        name = "饼图", description = "饼图表数据适配器")
public class PieAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.PIE_CHART;
    }

    @Override
    public ChartPie<?> getChartConfig(ChartParam param, Object data) {
        validateDataLegality(param, data);
        // The category is the first column that is both on the X axis and a dimension; an X-axis
        // measure is skipped, and of two X-axis dimensions only the earlier one is used.
        ChartField categoryField = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) &&
                p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).findFirst().orElse(null);
        if (categoryField == null){
            throw new ChartException("分类字段不能为空，且只能为维度字段");
        }
        // The value is the first Y-axis measure. On the non-faceted path, validation only required
        // some Y-axis column, so a Y-axis dimension is first rejected here.
        ChartField valueColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()) &&
                p.getMdType().equals(MdTypeEnum.MEASURE.getType())).findFirst().orElse(null);
        if (valueColumnInfo == null){
            throw new ChartException("值字段不能为空，且只能为度量字段");
        }
        // A pie holds a single series, so any series-type column fails the request even when the
        // category and value fields are valid.
        boolean seriesFieldExists = param.getColumns().stream().anyMatch(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()));
        if (seriesFieldExists) {
            throw new ChartException("饼图不支持颜色标记字段，颜色标记仅适用于支持多系列数据的图表类型。");
        }
        // The converted rows, not the raw data, go into the response, and the alias step on the
        // next line runs after this conversion.
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());
        DataStatsUtils.processColumnAliases(param.getColumns());
        ChartPie<Object> chartPie = new ChartPie<>();
        // Optional falls back to the alias only when the original alias is null; an empty original
        // alias is kept.
        chartPie.setCategoryField(Optional.ofNullable(categoryField.getOriginalAlias()).orElse(categoryField.getAlias()));
        chartPie.setValueField(Optional.ofNullable(valueColumnInfo.getOriginalAlias()).orElse(valueColumnInfo.getAlias()));
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("id0");
        // fastjson's JSON.toJSON turns the list of maps into its JSON tree form before it becomes
        // the item's values.
        Object chartPieData = JSON.toJSON(chartLineData);
        dataItem.setValues(chartPieData);
        chartPie.setData(dataItem);
        chartPie.setType(BasicChartTypeEnum.PIE_CHART.getCode());
        return chartPie;
    }

    /**
     * 验证数据合法性
     */
    private void validateDataLegality(ChartParam param, Object data) {
        // The first check that fails throws a ChartException with its own message; data must be a
        // List because getChartConfig casts it to one.
        if (param == null) {
            throw new ChartException("图表参数不能为空");
        }
        if (data == null) {
            throw new ChartException("图表数据不能为空");
        }
        if (!(data instanceof List)) {
            throw new ChartException("图表数据格式不正确，应为列表类型");
        }
        //验证分类字段及值是否为空，饼图所需为维度及度量
        if (BasicChartTypeEnum.FACETED_CHART == param.getCheckChartType()){
            boolean rowExists = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.Y_AXIS.getCode().equals(p.getOperateType()));
            boolean colExists = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.X_AXIS.getCode().equals(p.getOperateType()));
            if (!rowExists) {
                throw new ChartException("饼图的行字段不能为空！");
            }
            if (!colExists) {
                throw new ChartException("饼图的列字段不能为空！");
            }
            boolean rowToMeasureExits = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.Y_AXIS.getCode().equals(p.getOperateType()) &&
                    p.getMdType().equals(MdTypeEnum.MEASURE.getType()));
            if (!rowToMeasureExits) {
                throw new ChartException("自动推断为饼图，饼图所需的行字段必须是度量字段");
            }
            boolean colToDimensionExits = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.X_AXIS.getCode().equals(p.getOperateType()) &&
                    p.getMdType().equals(MdTypeEnum.DIMENSION.getType()));
            if (!colToDimensionExits) {
                throw new ChartException("自动推断为饼图，饼图所需的列字段必须是维度字段");
            }
        } else {
            // Otherwise only the presence of an X-axis and a Y-axis column is checked; their types
            // are left to the lookups in getChartConfig.
            boolean categoryExists = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.X_AXIS.getCode().equals(p.getOperateType()));
            boolean valueExists = param.getColumns().stream().anyMatch(p -> ChartColumnTypeEnum.Y_AXIS.getCode().equals(p.getOperateType()));
            if (!categoryExists) {
                throw new ChartException("饼图分类不能为空！");
            }
            if (!valueExists) {
                throw new ChartException("饼图值不能为空！");
            }
        }
        //验证维度字段是否为空,度量字段必填
        boolean dimensionExists = param.getColumns().stream().anyMatch(p -> MdTypeEnum.DIMENSION.getType().equals(p.getMdType()));
        boolean measureExists = param.getColumns().stream().anyMatch(p -> MdTypeEnum.MEASURE.getType().equals(p.getMdType()));
        if (!dimensionExists) {
            throw new ChartException("饼图维度字段不能为空！");
        }
        if (!measureExists) {
            throw new ChartException("饼图度量字段不能为空！");
        }
    }
}
