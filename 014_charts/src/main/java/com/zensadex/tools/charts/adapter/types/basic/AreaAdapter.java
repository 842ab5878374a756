/*
 * Turns query rows into a stacked area chart config. The rows are first type-converted against the
 * columns. The x, y and optional series columns are then picked by their operate type, and their
 * display names go into a ChartArea together with the rows under "values". A dimension column
 * decides the orientation, and when annotation config is present AggregateAdapter builds mark
 * lines from the converted rows using that orientation. Column aliases are processed after
 * conversion but before any field names are read, so the names in the result come from the
 * processed columns.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.adapter.types.common.AggregateAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.BooleanEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DirectionTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.area.ChartArea;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 面积图表数据适配器
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART, name = "面积图", description = "面积图表数据适配器")
public class AreaAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART;
    }

    @Override
    public ChartArea<?> getChartConfig(ChartParam param, Object data) {
        // 1.转换数据格式
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType(
                (List<Map<String, Object>>) data, param.getColumns()
        );
        // 2.处理字段别名
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 获取x轴字段和y轴字段
        ChartField xColumnInfo = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(BooleanEnum.NO.getValue())).findFirst().orElse(null);
        // The x column is the first column whose operate type equals BooleanEnum.NO's value, and
        // the y column is the first matching BooleanEnum.YES's value. Further matching columns are
        // ignored, and a missing one aborts with ChartException.
        if (xColumnInfo == null) {
            throw new ChartException("X轴字段不能为空");
        }
        ChartField yColumnInfo = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(BooleanEnum.YES.getValue())).findFirst().orElse(null);
        if (yColumnInfo == null) {
            throw new ChartException("Y轴字段不能为空");
        }
        // 获取系列字段（层级）
        ChartField seriesField = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);

        // 3.构建返回结果
        String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
        // Display names prefer the original alias and fall back to the alias, so a column with no
        // original alias still yields a field name.
        String yField = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());
        JSONObject result = new JSONObject();
        result.put("values", chartLineData);
        ChartArea<JSONObject> chartArea = new ChartArea<>();
        chartArea.setYField(yField);
        chartArea.setXField(xField);
        // findAny takes some dimension column. If that column sits on the X axis the area runs
        // VERTICAL, otherwise HORIZONTAL. With no dimension column at all, direction stays null
        // and is never set on the chart.
        ChartField type = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).findAny().orElse(null);
        String direction = null;
        if (type != null) {
            direction = type.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) ? DirectionTypeEnum.VERTICAL.getCode() : DirectionTypeEnum.HORIZONTAL.getCode();
            chartArea.setDirection(direction);
        }

        if (seriesField!=null) {
            chartArea.setSeriesField(Optional.ofNullable(seriesField.getOriginalAlias()).orElse(seriesField.getAlias()));
        }
        List<MarkLine> markLineList = new ArrayList<>();
        if (param.getChartAnnotationConfig() != null ) {
            // The possibly null direction is passed through as is. Without annotation config the
            // mark-line list stays empty rather than null.
            markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, direction);
        }
        chartArea.setData(result);
        chartArea.setType(BasicChartTypeEnum.DISCRETE_STACKED_AREA_CHART.getCode());
        chartArea.setMarkLine(markLineList);
        return chartArea;
    }
}
