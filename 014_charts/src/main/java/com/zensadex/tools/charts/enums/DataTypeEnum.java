/*
 * Names the three field data types, string, time and number, with numeric codes 1 to 3 and an
 * English label.
 */
package com.zensadex.tools.charts.enums;

/**
 * 数据类型枚举
 */
public enum DataTypeEnum {
    STRING(1, "String"),
    TIME(2, "Time"),
    NUMBER(3, "Number");

    /**
     * Maps codes 1, 2 and 3 to STRING, TIME and NUMBER and throws IllegalArgumentException for any
     * other code. A null argument throws NullPointerException when the switch unboxes it.
     */
    public static DataTypeEnum getDataType(Integer type) {
        DataTypeEnum typeEnum = null;
        switch (type) {
            case 1:
                typeEnum = STRING;
                break;
            case 2:
                typeEnum = TIME;
                break;
            case 3:
                typeEnum = NUMBER;
                break;
            default:
                throw new IllegalArgumentException("Unsupported data type: " + type);
        }
        return typeEnum;
    }

    final private Integer code;
    final private String type;

    public Integer getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    DataTypeEnum(final Integer code, final String type) {
        this.code = code;
        this.type = type;
    }
}
