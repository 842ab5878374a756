/*
 * Maps the integer 1 to CHECKED and 0 to UNCHECKED, each with a display remark. getByValue turns a
 * stored number back into a constant.
 */
package com.zensadex.starter.common.enums;

/**
 * @Description 已选中和未选中
 */
public enum CheckedTypeEnum {
    CHECKED(1, "已选中"),
    UNCHECKED(0, "未选中"),;

    final Integer value;
    final String remark;

    /**
     * 根据value匹配enum，未匹配时返回null
     */
    public static CheckedTypeEnum getByValue(Integer value) {
        for (CheckedTypeEnum statusEnum : CheckedTypeEnum.values()) {
            // equals is called on the constant's non-null value, so a null argument simply matches
            // nothing and ends in null. For example, 0 yields UNCHECKED and 5 yields null.
            if (statusEnum.getValue().equals(value)) {
                return statusEnum;
            }
        }
        return null;
    }

    public Integer getValue() {
        return this.value;
    }

    public String getRemark() {
        return this.remark;
    }

    CheckedTypeEnum(final Integer value, final String remark) {
        this.value = value;
        this.remark = remark;
    }
}
