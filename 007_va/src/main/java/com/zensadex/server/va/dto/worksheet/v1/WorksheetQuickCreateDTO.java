/*
 * Request body that carries a new worksheet's basic data together with the DatasetAddDTO used to
 * build its dataset, so one call can set up both.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import com.zensadex.server.va.dto.dataset.DatasetAddDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 从数据源快速创建工作表：先按 dataset 创建数据集，再创建使用它的工作表
 */
@Data
@Accessors(chain = true)
@Schema(description = "从数据源快速创建工作表")
public class WorksheetQuickCreateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank(message = "工作表名称不能为空")
    @Schema(description = "工作表名称", example = "销售工作表")
    private String name;

    @Schema(description = "父级分组id，为空时放在根下", example = "0")
    private Long pid;

    @Schema(description = "描述", example = "描述")
    private String description;

    @NotNull(message = "数据集信息不能为空")
    @Schema(description = "要创建的数据集")
    private DatasetAddDTO dataset;
}
