/*
 * Turns query rows into an indicator-card metric built from a single measure. getChartConfig
 * checks the columns, normalises aliases through DataStatsUtils, then passes the rows to
 * convertQueryResult, which keeps one converted value per row under the measure's alias. The
 * converted rows are wrapped in a DataItem inside a ChartMetric whose value field is that same
 * alias.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.zensadex.tools.charts.adapter.BaseChartAdapter;
import com.zensadex.tools.charts.annotation.ChartAdapterAutoRegistrar;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.common.DataItem;
import com.zensadex.tools.charts.model.response.metric.ChartMetric;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.INDICATOR_CARD, name = "指标卡", description = "指标卡图表数据适配器")
public class IndicatorCardAdapter extends BaseChartAdapter {

	private static final Logger log = LoggerFactory.getLogger(IndicatorCardAdapter.class);

	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.INDICATOR_CARD;
	}

	@Override
	public ChartMetric<?> getChartConfig(ChartParam param, Object data) {
		try {
			// Any dimension column rejects the whole request, so a card can only show measures.
			boolean dimensionField = param.getColumns().stream().anyMatch(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()));
			if (dimensionField) {
				throw new ChartException("指标卡仅支持度量字段");
			}
			// When several measures are given, only the first in column order is used.
			ChartField yColumnInfo = param.getColumns().stream().filter(p->p.getMdType().equals(MdTypeEnum.MEASURE.getType())).findFirst().orElse(null);
			if(Objects.isNull(yColumnInfo)){
				throw new ChartException("度量字段不能为空");
			}
			DataStatsUtils.processColumnAliases(param.getColumns());
			// 转换数据
			List<Map<String, Object>> chartLineData = convertQueryResult((List<LinkedHashMap<String, Object>>)data, yColumnInfo);
			ChartMetric<Object> chartMetric = new ChartMetric<>();
			chartMetric.setValueField(yColumnInfo.getAlias());
			DataItem<Object> values = new DataItem<>();
			values.setValues(chartLineData);
			chartMetric.setData(values);
			chartMetric.setType(BasicChartTypeEnum.INDICATOR_CARD.getCode());
			return chartMetric;
		} catch (Exception e) {
			throw new ChartException(e.getMessage());
		}
	}

	/**
	 * Each output row holds a single key, the measure alias, whatever the input row contained.
	 * Output order follows the input list, and an empty input row yields an empty map.
	 */
	public static List<Map<String, Object>> convertQueryResult(List<LinkedHashMap<String, Object>> data, ChartField valueField) {
		List<Map<String, Object>> chartLineData = new ArrayList<>();
		for (Map<String, Object> row : data) {
			Map<String, Object> entry = new HashMap<>(row.size());
			Set<Map.Entry<String, Object>> entries = row.entrySet();
			// Because of the break, only the first entry in the row's iteration order is read. For
			// a row {amount=12, region=East}, only 12 is converted with the measure's data type,
			// and region is dropped.
			for (Map.Entry<String, Object> entrySet : entries) {
				Object value = DataTypesConvertUtils.convertFieldValue(entrySet.getValue(), valueField.getDataType());
				entry.put(valueField.getAlias(), value);
				break;
			}
			chartLineData.add(entry);
		}
		return chartLineData;
	}
}
