/*
 * Three numeric codes for the kind of a filter value, looked up by getFilterDataByValue.
 */
package com.zensadex.tools.calcite.enums;

/**
 * 过滤数据类型：1-字符 2-时间 3-数字
 */
public enum FilterDataTypeEnum {
    STRING(1),
    TIME(2),
    NUMBER(3);

    final int value;

    FilterDataTypeEnum(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知值返回 null
     */
    public static FilterDataTypeEnum getFilterDataByValue(int value) {
        for (FilterDataTypeEnum type : values()) {
            // Compared as int, so a textual code such as "2" must be parsed first; 4 or 0 returns
            // null.
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
