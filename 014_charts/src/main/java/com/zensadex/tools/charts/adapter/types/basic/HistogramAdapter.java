/*
 * Builds a histogram from a single numeric measure: getChartConfig validates the column list,
 * convertQueryResult parses the measure values and counts them into equal-width bins, and
 * calculateBinCount with getPercentile picks the bin count from the data's spread. Each bin row
 * carries x0, x1, frequency and a seriesField label, and the chart config names exactly those
 * keys, so the two must change together. Mark lines are built from the binned rows, not from the
 * raw data.
 */
package com.zensadex.tools.charts.adapter.types.basic;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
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
import com.zensadex.tools.charts.model.response.histogram.ChartHistogram;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据图表原数据转换成官方模板
 *
 */
@ChartAdapterAutoRegistrar(type = BasicChartTypeEnum.HISTOGRAM_CHART, name = "直方图", description = "直方图表数据适配器")
public class HistogramAdapter extends BaseChartAdapter {

	private static final Logger log = LoggerFactory.getLogger(HistogramAdapter.class);

	@Override
	public BasicChartTypeEnum getChartType() {
		return BasicChartTypeEnum.HISTOGRAM_CHART;
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	@Override
	public ChartHistogram<?> getChartConfig(ChartParam param, Object data) {
		// More than one column is rejected, so the later dimension, measure and series lookups all
		// run on a list of at most one column.
		if (!param.getColumns().isEmpty() && param.getColumns().size() > 1) {
			throw new ChartException("直方图只支持1个度量字段");
		}

		boolean dimensionFieldExits = param.getColumns()
				.stream()
				.anyMatch(p -> p.getMdType().equals(MdTypeEnum.DIMENSION.getType()));
		if (dimensionFieldExits) {
			throw new ChartException("仅支持度量字段");
		}

		DataStatsUtils.processColumnAliases(param.getColumns());
		ChartField yColumnInfo = param.getColumns()
				.stream()
				.filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType()))
				.findFirst()
				.orElse(null);

		if (yColumnInfo == null) {
			throw new ChartException("度量字段不能为空");
		}

		ChartField seriesField = param.getColumns()
				.stream()
				.filter(p -> p.getOperateType().equals(ChartColumnTypeEnum.SERIES_TYPE.getCode()))
				.findFirst()
				.orElse(null);

		// Only a NUMBER data type passes; the error names the field alias and its actual type.
		if (!yColumnInfo.getDataType().equals(GeneralFieldTypeEnum.NUMBER.getCode())) {
			throw new ChartException(String.format("直方图数据校验失败：字段[%s]包含非数值内容，期待数值类型（当前类型：%s）",
					yColumnInfo.getAlias(), GeneralFieldTypeEnum.getDataType(yColumnInfo.getDataType()).getType()));
		}

		List<Map<String, Object>> chartLineData = this.convertQueryResult((List)data, yColumnInfo);

		List<MarkLine> markLineList = new ArrayList<>();
		if (param.getChartAnnotationConfig() != null) {
			markLineList = AggregateAdapter.buildMarkLines(param, chartLineData, DirectionTypeEnum.VERTICAL.getCode());
		}

