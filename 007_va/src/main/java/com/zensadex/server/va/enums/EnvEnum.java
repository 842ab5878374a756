/*
 * Enum of runtime environments with a single constant, CLIENT; it has no lookup method, so code
 * that matches a profile name has to compare against getType() itself.
 */
package com.zensadex.server.va.enums;

/**
 * 运行环境，取值为 spring.profiles.active
 */
public enum EnvEnum {
    CLIENT("client", "客户端");

    private final String type;
    private final String desc;

    EnvEnum(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
