package com.zensadex.starter.common.enums;

/**
 * @Description  文件类型枚举
 */
public enum FileTypeEnum {
    /**
     * value is the lowercase file extension without a leading dot.
     */
    CSV("csv"),
    XLS("xls"),
    XLSX("xlsx")
    ;

    public String getValue() {
        return this.value;
    }

    /**
     * Finds the type whose value equals the suffix, ignoring case; null when none does.
     */
    public static FileTypeEnum getFileType(String suffix) {
        for (FileTypeEnum fileType : values()) {
            if (fileType.value.equalsIgnoreCase(suffix)) {
                return fileType;
            }
        }
        return null;
    }

    final String value;

    FileTypeEnum(final String value) {
        this.value = value;
    }
}
