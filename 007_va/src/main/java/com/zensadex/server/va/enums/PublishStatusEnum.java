package com.zensadex.server.va.enums;

/**
 * 发布状态
 */
public enum PublishStatusEnum {
    NO_PUBLISH(0, "未发布"),
    PUBLISH(1, "已发布");

    private final int status;
    private final String desc;

    PublishStatusEnum(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * null for a value that is no status.
     */
    public static PublishStatusEnum getStatus(int status) {
        for (PublishStatusEnum item : values()) {
            if (item.status == status) {
                return item;
            }
        }
        return null;
    }

    /**
     * null for a value that is no status.
     */
    public static String getDesc(int status) {
        PublishStatusEnum item = getStatus(status);
        return item == null ? null : item.desc;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
