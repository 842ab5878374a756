/*
 * A basic dataset record: type, catalog, datasource, status and the stored query text.
 * CopyDatasetVO extends it for copying templates.
 */
package com.zensadex.server.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据集信息
 */
@Data
@Schema(description = "数据集信息")
public class DatasetVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "id主键", example = "1000000000")
    private Long id;

    @Schema(description = "数据集类型", example = "1")
    private Integer type;

    @Schema(description = "数据集目录id", example = "1000000000")
    private Long catalogId;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "状态", example = "1")
    private Integer status;

    /**
     * The full SELECT, with identifiers qualified and quoted as in the example.
     */
    @Schema(description = "数据集查询语句", example = "SELECT `t`.`a` FROM `db`.`t` AS `t`")
    private String sqlContent;
}
