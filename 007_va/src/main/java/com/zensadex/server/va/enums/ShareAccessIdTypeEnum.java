/*
 * Enum of access id types with a single constant and an of() lookup that scans all constants.
 */
package com.zensadex.server.va.enums;

/**
 * 访问分享内容时所带id的类型；不是组件id时为分享id
 */
public enum ShareAccessIdTypeEnum {
    COMPONENT_ID(0, "组件id");

    private final int type;
    private final String desc;

    ShareAccessIdTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * null for null or a value that is no type.
     */
    public static ShareAccessIdTypeEnum of(Integer type) {
        for (ShareAccessIdTypeEnum item : values()) {
            // The null check comes before unboxing, so of(null) returns null instead of throwing;
            // of(0) gives COMPONENT_ID and of(1) gives null.
            if (type != null && item.type == type) {
                return item;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
