package com.zensadex.tools.charts.utils;

import cn.hutool.core.util.ReflectUtil;

import com.zensadex.tools.charts.model.params.ChartField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 图表数据统计工具：字段别名去重、查询结果整理、箱型图五数概括、中位数与方差
 */
public class DataStatsUtils {

    private DataStatsUtils() {
    }

    /**
     * Makes aliases unique in place. A column whose alias is already held by an earlier column of
     * another column name gets the first free "_n" suffix, e.g. two "amount" aliases give "amount"
     * and "amount_1". The same column placed twice keeps its alias, because both read one key.
     * Works on any column bean with getAlias, setAlias and getColumnName, so the server's request
     * columns go through the same rule before their SQL is generated.
     */
    public static void processColumnAliases(List<?> columns) {
        if (columns == null) {
            return;
        }
        Map<String, String> aliasColumns = new HashMap<>();
        for (Object column : columns) {
            String alias = ReflectUtil.invoke(column, "getAlias");
            String columnName = ReflectUtil.invoke(column, "getColumnName");
            if (alias == null) {
                continue;
            }
            String unique = alias;
            for (int i = 1; aliasColumns.containsKey(unique) && !aliasColumns.get(unique).equals(String.valueOf(columnName)); i++) {
                unique = alias + "_" + i;
            }
            aliasColumns.putIfAbsent(unique, String.valueOf(columnName));
            if (!unique.equals(alias)) {
                ReflectUtil.invoke(column, "setAlias", unique);
            }
        }
    }

    /**
     * Copies the query rows in column order, with dates and times turned into text.
     */
    public static List<Map<String, Object>> convertQueryResult(List<Map<String, Object>> data) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        for (Map<String, Object> row : data) {
            Map<String, Object> entry = new LinkedHashMap<>();
            row.forEach((key, value) -> entry.put(key, DataTypesConvertUtils.formatTime(value)));
            result.add(entry);
        }
        return result;
    }

    /**
     * Groups rows by the category fields, plus the extra field when given, and gives one row per
     * group holding the group values, "xField" (the category values joined by "-"), the five-number
     * summary and the outliers. Quartiles interpolate linearly; whiskers end at the last values
     * within 1.5 IQR of the quartiles, and values beyond them are outliers. Groups without numeric
     * values are left out.
     */
    public static List<Map<String, Object>> processBoxPlotData(List<Map<String, Object>> data, List<String> categoryFields,
                                                               String valueField, ChartField extraField) {
        List<String> groupFields = new ArrayList<>(categoryFields);
        if (extraField != null && !groupFields.contains(extraField.getAlias())) {
            groupFields.add(extraField.getAlias());
        }
        Map<List<Object>, List<Double>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : data) {
            List<Object> key = groupFields.stream().map(row::get).collect(Collectors.toList());
            List<Double> values = groups.computeIfAbsent(key, k -> new ArrayList<>());
            Double value = toDouble(row.get(valueField));
            if (value != null) {
                values.add(value);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<List<Object>, List<Double>> group : groups.entrySet()) {
            List<Double> values = group.getValue();
            if (values.isEmpty()) {
                continue;
            }
            values.sort(null);
            double q1 = percentile(values, 0.25);
            double q3 = percentile(values, 0.75);
            double lowerFence = q1 - 1.5 * (q3 - q1);
            double upperFence = q3 + 1.5 * (q3 - q1);
            List<Double> inside = values.stream().filter(v -> v >= lowerFence && v <= upperFence).toList();
            Map<String, Object> item = new LinkedHashMap<>();
            for (int i = 0; i < groupFields.size(); i++) {
                item.put(groupFields.get(i), group.getKey().get(i));
            }
            item.put("xField", group.getKey().subList(0, categoryFields.size()).stream()
                    .map(String::valueOf).collect(Collectors.joining("-")));
            item.put("minField", inside.getFirst());
            item.put("q1Field", q1);
            item.put("medianField", percentile(values, 0.5));
            item.put("q3Field", q3);
            item.put("maxField", inside.getLast());
            item.put("outliers", values.stream().filter(v -> v < lowerFence || v > upperFence).toList());
            result.add(item);
        }
        return result;
    }

    /**
     * 中位数，空列表为 0
     */
    public static double calculateMedian(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        List<Double> sorted = new ArrayList<>(values);
        sorted.sort(null);
        return percentile(sorted, 0.5);
    }

    /**
     * 总体方差：与平均值之差的平方和除以值的数量，空列表为 0
     */
    public static double calculateVariance(List<Double> values, double mean) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        return values.stream().mapToDouble(v -> (v - mean) * (v - mean)).sum() / values.size();
    }

    /**
     * Linear interpolation at p * (n - 1) over a sorted, non-empty list.
     */
    private static double percentile(List<Double> sorted, double p) {
        double index = p * (sorted.size() - 1);
        int lower = (int) Math.floor(index);
        if (lower >= sorted.size() - 1) {
            return sorted.getLast();
        }
        return sorted.get(lower) + (sorted.get(lower + 1) - sorted.get(lower)) * (index - lower);
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        if (value instanceof String str) {
            try {
                return Double.parseDouble(str.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
