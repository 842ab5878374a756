/*
 * Gives the three general field categories that database column types are reduced to, each with a
 * numeric code and a display name. getDataType maps a stored code back to its category.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * 通用字段类型：数据库字段类型转换后的文本、时间、数值三类
 */
public enum GeneralFieldTypeEnum {
    STRING(1, "String"),
    TIME(2, "Time"),
    NUMBER(3, "Number");

    private final Integer code;
    private final String type;

    GeneralFieldTypeEnum(Integer code, String type) {
        this.code = code;
        this.type = type;
    }

    public Integer getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    /**
     * 按编码取类型，未知编码返回 null
     */
    public static GeneralFieldTypeEnum getDataType(Integer code) {
        // Linear scan over the three constants. For example, getDataType(2) returns TIME, while
        // getDataType(null) or getDataType(9) returns null. The null case does not throw, because
        // equals is called on the constant's code, which is never null.
        for (GeneralFieldTypeEnum fieldType : values()) {
            if (fieldType.code.equals(code)) {
                return fieldType;
            }
        }
        return null;
    }
}
