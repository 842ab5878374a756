/*
 * Pairs the integer flags 0 and 1 with the labels 否 and 是, for code that stores yes/no values as
 * numbers.
 */
package com.zensadex.starter.common.enums;

/**
 *  @Description 布尔类型枚举
*/
public enum BooleanEnum {
    NO(0,"否"),
    YES(1,"是"),
    ;

    public Integer getValue() {
        return this.value;
    }

    public String getRemark() {
        return this.remark;
    }

    final Integer value;
    final String remark;

    BooleanEnum (final Integer value, final String remark) {
        this.value = value;
        this.remark = remark;
    }
}
