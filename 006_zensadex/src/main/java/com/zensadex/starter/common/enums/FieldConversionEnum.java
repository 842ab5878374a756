/*
 * Enumerates the field type conversions as ordered pairs of source type and target type. Its
 * twenty constants cover every pairing of two different FieldTypeEnum values.
 * getFieldConversionEnum finds the constant for a given pair.
 */
package com.zensadex.starter.common.enums;

public enum FieldConversionEnum {
    TEXT_TO_INTEGER(FieldTypeEnum.TEXT, FieldTypeEnum.INTEGER),
    TEXT_TO_FLOAT(FieldTypeEnum.TEXT, FieldTypeEnum.FLOAT),
    TEXT_TO_DATE(FieldTypeEnum.TEXT, FieldTypeEnum.DATE),
    TEXT_TO_DATETIME(FieldTypeEnum.TEXT, FieldTypeEnum.DATETIME),

    INTEGER_TO_FLOAT(FieldTypeEnum.INTEGER, FieldTypeEnum.FLOAT),
    INTEGER_TO_DATE(FieldTypeEnum.INTEGER, FieldTypeEnum.DATE),
    INTEGER_TO_DATETIME(FieldTypeEnum.INTEGER, FieldTypeEnum.DATETIME),
    INTEGER_TO_TEXT(FieldTypeEnum.INTEGER, FieldTypeEnum.TEXT),

    FLOAT_TO_INTEGER(FieldTypeEnum.FLOAT, FieldTypeEnum.INTEGER),
    FLOAT_TO_DATE(FieldTypeEnum.FLOAT, FieldTypeEnum.DATE),
    FLOAT_TO_DATETIME(FieldTypeEnum.FLOAT, FieldTypeEnum.DATETIME),
    FLOAT_TO_TEXT(FieldTypeEnum.FLOAT, FieldTypeEnum.TEXT),

    DATE_TO_INTEGER(FieldTypeEnum.DATE, FieldTypeEnum.INTEGER),
    DATE_TO_FLOAT(FieldTypeEnum.DATE, FieldTypeEnum.FLOAT),
    DATE_TO_DATETIME(FieldTypeEnum.DATE, FieldTypeEnum.DATETIME),
    DATE_TO_TEXT(FieldTypeEnum.DATE, FieldTypeEnum.TEXT),

    DATETIME_TO_INTEGER(FieldTypeEnum.DATETIME, FieldTypeEnum.INTEGER),
    DATETIME_TO_FLOAT(FieldTypeEnum.DATETIME, FieldTypeEnum.FLOAT),
    DATETIME_TO_DATE(FieldTypeEnum.DATETIME, FieldTypeEnum.DATE),
    DATETIME_TO_TEXT(FieldTypeEnum.DATETIME, FieldTypeEnum.TEXT),

    ;

    /**
     * The target type comes first here, while the constructor takes the source first. For example,
     * getFieldConversionEnum(INTEGER, TEXT) returns TEXT_TO_INTEGER. The method returns null only
     * when both types are the same, such as (TEXT, TEXT), or when either argument is null.
     */
    public static FieldConversionEnum getFieldConversionEnum(FieldTypeEnum newVal, FieldTypeEnum originalVal) {
        for (FieldConversionEnum conversionEnum : FieldConversionEnum.values()) {
            // Identity comparison is sufficient because enum constants are singletons.
            if (conversionEnum.newVal == newVal && conversionEnum.originalVal == originalVal) {
                return conversionEnum;
            }
        }
        return null;
    }

    public FieldTypeEnum getOriginalVal() {
        return this.originalVal;
    }

    public FieldTypeEnum getNewVal() {
        return this.newVal;
    }

    final FieldTypeEnum originalVal;
    final FieldTypeEnum newVal;

    FieldConversionEnum(final FieldTypeEnum originalVal, final FieldTypeEnum newVal) {
        this.originalVal = originalVal;
        this.newVal = newVal;
    }
}
