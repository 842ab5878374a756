/*
 * Links a dataset canvas to its dataset, directory and datasource. Chained setters return this, so
 * all three ids can be set in one expression.
 */
package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 画布所属的数据集
 */
@Data
@Accessors(chain = true)
@Schema(description = "数据集画布基本信息")
public class DatasetCanvasBasicInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "数据集目录id", example = "1000000000")
    private Long catalogId;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;
}
