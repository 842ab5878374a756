/*
 * Numbers three field kinds 1 to 3, and getDataType maps a number back to its constant.
 */
package com.zensadex.starter.common.enums;

/**
 * @Description 字段类型枚举
 */
public enum DataTypeEnum  {

    STRING(1, "String"),
    TIME(2, "Time"),
    NUMBER(3, "Number");

    private final Integer code;

    private final String type;

    /**
     * The switch unboxes the Integer, so a null argument throws NullPointerException. For example,
     * 2 returns TIME, while 4 throws IllegalArgumentException with "Unsupported data type: 4".
     */
    public static DataTypeEnum getDataType(Integer type){
        switch (type){
            case 1:
                return DataTypeEnum.STRING;
            case 2:
                return DataTypeEnum.TIME;
            case 3:
                return DataTypeEnum.NUMBER;
            default:
                throw new IllegalArgumentException("Unsupported data type: " + type);
        }
    }

    public Integer getCode() {
        return this.code;
    }

    public String getType() {
        return this.type;
    }

    DataTypeEnum(final Integer code, final String type) {
        this.code = code;
        this.type = type;
    }
}
