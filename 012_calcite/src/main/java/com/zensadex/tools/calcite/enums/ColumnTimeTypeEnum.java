/*
 * Four time kinds, each with a lowercase code that getByValue resolves.
 */
package com.zensadex.tools.calcite.enums;

/**
 * 时间列的类型，决定时间过滤值的字面量类型
 */
public enum ColumnTimeTypeEnum {
    TIMESTAMP("timestamp"),
    DATE("date"),
    TIME("time"),
    YEAR("year");

    final String value;

    ColumnTimeTypeEnum(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 未知值返回 null
     */
    public static ColumnTimeTypeEnum getByValue(String value) {
        for (ColumnTimeTypeEnum type : values()) {
            // Case-insensitive, so "DATE" finds DATE; a null value never matches and yields null.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
