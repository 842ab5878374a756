/*
 * Turns a chart's annotation configs into mark lines. For each config it either looks up a
 * dimension value in the row data or aggregates a measure column over all rows, then attaches a
 * label. buildMarkLines is the only public entry and picks the handler from the config's alias.
 * Each handler writes its result into the MarkLine passed in and leaves both coordinates null when
 * nothing applies. isValidMarkLine then drops those empty lines, so a config that yields no value
 * is skipped rather than reported.
 */
package com.zensadex.tools.charts.adapter.types.common;

import com.zensadex.tools.charts.enums.AggregateTypeEnum;
import com.zensadex.tools.charts.enums.DirectionTypeEnum;
import com.zensadex.tools.charts.enums.MdTypeEnum;
import com.zensadex.tools.charts.model.params.ChartAnnotationConfig;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.response.vline.MarkLine;
import com.zensadex.tools.charts.utils.DataStatsUtils;
import com.zensadex.tools.charts.utils.DataTypesConvertUtils;

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class AggregateAdapter {
    /**
     * Returns one MarkLine per annotation config that produced a value, in config order. The
     * direction only decides whether measure results go to X or Y. The returned list is a fresh
     * ArrayList and is empty when no config matches a column or every handler left its line empty.
     */
    public static List<MarkLine> buildMarkLines(ChartParam param, List<Map<String, Object>> chartLineData,String direction) {
        // 获取维度和度量字段映射
        Map<String, String> dimensionAliases = param.getColumns().stream()
                .filter(column -> column.getMdType().equals(MdTypeEnum.DIMENSION.getType()))
                .collect(Collectors.toMap(ChartField::getAlias, ChartField::getColumnName, (existing, replacement) -> replacement));

        // Duplicate dimension or measure aliases, such as a mark field on a chart column, keep the
        // last column.
        Map<String, String> measureAliases = param.getColumns().stream()
                .filter(column -> column.getMdType().equals(MdTypeEnum.MEASURE.getType()))
                .collect(Collectors.toMap(ChartField::getAlias, ChartField::getColumnName, (existing, replacement) -> replacement));
        // 构建 markLineList
        List<MarkLine> markLineList = new ArrayList<>();
        // Each config gets a fresh MarkLine, so a value from one config never carries into the
        // next.
        for (ChartAnnotationConfig chartAnnotationConfig : param.getChartAnnotationConfig()) {
            MarkLine markLine = new MarkLine();
            String columnName = chartAnnotationConfig.getAlias();
            // 检查是否是常量类型
            if (chartAnnotationConfig.getChartAnnotationType().equals(AggregateTypeEnum.CONSTANT.getType())) {
                // 查找第一个度量字段
                ChartField column = param.getColumns().stream()
                        .filter(p -> p.getMdType().equals(MdTypeEnum.MEASURE.getType())).findFirst().orElse(null);
                // A constant line needs at least one measure column; without one the config is
                // skipped.
                if (column == null) {
                    continue;
                }
                // For CONSTANT the handler writes config.getValue() and does not use the values
                // aggregated from this field. Its early return on null or empty data still
                // applies, so a constant line is dropped when there are no rows.
                handleMeasureMarkLine(markLine, chartAnnotationConfig, chartLineData, column.getAlias(),direction);
                if (!isValidMarkLine(markLine)) {
                    continue;
                }
                MarkLine.Label label = new MarkLine.Label();
                label.setText(markLine.getY() != null ? markLine.getY() : markLine.getX());
                // Numeric label text is passed through parseToNumber and written back with
                // String.valueOf, so the label shows Java's double form; non-numeric text is kept
                // as it is.
                if (isNumeric(label.getText())) {
                    double result = DataTypesConvertUtils.parseToNumber(label.getText());
                    label.setText(String.valueOf(result));
                }
                markLine.setLabel(label);
                markLineList.add(markLine);
                continue;
            }

            // Dimension aliases are checked first, so an alias present in both maps is handled as
            // a dimension. The config's alias is matched against aliases, not column names.
            if (dimensionAliases.containsKey(columnName)) {
                handleDimensionMarkLine(markLine, chartAnnotationConfig, chartLineData, columnName);
            } else if (measureAliases.containsKey(columnName)) {
                handleMeasureMarkLine(markLine, chartAnnotationConfig, chartLineData, columnName,direction);
            } else {
                // A config whose alias names no dimension or measure column produces no line.
                continue;
            }
            // Label text prefers Y over X; a dimension line only ever sets Y.
            if (isValidMarkLine(markLine)) {
                MarkLine.Label label = new MarkLine.Label();
                label.setText(markLine.getY() != null ? markLine.getY() : markLine.getX());
                if (isNumeric(label.getText())) {
                    double result = DataTypesConvertUtils.parseToNumber(label.getText());
                    label.setText(String.valueOf(result));
                }
                markLine.setLabel(label);
                markLineList.add(markLine);
            }
        }
        return markLineList;
    }

    // 判断字符串是否为数字
    private static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "NaN",
            // "Infinity" and "1e3", so all of these count as numeric here.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    // 处理度量类型标记线
    private static void handleMeasureMarkLine(
            MarkLine markLine,
            ChartAnnotationConfig config,
            List<Map<String, Object>> data,
            String field,
            String direction) {

        // This early return leaves the line empty, which the caller treats as invalid. It comes
        // before the markType check, so an unknown type with no data is skipped instead of
        // throwing.
        if (data == null || data.isEmpty() || field == null || config == null) {
            return;
        }
        // 提取度量字段值，确保为数值类型
        List<Double> values = data.stream()
                .map(map -> map.get(field))
                .filter(Objects::nonNull)
                .map(obj -> {
                    // Numbers are widened to double and strings are parsed. Any other type, and
                    // any string that is not a number, maps to null and is filtered out, so every
                    // aggregate sees only convertible values. For example, cells 3, "4.5" and
                    // "n/a" give [3.0, 4.5].
                    if (obj instanceof Number) {
                        return ((Number) obj).doubleValue();
                    } else if (obj instanceof String) {
                        try {
                            return Double.parseDouble((String) obj);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .toList();

        // 根据 markType 计算标记线数值
        AggregateTypeEnum markTypeEnum = AggregateTypeEnum.getMarkType(config.getChartAnnotationType());
        // A null from getMarkType means the annotation type is unknown; this throws, unlike the
        // empty-data case above.
        if (markTypeEnum == null) {
            throw new IllegalArgumentException("markType 不能为空");
        }
        switch (markTypeEnum) {
            // An empty value list sums to 0.0, so a SUM line is still produced.
            case SUM:
                Double sumValue = values.stream().mapToDouble(Double::doubleValue).sum();
                // Only the HORIZONTAL direction code puts the result on X; a blank, null or any
                // other direction puts it on Y. The same test repeats in every case below.
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(sumValue));
                } else {
                    markLine.setY(String.valueOf(sumValue));
                }
                break;
            case AVG:
                Double  avgValue = customAggregation(values);
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(avgValue));
                } else {
                    markLine.setY(String.valueOf(avgValue));
                }
                break;
            case MAX:
                // Max and min fall back to 0 when no value converted, giving "0.0" rather than no
                // line.
                String maxValue = String.valueOf(values.stream().mapToDouble(Double::doubleValue).max().orElse(0));
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(maxValue);
                } else {
                    markLine.setY(maxValue);
                }
                break;
            case MIN:
                String minValue = String.valueOf(values.stream().mapToDouble(Double::doubleValue).min().orElse(0));
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(minValue);
                } else {
                    markLine.setY(minValue);
                }
                break;
            // COUNT is the number of cells that converted to a number, not the number of rows.
            case COUNT:
                String countValue = String.valueOf(values.size());
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(countValue);
                } else {
                    markLine.setY(countValue);
                }
                break;
            // Distinct counting compares the converted doubles, so "2" and 2.0 count once.
            case DISTINCT_COUNT:
                // 计算去重计数
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(values.stream().distinct().count()));
                } else {
                    markLine.setY(String.valueOf(values.stream().distinct().count()));
                }
                break;
            case MEDIAN:
                double median = DataStatsUtils.calculateMedian(values);
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(median));
                } else {
                    markLine.setY(String.valueOf(median));
                }
                break;
            // This is the population standard deviation: squared deviations are divided by n, and
            // Math.max(n, 1) keeps an empty list from dividing by zero, giving 0.0. For values 2
            // and 4 the mean is 3, the variance is (1 + 1) / 2 = 1, and the result is 1.0.
            case STD:
                // 计算标准差
                double avg = values.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                double variance = values.stream()
                        .mapToDouble(v -> Math.pow(v - avg, 2))
                        .sum() / Math.max(values.size(), 1);
                double stdDev = Math.sqrt(variance);
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(stdDev));
                } else {
                    markLine.setY(String.valueOf(stdDev));
                }
                break;
            // The mean is computed here and handed to DataStatsUtils.calculateVariance; an empty
            // list passes a mean of 0.
            case VAR:
                // 计算平均值
                double avgVar = values.stream()
                        .mapToDouble(Double::doubleValue)
                        .average()
                        .orElse(0);
                double varianceValue = DataStatsUtils.calculateVariance(values, avgVar);
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(varianceValue));
                } else {
                    markLine.setY(String.valueOf(varianceValue));
                }
                // 添加计算说明
                System.out.println("方差（VAR）计算说明: 每个值与平均值的差的平方之和除以值的数量");
                break;
            // CONSTANT writes the configured value as text and ignores the aggregated values.
            case CONSTANT:
                if (StringUtils.isNotBlank(direction) && direction.equals(DirectionTypeEnum.HORIZONTAL.getCode())) {
                    markLine.setX(String.valueOf(config.getValue()));
                } else {
                    markLine.setY(String.valueOf(config.getValue()));
                }
                break;
            default:
                throw new IllegalArgumentException("markType 不能为空");
        }

    }

    // 处理维度类型标记线
    private static void handleDimensionMarkLine(MarkLine markLine, ChartAnnotationConfig config, List<Map<String, Object>> data, String field) {
        // Without a configured value there is nothing to match, so the line stays empty.
        if (config.getValue() == null) {
            return;
        }
        // Matching uses equals on the raw cell, so the configured value must have the same type as
        // the cell: a String "5" does not match an Integer 5. Only the first matching row is used,
        // and the result always goes to Y whatever the direction.
        data.stream()
                .filter(row -> config.getValue().equals(row.get(field)))
                .findFirst()
                .ifPresent(row -> markLine.setY(row.get(field).toString()));
    }

    // 判断标记线是否有效
    private static boolean isValidMarkLine(MarkLine markLine) {
        // A line counts as valid when either coordinate was set; each handler sets at most one.
        return markLine.getX() != null || markLine.getY() != null;
    }

    /**
     * 自定义聚合方法，计算列表的平均值
     *
     * @param values 数值列表
     * @return 列表的平均值
     */
    private static double customAggregation(List<Double> values) {
        // An empty list averages to 0 instead of throwing, so AVG still yields a line at 0.0.
        return values.stream()
                .mapToDouble(Double::doubleValue)
                .average()
                .orElse(0);
    }
}
