/*
 * Request body for creating a worksheet with its basic info only. The name must not be blank;
 * every other field may be left empty.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 新增工作表(仅基础信息)
 */
@Data
@Accessors(chain = true)
@Schema(description = "新增工作表(仅基础信息)")
public class WorksheetAddDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank(message = "工作表名称不能为空")
    @Schema(description = "工作表名称", example = "销售工作表")
    private String name;

    @Schema(description = "父级分组id，为空时放在根下", example = "0")
    private Long pid;

    /**
     * Both the dataset id and the datasource id are carried, and nothing here checks that they
     * belong together.
     */
    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "发布状态 0-未发布 1-已发布，为空时未发布", example = "0")
    private Integer status;

    @Schema(description = "描述", example = "描述")
    private String description;
}
