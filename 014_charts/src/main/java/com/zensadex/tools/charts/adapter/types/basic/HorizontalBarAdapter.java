/*
 * Builds a horizontal bar chart config: the rows are converted by field type, the X column is the
 * first whose operate type equals the NO value, the Y column is the first equal to the YES value,
 * and the Y column must be a dimension. The rows are passed through unchanged under a values key,
 * with mark lines added only when annotation settings are present.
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
import com.zensadex.tools.charts.model.response.horizontal.ChartHorizontalBar;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 根据图表原数据转换成官方模板
 *
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.HORIZONTAL_BAR_CHART, name = "水平条形图", description = "水平条形图表数据适配器")
public class HorizontalBarAdapter extends BaseChartAdapter {


	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.HORIZONTAL_BAR_CHART;
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	@Override
	public ChartHorizontalBar<?> getChartConfig(ChartParam param, Object data) {
		List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List)data,param.getColumns());
		// Aliases are processed after the rows are converted but before any field is picked, so
		// the field names below come from the processed columns.
		DataStatsUtils.processColumnAliases(param.getColumns());
		ChartField xColumnInfo = param.getColumns()
				.stream()
				.filter(p -> p.getOperateType().equals(BooleanEnum.NO.getValue()))
				.findFirst()
				.orElse(null);

		if (xColumnInfo == null) {
			throw new ChartException("X轴字段不能为空");
		}

		ChartField yColumnInfo = param.getColumns()
				.stream()
				.filter(p -> p.getOperateType().equals(BooleanEnum.YES.getValue()))
				.findFirst()
				.orElse(null);

		if (yColumnInfo == null) {
			throw new ChartException("Y轴字段不能为空");
		}

		// Only the Y column's kind is checked; the X column may be a dimension or a measure.
		if (!yColumnInfo.getMdType().equals(MdTypeEnum.DIMENSION.getType())) {
			throw new ChartException("水平条图Y轴只能是维度字段");
		}

		ChartField seriesField = param.getColumns()
				.stream()
				.filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
				.findFirst()
				.orElse(null);

		// The original alias comes first and the alias is the fallback, for the X, Y and series
		// keys alike.
		String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
		String yField = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());

		List<MarkLine> markLineList = new ArrayList<>();
		if (param.getChartAnnotationConfig() != null) {
			// Mark lines use the horizontal direction and the converted rows; without annotation
			// settings the chart gets an empty list, not null.
			markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, DirectionTypeEnum.HORIZONTAL.getCode());
		}

		JSONObject result = new JSONObject();
		result.put("values", chartLineData);
		ChartHorizontalBar<JSONObject> chartHorizontalBar = new ChartHorizontalBar<>();
		chartHorizontalBar.setYField(yField);
		chartHorizontalBar.setXField(xField);
		// With no series column the Y key doubles as the series key, so each category bar forms
		// its own series.
		chartHorizontalBar.setSeriesField(seriesField == null ? yField : Optional.ofNullable(seriesField.getOriginalAlias()).orElse(seriesField.getAlias()));
		chartHorizontalBar.setData(result);
		chartHorizontalBar.setDirection(DirectionTypeEnum.HORIZONTAL.getCode());
		chartHorizontalBar.setType(BasicChartTypeEnum.HORIZONTAL_BAR_CHART.getCode());
		chartHorizontalBar.setMarkLine(markLineList);
		return chartHorizontalBar;
	}
}
