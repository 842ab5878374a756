/*
 * Builds the payload for a discrete line chart. getChartConfig normalises column aliases, requires
 * an X-axis and a Y-axis column, and picks an optional series column. It then derives the
 * direction, converts the rows by field type, and adds mark lines when annotation config is
 * present. It returns a ChartLine whose field names prefer each column's original alias.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.alibaba.fastjson.JSONObject;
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
import com.zensadex.tools.charts.model.response.vline.ChartLine;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.DISCRETE_LINE_CHART, name = "折线图", description = "折线图图表数据适配器")
public class LineAdapter extends BaseChartAdapter {

	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.DISCRETE_LINE_CHART;
	}

	/**
	 * 构建图表配置
	 */
	@Override
	public ChartLine<?> getChartConfig(ChartParam param, Object data) {
		DataStatsUtils.processColumnAliases(param.getColumns());
		// Only the first column with the X-axis operate type is used; the same holds for the Y and
		// series lookups below.
		ChartField xColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).findFirst().orElse(null);
		if(xColumnInfo==null){
			throw new ChartException("X轴字段不能为空");
		}
		ChartField yColumnInfo = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);
		if(yColumnInfo==null){
			throw new ChartException("Y轴字段不能为空");
		}
		ChartField seriesField = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);

		// 是否有维度字段
		String direction = null;
		// direction stays null when no column is a dimension. Otherwise a dimension on the X axis
		// gives vertical and a dimension anywhere else gives horizontal. The same value is passed
		// to the mark-line builder below.
		ChartField type = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).findAny().orElse(null);
		if(type!=null){
			direction = type.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) ? DirectionTypeEnum.VERTICAL.getCode() : DirectionTypeEnum.HORIZONTAL.getCode();
		}
		//  根据字段类型转换数据
		List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());
		// 处理自定义标记线
		List<MarkLine> markLineList = new ArrayList<>();
		// Without annotation config the chart gets an empty mark-line list, not null.
		if (param.getChartAnnotationConfig() != null) {
			markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, direction);
		}
		// The original alias is used when it is non-null; otherwise the alias is the fallback.
		String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
		String yField = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());

		JSONObject result = new JSONObject();
		// The converted rows are nested under a "values" key rather than returned as a bare list.
		result.put("values", chartLineData);
		ChartLine<JSONObject> chartLineVO = new ChartLine<>(BasicChartTypeEnum.DISCRETE_LINE_CHART.getCode(), result, markLineList, direction, false);
		chartLineVO.setYField(yField);
		chartLineVO.setXField(xField);
		if (seriesField != null) {
			// The series name follows the same original-alias-first rule as the axes and is set
			// only when a series column exists.
			chartLineVO.setSeriesField(Optional.ofNullable(seriesField.getOriginalAlias()).orElse(seriesField.getAlias()));
		}
		return chartLineVO;
	}
}
