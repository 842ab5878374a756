/*
 * One filter on a single-table query: the column to test, the filter type and the value to compare
 * against.
 */
package com.zensadex.server.va.dto.sql;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 单表查询的过滤条件
 */
@Data
@Schema(description = "查询过滤条件")
public class QueryFilterDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "过滤字段", example = "amount")
    private String column;

    /**
     * A type name such as EQUAL; it decides what shape value is expected to have.
     */
    @Schema(description = "过滤类型", example = "EQUAL")
    private String filter;

    /**
     * BETWEEN、IN、NOT_IN 时为 JSON 数组，读作 List
     */
    @Schema(description = "过滤值", example = "100")
    private Object value;
}
