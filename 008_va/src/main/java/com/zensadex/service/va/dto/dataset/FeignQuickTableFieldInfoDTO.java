/*
 * Pairs a dataset id with the column settings to apply to that dataset's file table.
 */
package com.zensadex.service.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 快速装载文件的字段配置
 */
@Data
@Schema(description = "快速装载文件的字段配置")
public class FeignQuickTableFieldInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "字段")
    private List<FeignQuickTableFieldDTO> columns;
}
