/*
 * Four field kinds, each tied to a short string code; measure and dimension use abbreviated codes.
 */
package com.zensadex.tools.calcite.engine.models;

/**
 * 字段类型
 */
public enum FieldType {
    // 度量变量
    MEASURE("mea"),
    // 维度变量
    DIMENSION("dim"),
    // 时间变量
    DATE("date"),
    // 自定义常用变量
    CUSTOM("custom");

    public final String value;

    FieldType(String value) {
        this.value = value;
    }
}
