/*
 * Codes for the normal filter kinds; unlike FilterTypeEnum it offers no lookup by code.
 */
package com.zensadex.tools.calcite.enums;

/**
 * 常规过滤的类型：包含 / 排除 / 空
 */
public enum FilterNormalTypeEnum {
    CONTAIN("contain"),
    EXCLUDE("exclude"),
    NULL("null");

    final String code;

    FilterNormalTypeEnum(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
