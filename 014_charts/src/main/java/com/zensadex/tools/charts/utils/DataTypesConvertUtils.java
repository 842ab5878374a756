package com.zensadex.tools.charts.utils;

import com.zensadex.tools.charts.enums.DataTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 按字段数据类型转换查询结果
 */
public class DataTypesConvertUtils {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private DataTypesConvertUtils() {
    }

    /**
     * Copies every row. A key equal to a column alias is converted by that column's data type and
     * renamed to its original alias, or the alias when that is null; other keys stay as they are.
     */
    public static List<Map<String, Object>> convertDataByFieldType(List<Map<String, Object>> data, List<ChartField> columns) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        Map<String, ChartField> columnMap = new HashMap<>();
        for (ChartField column : columns) {
            columnMap.putIfAbsent(column.getAlias(), column);
        }
        for (Map<String, Object> row : data) {
            Map<String, Object> entry = new LinkedHashMap<>();
            for (Map.Entry<String, Object> item : row.entrySet()) {
                ChartField column = columnMap.get(item.getKey());
                if (column == null) {
                    entry.put(item.getKey(), item.getValue());
                } else {
                    entry.put(Optional.ofNullable(column.getOriginalAlias()).orElse(column.getAlias()),
                            convertFieldValue(item.getValue(), column.getDataType()));
                }
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * Number type: numbers stay, numeric text becomes BigDecimal. Time type: dates become text.
     * String type: any value becomes text. Null values, unknown types and unparsable text are
     * returned unchanged.
     */
    public static Object convertFieldValue(Object value, Integer dataType) {
        if (value == null || dataType == null) {
            return value;
        }
        if (DataTypeEnum.NUMBER.getCode().equals(dataType)) {
            if (value instanceof String str) {
                try {
                    return new BigDecimal(str.trim());
                } catch (NumberFormatException e) {
                    return value;
                }
            }
            return value;
        }
        if (DataTypeEnum.TIME.getCode().equals(dataType)) {
            return formatTime(value);
        }
        if (DataTypeEnum.STRING.getCode().equals(dataType)) {
            Object time = formatTime(value);
            return time instanceof String ? time : String.valueOf(value);
        }
        return value;
    }

    /**
     * 文本转数值
     */
    public static double parseToNumber(String text) {
        return Double.parseDouble(text.trim());
    }

    /**
     * Dates and times become "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" for a date without time.
     * Anything else is returned unchanged.
     */
    static Object formatTime(Object value) {
        if (value instanceof java.sql.Date date) {
            return date.toLocalDate().format(DATE);
        }
        if (value instanceof java.sql.Timestamp timestamp) {
            return timestamp.toLocalDateTime().format(DATE_TIME);
        }
        if (value instanceof Date date) {
            return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(date.getTime()), java.time.ZoneId.systemDefault()).format(DATE_TIME);
        }
        if (value instanceof LocalDate date) {
            return date.format(DATE);
        }
        if (value instanceof LocalDateTime || value instanceof java.time.OffsetDateTime || value instanceof java.time.ZonedDateTime) {
            return DATE_TIME.format((TemporalAccessor) value);
        }
        return value;
    }
}
