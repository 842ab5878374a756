/*
 * Marks a field as a dimension or a measure, pairing each with a direction string and a label.
 * getMdType returns the constant whose type string equals the given one exactly, or null when none
 * does.
 */
package com.zensadex.tools.charts.enums;

/**
 * 标识字段数据类型 度量/维度
 */
public enum MdTypeEnum {

    DIMENSION("dimension", "vertical", "维度"),
    MEASURE("measure", "horizontal", "度量");
    ;

    final String type;
    final String direction;
    final String message;

    public static MdTypeEnum getMdType(String type) {
        for (MdTypeEnum mdTypeEnum : MdTypeEnum.values()) {
            if (mdTypeEnum.getType().equals(type)) {
                return mdTypeEnum;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getDirection() {
        return direction;
    }

    public String getMessage() {
        return message;
    }

    MdTypeEnum(final String type, final String direction, final String message) {
        this.type = type;
        this.direction = direction;
        this.message = message;
    }
}
