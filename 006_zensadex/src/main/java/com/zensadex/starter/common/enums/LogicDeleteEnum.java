/*
 * Maps the two logical-deletion states to stored ints: ENABLE is 0 (not deleted) and DISABLE is 1
 * (deleted), each with a Chinese label.
 */
package com.zensadex.starter.common.enums;

public enum LogicDeleteEnum {

    ENABLE(0, "未删除"),
    DISABLE(1, "已删除");

    final int value;
    final String message;

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    LogicDeleteEnum(final int value, final String message) {
        this.value = value;
        this.message = message;
    }

}
