/*
 * One sort rule for a query: a single direction applied to a list of columns.
 */
package com.zensadex.server.va.dto.sql;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 查询排序规则
 */
@Data
@Schema(description = "查询排序规则")
public class QueryOrderByDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "排序方式：ASC、DESC", example = "ASC")
    private String orderBySymbol;

    /**
     * Every listed column is sorted in the one direction given by orderBySymbol.
     */
    @Schema(description = "排序字段")
    private List<String> columns;
}
