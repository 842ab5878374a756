package com.zensadex.tools.calcite.engine.models;

import lombok.Data;

/**
 * A calculated field: a named formula that other formulas reference as [name].
 */
@Data
public class CalculationField {
    /**
     * 字段名
     */
    private String name;
    /**
     * 公式
     */
    private String operation;
    /**
     * 字段 hash
     */
    private String hash;
    /**
     * 数据类型："number"、"string"、"date"
     */
    private String subType;
}
