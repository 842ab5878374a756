/*
 * Names the colour, text and size encodings by string value. getEncodeType returns the constant
 * whose value equals the given string exactly, or null when none does.
 */
package com.zensadex.tools.charts.enums;

public enum EncodeEnum {
    COLOR("color"), //颜色
    TEXT("text"), //文本
    SIZE("size"),//大小
    ;

    private final String value;

    public static EncodeEnum getEncodeType(String value) {
        for (EncodeEnum encodeEnum : EncodeEnum.values()) {
            if (encodeEnum.getValue().equals(value)) {
                return encodeEnum;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    EncodeEnum(final String value) {
        this.value = value;
    }
}
