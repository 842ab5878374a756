/*
 * One row of the dataset list: id, name, type, datasource id and status, without the canvas or
 * fields.
 */
package com.zensadex.service.va.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据集列表返回信息
 */
@Data
@Schema(description = "数据集列表返回信息")
public class FeignDatasetListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "id主键", example = "1000000000")
    private Long id;

    @Schema(description = "数据集名称", example = "销售数据")
    private String name;

    @Schema(description = "数据集类型", example = "1")
    private Integer type;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "状态", example = "1")
    private Integer status;
}
