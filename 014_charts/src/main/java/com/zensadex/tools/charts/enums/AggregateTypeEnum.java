/*
 * Maps each aggregation function to a lowercase string key and a Chinese label; getMarkType turns
 * a key back into its constant.
 */
package com.zensadex.tools.charts.enums;

/**
 * 聚合类型枚举
 */
public enum AggregateTypeEnum {
    SUM("sum", "求和"),
    MAX("max", "最大值"),
    MIN("min", "最小值"),
    AVG("avg", "平均值"),
    COUNT("count", "计数"),
    DISTINCT_COUNT("distinct-count", "去重计数"),
    MEDIAN("median", "中位数"),
    STD("std", "标准差"),
    VAR("var", "方差"),
    CONSTANT("constant", "常量");

    /**
     * Scans values() in declaration order with an exact, case-sensitive equals. "distinct-count"
     * finds DISTINCT_COUNT, but "DISTINCT_COUNT" does not. A null or unmatched key returns null
     * rather than throwing.
     */
    public static AggregateTypeEnum getMarkType(String type) {
        for (AggregateTypeEnum aggregateTypeEnum : AggregateTypeEnum.values()) {
            if (aggregateTypeEnum.getType().equals(type)) {
                return aggregateTypeEnum;
            }
        }
        return null;
    }

    final String type;
    final String message;


    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    AggregateTypeEnum(final String type, final String message) {
        this.type = type;
        this.message = message;
    }
}
