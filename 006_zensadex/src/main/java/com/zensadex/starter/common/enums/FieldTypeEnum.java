/*
 * Names five field types by upper-case code. getFieldTypeEnumByCode resolves free text to one of
 * them.
 */
package com.zensadex.starter.common.enums;

/**
 * @Description 字段类型
 */
public enum FieldTypeEnum {

    INTEGER("INTEGER"),
    FLOAT("FLOAT"),
    DATETIME("DATETIME"),
    DATE("DATE"),
    TEXT("TEXT"),
    ;

    /**
     * Compares case-insensitively, so "date" gives DATE. Unknown or null codes, such as "varchar",
     * fall back to TEXT because equalsIgnoreCase(null) is false.
     */
    public static FieldTypeEnum getFieldTypeEnumByCode(String code) {
        for (FieldTypeEnum typeEnum : FieldTypeEnum.values()) {
            if (typeEnum.code.equalsIgnoreCase(code)) {
                return typeEnum;
            }
        }
        return TEXT;
    }

    public String getCode() {
        return this.code;
    }

    final String code;

    FieldTypeEnum(final String code) {
        this.code = code;
    }

}
