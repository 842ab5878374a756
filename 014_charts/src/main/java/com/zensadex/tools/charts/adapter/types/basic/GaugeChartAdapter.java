/*
 * Builds a gauge chart config from one measure: it rejects any dimension placed on the Y axis,
 * takes the first measure column, and copies that measure's value and alias into every row under
 * two freshly generated keys. The category and radius both point at the same generated key, so
 * every row is grouped and sized by the measure's alias.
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
import com.zensadex.tools.charts.model.response.gauge.GaugeChartConfig;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 根据图表原数据转换成官方模板
 *
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.DASHBOARD_CHART, name = "仪表盘图", description = "仪表盘图表数据适配器")
public class GaugeChartAdapter extends BaseChartAdapter {


	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.DASHBOARD_CHART;
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	@Override
	public Object getChartConfig(ChartParam param, Object data) {
		// Only dimensions on the Y axis are rejected here; dimensions on other axes pass and are
		// then ignored by the measure lookup below.
		boolean valueExitsDimension = param.getColumns()
				.stream()
				.anyMatch(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()) && p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
		if (valueExitsDimension) {
			throw new ChartException("仪表盘图值配置项仅支持度量字段");
		}

		// The first measure column in list order is used whatever its axis, so with several
		// measures only one reaches the gauge.
		ChartField measureField = param.getColumns()
				.stream()
				.filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()))
				.findFirst()
				.orElse(null);

		if (measureField == null) {
			throw new ChartException("仪表盘图度量字段不能为空！");
		}

		List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List)data,param.getColumns());
		GaugeChartConfig<List<Map<String, Object>>> chartConfig = new GaugeChartConfig<>();

		DataItem<List<Map<String, Object>>> dataItem = new DataItem<>();
		dataItem.setId("id0");
		// Both keys are random UUIDs generated on each call and are not taken from any column
		// name, so writing them into the rows sits alongside the existing column keys.
		String valueField = IdGenerator.generateUUID();
		String categoryField = IdGenerator.generateUUID();
		chartConfig.setValueField(valueField);
		chartConfig.setCategoryField(categoryField);
		chartConfig.setRadiusField(categoryField);
		List<Map<String, Object>> chartData = new ArrayList<>();
		for(Map<String, Object> item : chartLineData){
			// Rows are changed in place. Each row gets the measure's alias as its category, and
			// its measure value, which also stays under its original key, as its value.
			item.put(categoryField, measureField.getAlias());
			item.put(valueField, item.get(Optional.ofNullable(measureField.getOriginalAlias()).orElse(measureField.getAlias())));
			chartData.add(item);
		}
		dataItem.setValues(chartData);
		chartConfig.setData(dataItem);
		chartConfig.setType(BasicChartTypeEnum.DASHBOARD_CHART.getCode());
		return chartConfig;
	}
}
