/*
 * Builds a scatter chart spec from query rows converted by column data type. The first X-axis and
 * first Y-axis columns give the point coordinates, with no dimension or measure check, and an
 * optional series column groups the points. Orientation comes from where a dimension column sits
 * and feeds both the optional mark lines and the spec. A size encoding found among the marks sets
 * the point size field.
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
import com.zensadex.tools.charts.model.response.scatter.ChartScatter;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.SCATTER_CHART, name = "散点图", description = "散点图表数据适配器")
public class ScatterAdapter extends BaseChartAdapter {

    @Override
    public BasicChartTypeEnum getChartType() {
        return BasicChartTypeEnum.SCATTER_CHART;
    }

    /**
     * Conversion runs before alias processing, so it sees the column aliases as passed in.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object getChartConfig(ChartParam param, Object data) {
        // 应用类型转换：按照columns定义的类型进行转换
        List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());

        //预处理字段别名，解决字段别名重复问题
        DataStatsUtils.processColumnAliases(param.getColumns());

        // 获取x轴
        ChartField xColumnInfo = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
                .findFirst()
                .orElse(null);

        if (xColumnInfo == null) {
            throw new ChartException("X轴字段不能为空");
        }

        //获取Y轴对象
        ChartField yColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);

        if (yColumnInfo == null) {
            throw new ChartException("Y轴字段不能为空");
        }

        // 获取系列字段（可选）
        ChartField typeColumnInfo = param.getColumns().stream()
                .filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
                .findFirst()
                .orElse(null);

        // 根据维度字段所在的轴确定方向
        ChartField type = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).findAny().orElse(null);
        // direction stays null when no column is a dimension. A dimension on the X axis gives
        // vertical, and one anywhere else, such as on the Y axis, gives horizontal. Because of
        // findAny, with several dimensions any one of them may decide.
        String direction = null;
        if (type != null) {
            direction = type.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) ? DirectionTypeEnum.VERTICAL.getCode() : DirectionTypeEnum.HORIZONTAL.getCode();
        }

        // 提取注释模型
        List<MarkLine> markLineList = new ArrayList<>();
        if (param.getChartAnnotationConfig() != null) {
            markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, direction);
        }

        // 配置项配置
        String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
        String yField = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());

        ChartScatter<Object> chartScatter = new ChartScatter<>();
        chartScatter.setXField(xField);
        chartScatter.setYField(yField);
        chartScatter.setSeriesField(typeColumnInfo == null ? xColumnInfo.getAlias() :
                Optional.ofNullable(typeColumnInfo.getOriginalAlias()).orElse(typeColumnInfo.getAlias()));
        DataItem<Object> dataItem = new DataItem<>();
        dataItem.setId("data");
        dataItem.setValues(chartLineData);

        // The size field is the alias of the first field of the first "size" encode, scanning
        // marks in order and skipping marks or encodes with no entries; if none is found, no size
        // field is set. getMarks must be non-null here.
        if (!param.getMarks().isEmpty()) {
            param.getMarks().stream()
                    .filter(mark -> mark.getEncodes() != null && !mark.getEncodes().isEmpty())
                    .flatMap(mark -> mark.getEncodes().stream())
                    .filter(encode -> "size".equals(encode.getEncode()) && encode.getFields() != null && !encode.getFields().isEmpty())
                    .findFirst()
                    .map(encode -> encode.getFields().getFirst())
                    .ifPresent(sizeField -> chartScatter.setSizeField(sizeField.getAlias()));
        }
        // The same direction, possibly null, that was given to the mark lines is set on the chart,
        // so both agree.
        chartScatter.setDirection(direction);
        chartScatter.setData(dataItem);
        chartScatter.setType(BasicChartTypeEnum.SCATTER_CHART.getCode());
        chartScatter.setMarkLine(markLineList);

        return chartScatter;
    }
}
