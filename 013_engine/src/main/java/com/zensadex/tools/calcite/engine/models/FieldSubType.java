/*
 * Three field subtypes, each paired with a lowercase string code held in value.
 */
package com.zensadex.tools.calcite.engine.models;

/**
 * 字段子类型
 */
public enum FieldSubType {
    STRING("string"),
    NUMBER("number"),
    DATE("date");

    public final String value;

    FieldSubType(String value) {
        this.value = value;
    }
}
