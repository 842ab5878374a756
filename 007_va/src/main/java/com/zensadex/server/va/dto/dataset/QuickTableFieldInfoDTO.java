/*
 * Request body for saving the column settings of a quickly loaded Excel or CSV file, which is
 * found by datasource id and sheet name.
 */
package com.zensadex.server.va.dto.dataset;

import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 快速装载的 Excel/CSV 的字段配置，数据集按数据源与 sheet 名找到（CSV 的 sheet 名即文件名）
 */
@Data
@Schema(description = "快速装载文件的字段配置")
public class QuickTableFieldInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "sheet名称", example = "Sheet1")
    private String sheetName;

    /**
     * Each column entry uses the FeignQuickTableFieldDTO type from the service package.
     */
    @Schema(description = "字段")
    private List<FeignQuickTableFieldDTO> columns;
}
