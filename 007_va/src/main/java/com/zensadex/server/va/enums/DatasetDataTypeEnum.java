/*
 * Maps dataset field data types between an integer code and a type name: 1 is String, 2 is Time, 3
 * is Number. Both lookups scan values() in declaration order and fall back to a default instead of
 * throwing on unknown input.
 */
package com.zensadex.server.va.enums;

import jakarta.validation.constraints.NotNull;

public enum DatasetDataTypeEnum {
    STRING(1, "String", "文本类型"),
    DATETIME(2, "Time", "时间类型"),
    NUMBER(3, "Number", "数值类型");

    final int value;
    final String type;
    final String desc;
    // 根据value获取对应type的方法
    @NotNull
    public static String getTypeByValue(int value) {
        for (DatasetDataTypeEnum datasetDataTypeEnum : DatasetDataTypeEnum.values()) {
            if (datasetDataTypeEnum.value == value) {
                return datasetDataTypeEnum.type;
            }
        }
        // Reached for any code outside 1 to 3, for example 0 or 4, so callers get an empty string
        // rather than null.
        return "";
    }
  // 根据type获取对应的value（不区分大小写）
    public static Integer getValueByType(String type) {
        for (DatasetDataTypeEnum typeEnum : DatasetDataTypeEnum.values()) {
            // For example "TIME" gives 2, while null or "Date" match no constant and fall through
            // to STRING's 1.
            if (typeEnum.type.equalsIgnoreCase(type)) {
                return typeEnum.value;
            }
        }
        return DatasetDataTypeEnum.STRING.value; // 如果找不到匹配的类型，则返回文本类型的value
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    DatasetDataTypeEnum(final int value, String type, String desc) {
        this.value = value;
        this.type = type;
        this.desc = desc;
    }
}
