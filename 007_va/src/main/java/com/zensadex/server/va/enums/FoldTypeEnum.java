/*
 * Enum of folder node types with a single constant, WORKSHEET, whose int code 1 is the value
 * FoldEntity.type holds.
 */
package com.zensadex.server.va.enums;

/**
 * 目录节点类型
 */
public enum FoldTypeEnum {
    WORKSHEET(1, "工作表");

    private final int type;
    private final String desc;

    FoldTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
