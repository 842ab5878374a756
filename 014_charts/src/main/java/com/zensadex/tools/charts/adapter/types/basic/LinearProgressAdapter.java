/*
 * Builds progress-bar chart data in one of two shapes chosen from the column setup. getChartConfig
 * rejects dimension columns placed on the value (Y) axis. It then sends a lone measure with no
 * X-axis dimension to getSingleMeasure and every other setup to getMultiMeasure. Both paths
 * convert rows by field type, copy the measure's value into each row under a freshly generated
 * key, and return a LinearProgressChart whose single DataItem has id "id0". The two lookup helpers
 * return the first matching column or null.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.starter.common.util.IdGenerator;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.linearProgress.LinearProgressChart;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.PROGRESS_BAR_CHART, name = "进度条图", description = "进度条图表数据适配器")
public class LinearProgressAdapter extends BaseChartAdapter {

	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.PROGRESS_BAR_CHART;
	}

	/**
	 * 构建图表配置
	 */
	@Override
	public Object getChartConfig(ChartParam param, Object data) {
		// The counts decide the branch. One measure and no X-axis dimension goes to the single
		// path. One measure plus an X-axis dimension, or two measures, goes to the multi path; if
		// the X-axis dimension is missing there, the category error is thrown.
		long measureFieldCount = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).count();
		long dimensionFieldCount = param.getColumns().stream()
				.filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()))
				.filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).count();
		boolean valueExitsDimension = param.getColumns().stream()
				.filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
				.anyMatch(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
		if (valueExitsDimension) {
			throw new ChartException("值配置项仅支持度量字段");
		}
		// Zero measures also falls through to getMultiMeasure, which then fails on the missing
		// category or value column.
		if (measureFieldCount == 1 && dimensionFieldCount == 0) {
			// 单度量进度条
			return getSingleMeasure(param, data);
		}  else {
			// 维度度量组合进度条
			return getMultiMeasure(param, data);
		}
	}

	/**
	 * Every row gets the measure alias under a generated category key and the measure's value under
	 * a generated value key. Fresh UUID keys keep these entries apart from the existing column
	 * keys.
	 */
	private LinearProgressChart<List<Map<String, Object>>> getSingleMeasure(ChartParam param, Object data) {
		ChartField measureField = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).findFirst().orElse(null);
		if(measureField == null){
			throw new ChartException("进度条图度量字段不能为空！");
		}
		//根据字段类型转换数据
		List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());
		LinearProgressChart<List<Map<String, Object>>> chartConfig = new LinearProgressChart<>();
		ChartField seriesField = param.getColumns().stream().filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode())).findFirst().orElse(null);
		DataItem<List<Map<String, Object>>> dataItem = new DataItem<>();
		dataItem.setId("id0");
		String valueField = IdGenerator.generateUUID();
		String categoryField = IdGenerator.generateUUID();
		chartConfig.setValueField(valueField);
		chartConfig.setCategoryField(categoryField);
		List<Map<String, Object>> chartData = new ArrayList<>();
		for (Map<String, Object> item : chartLineData) {
			// The category value is the measure's plain alias, not its original alias. The value
			// is read from the row key named by the original alias when one is set, otherwise by
			// the alias.
			item.put(categoryField, measureField.getAlias());
			item.put(valueField, item.get(Optional.ofNullable(measureField.getOriginalAlias()).orElse(measureField.getAlias())));
			// The converted rows are changed in place, so chartData holds the same map objects as
			// chartLineData.
			chartData.add(item);
		}
		dataItem.setValues(chartData);
		chartConfig.setData(dataItem);
		chartConfig.setType(BasicChartTypeEnum.PROGRESS_BAR_CHART.getCode());
		return chartConfig;
	}

	/**
	 * Needs a dimension on the X axis as the category and a measure on the Y axis as the value.
	 * The category field name prefers the original alias.
	 */
	private LinearProgressChart<Object> getMultiMeasure(ChartParam param, Object data){
		ChartField categoryField = findFieldByOperateTypeAndMdType(param.getColumns(), ChartColumnTypeEnum.X_AXIS.getCode(), MdTypeEnum.DIMENSION.getType());
		if(categoryField == null){
			throw new ChartException("分类字段不能为空，且只能为维度字段");
		}
		ChartField valueField = findFieldByOperateTypeAndMdType(param.getColumns(), ChartColumnTypeEnum.Y_AXIS.getCode(), MdTypeEnum.MEASURE.getType());
		if(valueField == null){
			throw new ChartException("值字段不能为空，且只能为度量字段");
		}
		//根据字段类型转换数据
		List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());
		LinearProgressChart<Object> chartConfig = new LinearProgressChart<>();
		chartConfig.setCategoryField(Optional.ofNullable(categoryField.getOriginalAlias()).orElse(categoryField.getAlias()));
		String calValueField = IdGenerator.generateUUID();
		chartConfig.setValueField(calValueField);
		// Rows are changed in place, adding the Y measure's value under the generated value key.
		for (Map<String, Object> item : chartLineData) {
			item.put(calValueField, item.get(Optional.ofNullable(valueField.getOriginalAlias()).orElse(valueField.getAlias())));
		}
		ChartField seriesField = findFieldByOperateType(param.getColumns(), ChartColumnTypeEnum.SERIES_TYPE.getCode());
		// Without a series column, the series falls back to the category column's alias (not its
		// original alias). With a series column, that column's alias is used.
		chartConfig.setSeriesField(seriesField == null ? categoryField.getAlias() : seriesField.getAlias());
		DataItem<Object> dataItem = new DataItem<>();
		dataItem.setId("id0");
		dataItem.setValues(chartLineData);
		chartConfig.setData(dataItem);
		chartConfig.setType(BasicChartTypeEnum.PROGRESS_BAR_CHART.getCode());
		return chartConfig;
	}

	/**
	 * Both helpers scan the columns in order and return the first match, or null when nothing
	 * matches; callers turn null into a ChartException.
	 */
	private ChartField findFieldByOperateTypeAndMdType(List<ChartField> columns, Integer operateType, String mdType){
		return columns.stream().filter(p -> p.getOperateType().equals(operateType) && p.getMdType().equals(mdType)).findFirst().orElse(null);
	}

	private ChartField findFieldByOperateType(List<ChartField> columns, Integer operateType){
		return columns.stream().filter(p -> p.getOperateType().equals(operateType)).findFirst().orElse(null);
	}
}
