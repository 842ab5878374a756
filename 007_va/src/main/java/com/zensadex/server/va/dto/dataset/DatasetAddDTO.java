/*
 * Request body for creating a dataset. It holds the name, parent directory, type, description,
 * datasource, status, template flag and an optional canvas.
 */
package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 新增数据集的基本信息；带画布时，createWithDatasource 一并保存画布中的表与字段
 */
@Data
@Schema(description = "新增数据集请求参数")
public class DatasetAddDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集名称", example = "销售数据")
    private String name;

    @Schema(description = "父级目录id", example = "0")
    private Long pid;

    @Schema(description = "数据集类型", example = "1")
    private Integer type;

    @Schema(description = "描述", example = "描述")
    private String description;

    /**
     * The datasource the dataset reads from; each canvas table also carries a datasourceId of its
     * own.
     */
    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "状态", example = "1")
    private Integer status;

    @Schema(description = "是否为模板资源：0-否 1-是", example = "0")
    private Integer templateResourceFlag;

    /**
     * May be null, in which case only the basic dataset fields above are given.
     */
    @Schema(description = "数据集画布信息")
    private DatasetCanvasSaveDTO canvasSaveDTO;
}
