/*
 * Builds a bar/column chart config from query rows. Aliases are processed, the rows are
 * type-converted, and mark lines are built from the converted rows when annotation config exists.
 * The columns are then validated so that the X axis holds only dimension columns and the Y axis
 * only measure columns. The first matching column on each axis, plus an optional series column,
 * supply the field names of a ChartBar that carries the rows under "values". Because mark lines
 * are built before validation, a ChartException from the column checks discards them.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.adapter.types.common.AggregateAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.bar.ChartBar;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 条形图表、柱状图表数据适配器
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.BAR_CHART, name = "柱状图", description = "柱状图表数据适配器")
public class BarAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.BAR_CHART;
    }


    @Override
    public ChartBar<?> getChartConfig(ChartParam param, Object data) {
        // 1.处理字段别名
        DataStatsUtils.processColumnAliases(param.getColumns());
        // 1.转换数据格式
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List<Map<String, Object>>) data, param.getColumns());
        // 构建图表辅助线配置
        List<MarkLine> markLineList = new ArrayList<>();
        if (param.getChartAnnotationConfig() != null) {
            // No direction is passed for bars, whereas the area adapter derives one from its
            // dimension column.
            markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, null);
        }
        // 2.处理字段别名
        DataStatsUtils.processColumnAliases(param.getColumns());
        // 判断x轴是否维度类型
        boolean xMeasureField = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()));
        if (xMeasureField) {
            throw new ChartException("x轴仅支持维度字段");
        }
        // 获取x轴字段和y轴字段
        ChartField xColumnInfo = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).findFirst().orElse(null);
        if (xColumnInfo == null) {
            throw new ChartException("X轴字段不能为空");
        }

        // 判断y轴是否度量类型
        boolean yMeasureField = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
        if (yMeasureField) {
            throw new ChartException("y轴仅支持度量字段");
        }
        ChartField yColumnInfo = param.getColumns().stream()
                .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);
        if (yColumnInfo == null) {
            throw new ChartException("Y轴字段不能为空");
        }

        if (!xColumnInfo.getMdType().equals(MdTypeEnum.DIMENSION.getType())) {
            throw new ChartException("柱状图X轴只能是维度字段");
        }

        // 获取系列字段（层级）
        ChartField seriesField = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);
        // 3.构建返回结果
        String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
        String yField = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());
        JSONObject result = new JSONObject();
        result.put("values", chartLineData);
        ChartBar<JSONObject> chartBar = new ChartBar<>();
        chartBar.setYField(yField);
        chartBar.setXField(xField);
        // With no series column the x field doubles as the series field, so each category becomes
        // its own series. Otherwise the series column's original alias is used, falling back to
        // its alias.
        chartBar.setSeriesField(seriesField == null ? xField : Optional.ofNullable(seriesField.getOriginalAlias()).orElse(seriesField.getAlias()));
        chartBar.setData(result);
        chartBar.setMarkLine(markLineList);
        chartBar.setType(BasicChartTypeEnum.BAR_CHART.getCode());
        return chartBar;
    }
}
