/*
 * Encodes gender as an int value 0 to 2 together with an English code and a Chinese message. 0
 * means unknown, 1 male and 2 female.
 */
package com.zensadex.starter.common.enums;

/**
*  @Description 性别枚举
*/
public enum GenderEnum {
    UNKNOWN(0, "unknown", "未知"),
    MALE(1, "male", "男"),
    FEMALE(2, "female", "女"),
    ;

    public int getValue() {
        return this.value;
    }

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    final int value;
    final String code;
    final String message;

    GenderEnum(final int value, final String code, final String message) {
        this.value = value;
        this.code = code;
        this.message = message;
    }
}
