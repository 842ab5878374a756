/*
 * Request body that renames a worksheet or changes its description.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 修改工作表基础信息
 */
@Data
@Accessors(chain = true)
@Schema(description = "修改工作表基础信息")
public class WorksheetUpdateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id has no validation constraint, so the DTO on its own does not guarantee that it is set.
     */
    @Schema(description = "工作表id，取自路径", example = "1000000000")
    private Long id;

    @NotBlank(message = "工作表名称不能为空")
    @Schema(description = "工作表名称", example = "销售工作表")
    private String name;

    @Schema(description = "描述", example = "描述")
    private String description;
}
