/*
 * Enum of share link access modes, PASSWORD with code 1 and LOGIN with code 2; it has no lookup
 * from a code.
 */
package com.zensadex.server.va.enums;

/**
 * 分享链接类型
 */
public enum ShareTypeEnum {
    PASSWORD(1, "密码访问"),
    LOGIN(2, "登录可见");

    private final int code;
    private final String desc;

    ShareTypeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
