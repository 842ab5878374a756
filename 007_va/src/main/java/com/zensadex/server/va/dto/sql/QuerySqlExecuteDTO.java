/*
 * Request body for a paged single-table query. It names the datasource, database, schema and table
 * and lists filters and sort rules; the page number and page size are sent separately as query
 * parameters.
 */
package com.zensadex.server.va.dto.sql;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 单表查询：数据源中一张表（Excel/CSV 中一个 sheet）的分页数据
 */
@Data
@Schema(description = "单表查询请求参数")
public class QuerySqlExecuteDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    /**
     * For Excel/CSV sources the examples use the file name for both databaseName and schema, and
     * the sheet name for table.
     */
    @Schema(description = "数据库名称", example = "sales.xlsx")
    private String databaseName;

    @Schema(description = "模式名称", example = "sales.xlsx")
    private String schema;

    @Schema(description = "表名", example = "Sheet1")
    private String table;

    /**
     * Each filter names a column, a filter type and a value; each sort rule gives a direction and
     * its columns.
     */
    @Schema(description = "过滤条件")
    private List<QueryFilterDTO> filters;

    @Schema(description = "排序规则")
    private List<QueryOrderByDTO> orderBys;
}