		JSONObject result = new JSONObject();
		result.put("values", chartLineData);
		ChartHistogram<JSONObject> chartHistogram = new ChartHistogram<>();
		chartHistogram.setYField("frequency");
		chartHistogram.setXField("x0");
		chartHistogram.setX2Field("x1");
		// Without a series column the literal key seriesField is used, which is the key each bin
		// row fills with its range label, so every bin becomes its own series.
		chartHistogram.setSeriesField(seriesField == null ? "seriesField" : seriesField.getAlias());
		chartHistogram.setData(result);
		chartHistogram.setType(BasicChartTypeEnum.HISTOGRAM_CHART.getCode());
		chartHistogram.setMarkLine(markLineList);
		return chartHistogram;
	}
	private List<Map<String, Object>> convertQueryResult(List<LinkedHashMap<String, Object>> data, ChartField yColumnInfo) {
		String yField = yColumnInfo.getAlias();

		// 1. 提取数值数据
		List<Double> rawData = new ArrayList<>();
		for (Map<String, Object> row : data) {
			// Values are read by the alias as left by processColumnAliases in getChartConfig.
			// Nulls are skipped, and text that does not parse is logged and dropped, so the counts
			// cover only parsable numbers.
			Object value = row.get(yField);
			if (value == null) {continue;}

			try {
				double numValue = Double.parseDouble(value.toString());
				rawData.add(numValue);
			} catch (NumberFormatException e) {
				log.error("非数值数据: {} 字段: {} error: {} ", value, yField, e.getMessage());
			}
		}

		if (rawData.isEmpty()) {
			// With no usable value the chart gets an empty row list instead of empty bins.
			return Collections.emptyList();
		}

		// 2. 分组并计算频数
		List<Map<String, Object>> groupedData = new ArrayList<>();
		double min = Collections.min(rawData);
		double max = Collections.max(rawData);

		// 3. 计算合适的箱数
		int binCount = calculateBinCount(rawData);
		double binWidth = (max - min) / binCount;

		// 初始化所有箱
		for (int i = 0; i < binCount; i++) {
			double start = min + i * binWidth;
			double end = start + binWidth;

			// 四舍五入处理
			start = Math.round(start * 10000) / 10000.0;
			end = Math.round(end * 10000) / 10000.0;

			Map<String, Object> interval = new HashMap<>(binCount);
			interval.put("x0", start);
			interval.put("x1", end);
			interval.put("seriesField", "[" + start + "]~[" + end + "]");
			interval.put("frequency", 0);

			groupedData.add(interval);
		}

		// 计算每个数值落在哪个箱中，并统计频数
		for (Double value : rawData) {
			// 处理边界情况：最大值可能会落在最后一个箱的边界上
			int index = Math.min(binCount - 1, (int)((value - min) / binWidth));
			Map<String, Object> interval = groupedData.get(index);
			int count = ((Number)interval.get("frequency")).intValue();
			interval.put("frequency", count + 1);
		}

		return groupedData;
	}

	// 计算合适的箱数（Freedman-Diaconis规则）
	private int calculateBinCount(List<Double> data) {
		if (data == null || data.isEmpty()) {
			return 10; // 默认值
		}

		// 排序数据
		List<Double> sortedData = new ArrayList<>(data);
		Collections.sort(sortedData);

		int n = sortedData.size();

		// 计算四分位数
		double q1 = getPercentile(sortedData, 0.25);
		double q3 = getPercentile(sortedData, 0.75);
		double iqr = q3 - q1;

		// Freedman-Diaconis规则
		double binWidth;
		// A zero interquartile range would make the width zero, so the population standard
		// deviation is used instead; if that is also zero, range over width is NaN, the int cast
		// gives 0 and the clamp returns 5.
		if (iqr == 0) {
			// 如果IQR为0，改用标准差估算箱宽
			double mean = sortedData.stream().mapToDouble(Double::doubleValue).average().orElse(0);
			double variance = sortedData.stream().mapToDouble(d -> Math.pow(d - mean, 2)).sum() / n;
			double stdDev = Math.sqrt(variance);
			binWidth = 2 * stdDev / Math.pow(n, 1.0 / 3.0);
		} else {
			binWidth = 2 * iqr / Math.pow(n, 1.0 / 3.0);
		}

		double dataRange = sortedData.get(n - 1) - sortedData.getFirst();
		// Example: 8 values with IQR 4 give a width of 2*4/8^(1/3) = 4; a range of 20 then needs
		// ceil(5) = 5 bins, and the result is always kept between 5 and 30.
		int binCount = (int)Math.ceil(dataRange / binWidth);

		// 确保箱数在合理范围内
		return Math.max(5, Math.min(binCount, 30));
	}

	// 计算百分位数
	private double getPercentile(final List<Double> data, double percentile) {
		int n = data.size();
		// Interpolates linearly between neighbours on the sorted list: with 4 values the 25th
		// percentile has index 0.75, giving 0.25 of the first value plus 0.75 of the second.
		double index = percentile * (n - 1);
		int lower = (int)Math.floor(index);

		if (lower >= n - 1) {
			return data.get(n - 1);
		}

		double fraction = index - lower;
		return data.get(lower) * (1 - fraction) + data.get(lower + 1) * fraction;
	}
}
