/*
 * Five filter kinds keyed by lowercase code, resolved with getFilterType.
 */
package com.zensadex.tools.calcite.enums;

/**
 * 过滤器类型：normal-常规 / regex-通配符 / single-单个值 / range-区间范围 / multi-多个值
 */
public enum FilterTypeEnum {
    NORMAL("normal"),
    REGEX("regex"),
    SINGLE("single"),
    RANGE("range"),
    MULTI("multi");

    final String code;

    FilterTypeEnum(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 未知编码返回 null
     */
    public static FilterTypeEnum getFilterType(String code) {
        for (FilterTypeEnum type : values()) {
            // Case-sensitive: "Range" returns null, and a null code also returns null because
            // String.equals(null) is false.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
