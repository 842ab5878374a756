/*
 * Infers a column's type from sample rows, checking for numbers first, then dates, and otherwise
 * text, and maps that type to a type name such as DECIMAL.
 */
package com.zensadex.tools.excelcsv.utils;

import cn.hutool.core.date.DateUtil;

import com.zensadex.starter.common.enums.DataTypeEnum;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc: 根据示例数据推断Excel/CSV字段类型
 */
public final class ExcelCsvDataTypeConvertUtils {

    /**
     * All members are static, so the class is never instantiated.
     */
    private ExcelCsvDataTypeConvertUtils() {
    }

    /**
     * 推断字段类型：非空值全为数字时为数字，全为日期时为时间，否则为文本；没有非空值时为文本
     *
     * @param sampleData 示例数据
     * @param fieldName  字段名
     * @return DataTypeEnum的code
     */
    public static Integer inferFieldType(List<Map<String, Object>> sampleData, String fieldName) {
        // Nulls and blank cells are dropped and the rest trimmed, so empty cells do not affect the
        // result; for example 10, a blank and 25.5 still give NUMBER.
        List<String> values = sampleData.stream()
                .map(row -> row.get(fieldName))
                .filter(Objects::nonNull)
                .map(Object::toString)
                .filter(StringUtils::isNotBlank)
                .map(String::trim)
                .toList();
        if (values.isEmpty()) {
            return DataTypeEnum.STRING.getCode();
        }
        // Numbers are tested before dates, so any value BigDecimal accepts counts as a number even
        // if it could also be read as a date.
        if (values.stream().allMatch(ExcelCsvDataTypeConvertUtils::isNumber)) {
            return DataTypeEnum.NUMBER.getCode();
        }
        // A single value that fails to parse makes the whole column STRING.
        if (values.stream().allMatch(ExcelCsvDataTypeConvertUtils::isDate)) {
            return DataTypeEnum.TIME.getCode();
        }
        return DataTypeEnum.STRING.getCode();
    }

    /**
     * 推断数据类型名称
     *
     * @param sampleData 示例数据
     * @param fieldName  字段名
     * @return 数字为DECIMAL，时间为DATETIME，文本为VARCHAR
     */
    public static String inferDataType(List<Map<String, Object>> sampleData, String fieldName) {
        // Reuses inferFieldType, so the type name always agrees with the inferred type code for
        // the same sample.
        Integer fieldType = inferFieldType(sampleData, fieldName);
        if (DataTypeEnum.NUMBER.getCode().equals(fieldType)) {
            return "DECIMAL";
        }
        if (DataTypeEnum.TIME.getCode().equals(fieldType)) {
            return "DATETIME";
        }
        return "VARCHAR";
    }

    /**
     * BigDecimal accepts a sign, a decimal point and exponent forms such as 1e3, but rejects
     * grouping commas, so "1,000" is not a number.
     */
    private static boolean isNumber(String value) {
        try {
            new BigDecimal(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Any exception from the parser, not just a parse error, counts as "not a date", and so does a
     * null result.
     */
    private static boolean isDate(String value) {
        try {
            return DateUtil.parse(value) != null;
        } catch (Exception e) {
            return false;
        }
    }

}
