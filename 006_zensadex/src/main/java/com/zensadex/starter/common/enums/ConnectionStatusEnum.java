/*
 * Describes a data source connection outcome in three forms: an int value (0 failed, 1 succeeded),
 * a lowercase code and a Chinese message.
 */
package com.zensadex.starter.common.enums;

/**
 *  @Description  数据源链接枚举
*/
public enum ConnectionStatusEnum {
    DISCONNECTED(0, "disconnected", "数据源连接失败"),
    CONNECTED(1, "connected", "数据源连接成功"),;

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

    ConnectionStatusEnum(final int value, final String code, final String message) {
        this.value = value;
        this.code = code;
        this.message = message;
    }
}
