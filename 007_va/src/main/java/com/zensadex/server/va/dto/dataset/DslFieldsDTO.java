/*
 * Request body for parsing a DSL into table fields. The encrypted DSL and the datasource id are
 * required; the schema is optional.
 */
package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;

/**
 * 解析 DSL 取字段的请求；dsl 为 AesUtils 加密后的 SQL
 */
@Data
@Schema(description = "解析DSL并获取表字段请求参数")
public class DslFieldsDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank(message = "DSL不能为空")
    @Schema(description = "加密后的DSL", example = "字符串")
    private String dsl;

    @NotNull(message = "数据源id不能为空")
    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "数据库/模式", example = "sales")
    private String schema;
}
