/*
 * Request body for running a SQL statement on a datasource and database, with optional sort rules.
 */
package com.zensadex.server.va.dto.sql;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 在数据源上执行一条 SQL；sqlStatement 为 AesUtils 加密后的 SQL
 */
@Data
@Schema(description = "SQL执行请求参数")
public class SqlExecuteDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "数据库名称", example = "sales")
    private String databaseName;

    /**
     * Holds ciphertext only, so the plain SQL text is never part of this object.
     */
    @Schema(description = "加密后的SQL", example = "字符串")
    private String sqlStatement;

    @Schema(description = "排序规则")
    private List<QueryOrderByDTO> orderBys;
}
