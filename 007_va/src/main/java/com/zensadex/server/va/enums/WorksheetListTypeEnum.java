/*
 * Enum of worksheet list kinds with a single constant and a getByType() lookup that scans all
 * constants.
 */
package com.zensadex.server.va.enums;

/**
 * 工作表列表类型
 */
public enum WorksheetListTypeEnum {
    FOLD_AND_WORKSHEET(1, "分组/工作表列表");

    private final int type;
    private final String desc;

    WorksheetListTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * null for null or a value that is no type.
     */
    public static WorksheetListTypeEnum getByType(Integer type) {
        for (WorksheetListTypeEnum item : values()) {
            // type is null-checked before unboxing, so getByType(null) returns null; getByType(1)
            // gives FOLD_AND_WORKSHEET and any other value gives null.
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
