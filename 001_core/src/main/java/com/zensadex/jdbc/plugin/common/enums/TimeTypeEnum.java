/*
 * Names the value kinds a time field can hold, each paired with a lowercase text value.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * 时间字段的值类型
 */
public enum TimeTypeEnum {
    TIMESTAMP("timestamp"),
    DATE("date"),
    TIME("time"),
    YEAR("year");

    private final String value;

    TimeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
