/*
 * Marks a field's data style as discrete or continuous, with a lowercase code string and a Chinese
 * description. No lookup by code is provided.
 */
package com.zensadex.tools.charts.enums;

/**
 * 数据样式类型枚举
 */
public enum DataStyleTypeEnum {
    DISCRETE("discrete", "离散"),
    CONTINUOUS("continuous", "连续");

    final String code;
    final String desc;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    DataStyleTypeEnum(final String code, final String desc) {
        this.code = code;
        this.desc = desc;
    }
}
