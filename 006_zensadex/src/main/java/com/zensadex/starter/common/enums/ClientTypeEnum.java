/*
 * Names two server applications, each carrying a string value and the service name as its remark.
 * No lookup method is defined, so callers use the constants directly.
 */
package com.zensadex.starter.common.enums;

/**
 *  @Description 客户端类型枚举
*/
public enum ClientTypeEnum {
    ZENSADEX_APP_SYSTEM("2", "zensadex-server-system"),
    ZENSADEX_APP_VA("2", "zensadex-server-va"),
    ;

    public String getValue() {
        return this.value;
    }

    public String getRemark() {
        return this.remark;
    }

    final String value;
    final String remark;

    ClientTypeEnum(final String value, final String remark) {
        this.value = value;
        this.remark = remark;
    }
}
