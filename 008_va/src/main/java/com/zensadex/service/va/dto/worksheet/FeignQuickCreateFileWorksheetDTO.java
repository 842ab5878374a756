/*
 * Request to build a worksheet straight from an Excel or CSV file: name, group, description and
 * datasource of the worksheet, the file and sheet that give its table, and the column settings.
 * The columns reuse FeignQuickTableFieldDTO, so one column type serves both this request and the
 * dataset field config.
 */
package com.zensadex.service.va.dto.worksheet;

import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 通过excel、csv文件快速创建工作表
 */
@Data
@Schema(description = "通过excel、csv文件快速创建工作表")
public class FeignQuickCreateFileWorksheetDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "工作表名称", example = "销售工作表")
    private String name;

    @Schema(description = "父级分组id", example = "0")
    private Long pid;

    @Schema(description = "描述", example = "描述")
    private String description;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "文件名称", example = "sales.xlsx")
    private String fileName;

    @Schema(description = "sheet名称，csv文件为文件名称", example = "Sheet1")
    private String sheetName;

    @Schema(description = "字段")
    private List<FeignQuickTableFieldDTO> columns;
}
