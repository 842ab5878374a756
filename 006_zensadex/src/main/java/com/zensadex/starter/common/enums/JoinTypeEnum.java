/*
 * Maps integer keys 1 to 4 to SQL join keywords. The static getValue turns a key into the keyword
 * text.
 */
package com.zensadex.starter.common.enums;

public enum JoinTypeEnum {

    LEFT_JOIN(1, "LEFT JOIN"),
    INNER_JOIN(2, "INNER JOIN"),
    RIGHT_JOIN(3, "RIGHT JOIN"),
    FULL_JOIN(4, "FULL JOIN"),
    ;

    /**
     * Compares keys with == on Integer references. A null key never matches, and it returns "LEFT
     * JOIN" like any unmatched key, for example 9.
     */
    public static String getValue(Integer key) {
        for (JoinTypeEnum joinTypeEnum : JoinTypeEnum.values()) {
            if (joinTypeEnum.key == key) {
                return joinTypeEnum.value;
            }
        }
        return LEFT_JOIN.value;
    }

    public Integer getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    final Integer key;
    final String value;

    JoinTypeEnum(final Integer key, final String value) {
        this.key = key;
        this.value = value;
    }
}
