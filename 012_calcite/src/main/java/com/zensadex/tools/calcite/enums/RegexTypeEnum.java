/*
 * Eight text-matching modes, four positive ones and their negations, keyed by camelCase code.
 */
package com.zensadex.tools.calcite.enums;

/**
 * 通配符过滤的匹配方式
 */
public enum RegexTypeEnum {
    CONTAINS("contains"),
    STARTS_WITH("startsWith"),
    ENDS_WITH("endsWith"),
    EQUALS("equals"),
    NOT_EQUALS("notEquals"),
    NOT_CONTAINS("notContains"),
    NOT_STARTS_WITH("notStartsWith"),
    NOT_ENDS_WITH("notEndsWith");

    final String code;

    RegexTypeEnum(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 未知编码返回 null
     */
    public static RegexTypeEnum getRegexType(String code) {
        for (RegexTypeEnum type : values()) {
            // Exact match, so the camelCase must be kept: "startswith" returns null, and so does
            // null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
