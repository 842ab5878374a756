/*
 * Names the operators that a filter's text may hold, and looks one up by name without regard to
 * case.
 */
package com.zensadex.tools.excelcsv.enums;

/**
 * @desc: Excel/CSV过滤类型枚举
 */
public enum FilterTypeEnum {

    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    LESS_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN_OR_EQUAL,
    FULL_LIKE,
    PREFIX_LIKE,
    SUFFIX_LIKE,
    BETWEEN,
    IS_NULL,
    IS_NOT_NULL,
    IN,
    NOT_IN;

    /**
     * 根据名称获取过滤类型（不区分大小写），找不到返回null
     *
     * @param name 过滤类型名称
     * @return 过滤类型
     */
    public static FilterTypeEnum getOperatorByName(String name) {
        // Scans all 14 constants in order. A null or unknown name matches none of them, so callers
        // must handle the null result.
        for (FilterTypeEnum filterType : values()) {
            if (filterType.name().equalsIgnoreCase(name)) {
                return filterType;
            }
        }
        return null;
    }

}
