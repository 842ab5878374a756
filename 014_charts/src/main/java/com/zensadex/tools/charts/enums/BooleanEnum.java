/*
 * Pairs a 0/1 integer flag with a Chinese label: NO is 0 and YES is 1. There is no reverse lookup
 * from the integer.
 */
package com.zensadex.tools.charts.enums;

/**
 * 布尔值
 */
public enum BooleanEnum {
    NO(0, "否"),
    YES(1, "是");

    final Integer value;
    final String remark;

    public Integer getValue() {
        return value;
    }

    public String getRemark() {
        return remark;
    }

    BooleanEnum(final Integer value, final String remark) {
        this.value = value;
        this.remark = remark;
    }
}
