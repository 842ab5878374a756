/*
 * One entry of a batch dataset save: name, folder, type, description, datasource and status of the
 * dataset, plus the canvas that holds its tables and columns. Lombok generates the accessors,
 * equals and hashCode.
 */
package com.zensadex.service.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 批量保存数据集请求参数
 */
@Data
@Schema(description = "批量保存数据集请求参数")
public class FeignDatasetAddDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集名称", example = "销售数据")
    private String name;

    @Schema(description = "父级目录id", example = "0")
    private Long pid;

    @Schema(description = "数据集类型", example = "1")
    private Integer type;

    @Schema(description = "描述", example = "描述")
    private String description;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "状态", example = "1")
    private Integer status;

    @Schema(description = "数据集画布信息")
    private FeignDatasetCanvasSaveDTO canvasSaveDTO;
}
