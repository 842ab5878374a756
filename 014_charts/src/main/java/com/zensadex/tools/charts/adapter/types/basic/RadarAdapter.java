/*
 * Builds a radar chart response from list-of-rows data. An X-axis dimension gives the spokes, the
 * first Y-axis column gives the values, and an optional series-type column splits the rows into
 * series. getChartConfig converts the rows by field type and picks the fields. When annotation
 * config is present, it reuses AggregateAdapter's mark-line builder and recasts each line's x or y
 * as a radius.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.adapter.types.common.AggregateAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.DirectionTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.radar.ChartRadar;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.RADAR_CHART,
        name = "雷达图", description = "雷达图表数据适配器")
public class RadarAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.RADAR_CHART;
    }

    @Override
    public ChartRadar<?> getChartConfig(ChartParam param, Object data) {
        // There is no separate validation step: data is cast to List straight away, before any
        // field is looked up.
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());
        DataStatsUtils.processColumnAliases(param.getColumns());
        ChartField categoryField = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) &&
                p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).findFirst().orElse(null);
        if (categoryField == null) {
            throw new ChartException("分类字段不能为空，且只能为维度字段");
        }
        // The value field is the first Y-axis column; unlike the category, its dimension or
        // measure type is not checked.
        ChartField valueField = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);
        if (valueField == null) {
            throw new ChartException("值字段不能为空，且只能为度量字段");
        }
        // The series field is optional; when it is absent, setSeriesField is never called.
        ChartField typeColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);
        // Without annotation config the response carries this empty list rather than null.
        List<MarkLine> markLineList = new ArrayList<>();
        if (param.getChartAnnotationConfig() != null) {
            // The mark lines are built in the vertical direction and then edited in place.
            markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, DirectionTypeEnum.VERTICAL.getCode());

            for (MarkLine markLine : markLineList) {
                // 跳过未设置坐标值的标线
                if (StringUtils.isEmpty(markLine.getY()) && StringUtils.isEmpty(markLine.getX())) {
                    continue;
                }
                // 雷达图只有半径，因此需要将y和x合并
                markLine.setRadius(StringUtils.isEmpty(markLine.getY()) ? markLine.getX() : markLine.getY());
                markLine.setX(null);
                markLine.setY(null);
            }
        }
        String xField = Optional.ofNullable(categoryField.getOriginalAlias()).orElse(categoryField.getAlias());
        String yField = Optional.ofNullable(valueField.getOriginalAlias()).orElse(valueField.getAlias());

        ChartRadar<Object> chartRadar = new ChartRadar<>();
        chartRadar.setCategoryField(xField);
        chartRadar.setValueField(yField);
        if (Objects.nonNull(typeColumnInfo)) {
            String seriesField = Optional.ofNullable(typeColumnInfo.getOriginalAlias()).orElse(typeColumnInfo.getAlias());
            chartRadar.setSeriesField(seriesField);
        }
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("radarData");
        // The converted rows go in as they are, without the JSON tree conversion the pie adapter
        // applies.
        dataItem.setValues(chartLineData);
        chartRadar.setData(dataItem);
        chartRadar.setType(BasicChartTypeEnum.RADAR_CHART.getCode());
        chartRadar.setMarkLine(markLineList);
        return chartRadar;
    }
}
