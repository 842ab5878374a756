/*
 * Lombok bean for one selected column; its all-args constructor takes name, dataType and alias in
 * that order.
 */
package com.zensadex.tools.calcite.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询列：字段名、数据库字段类型与别名
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class QueryColumnDTO {

    private String name;

    /**
     * 数据库字段类型，如 VARCHAR、DECIMAL(10,2)
     */
    private String dataType;

    private String alias;
}
