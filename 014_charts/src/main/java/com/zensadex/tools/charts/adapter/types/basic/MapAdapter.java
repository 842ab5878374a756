/*
 * Builds the data for a basic map chart. getChartConfig converts the rows by field type, checks
 * the column setup, and normalises aliases. It returns a ChartMap whose name field and name
 * property both use the X-axis dimension and whose value field uses the Y-axis measure, each
 * preferring the original alias. The converted rows are nested under a "values" key.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.ChartColumnTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.map.ChartMap;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.BASIC_MAP, name = "普通地图", description = "普通地图表数据适配器")
public class MapAdapter extends BaseChartAdapter {

	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.BASIC_MAP;
	}

	@Override
	public ChartMap<?> getChartConfig(ChartParam param, Object data) {
		// 处理数据类型转换
		List<Map<String, Object>> chartLineData = DataTypesConvertUtils.convertDataByFieldType((List) data, param.getColumns());
		// 列维度字段不能为空
		boolean colDimensionExists = param.getColumns().stream().anyMatch(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()));
		if (!colDimensionExists) {
			throw new ChartException("地图的维度字段不能为空");
		}
		// 列维度字段必须是维度类型
		boolean colDimensionCorrect = param.getColumns().stream().anyMatch(p -> p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode()) && p.getMdType().equals(MdTypeEnum.DIMENSION.getType()));
		if (!colDimensionCorrect) {
			throw new ChartException("地图的维度字段必须是维度类型，不能是度量字段");
		}
		// 行度量字段不能为空
		boolean rowMeasureExists = param.getColumns().stream().anyMatch(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()));
		if (!rowMeasureExists) {
			throw new ChartException("地图的度量字段不能为空");
		}
		// 行度量字段必须是度量类型
		boolean rowMeasureCorrect = param.getColumns().stream().anyMatch(p -> p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode()) && p.getMdType().equals(MdTypeEnum.MEASURE.getType()));
		if (!rowMeasureCorrect) {
			throw new ChartException("地图的度量选项只能是度量字段");
		}

		// 维度字段数量必须是1个
		long dimensionCount = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType())).count();
		// 度量字段数量必须是1个
		long measureCount = param.getColumns().stream().filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).count();
		if (dimensionCount != 1) {
			throw new ChartException("地图图表只支持1个维度字段");
		}
		if (measureCount != 1) {
			throw new ChartException("地图图表只支持1个度量字段");
		}
		// Aliases are normalised only after every check has passed.
		DataStatsUtils.processColumnAliases(param.getColumns());

		ChartField yColumnInfo = param.getColumns().stream().filter(p->p.getOperateType().equals(ChartColumnTypeEnum.Y_AXIS.getCode())).findFirst().orElse(null);
		if(yColumnInfo == null){
			throw new ChartException("度量字段不能为空");
		}
		ChartField xColumnInfo = param.getColumns().stream().filter(p->p.getOperateType().equals(ChartColumnTypeEnum.X_AXIS.getCode())).findFirst().orElse(null);
		if(xColumnInfo == null){
			throw new ChartException("维度字段不能为空");
		}

		// The original alias wins when it is non-null; otherwise the alias is used.
		String xField = Optional.ofNullable(xColumnInfo.getOriginalAlias()).orElse(xColumnInfo.getAlias());
		String yField = Optional.ofNullable(yColumnInfo.getOriginalAlias()).orElse(yColumnInfo.getAlias());

		ChartMap<JSONObject> chartMap = new ChartMap<>();
		chartMap.setNameField(xField);
		chartMap.setValueField(yField);
		// The name property reuses the X field name, so it always matches the name field.
		chartMap.setNameProperty(xField);
		JSONObject values = new JSONObject();
		values.put("values", chartLineData);
		chartMap.setData(values);
		chartMap.setType(BasicChartTypeEnum.BASIC_MAP.getCode());
		return chartMap;
	}
}
