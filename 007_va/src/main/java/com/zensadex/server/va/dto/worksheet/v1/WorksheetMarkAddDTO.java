/*
 * Request body that saves the mark configuration of one worksheet as a typed list of MarkItemDTO.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 保存工作表标记配置
 */
@Data
@Accessors(chain = true)
@Schema(description = "保存工作表标记配置")
public class WorksheetMarkAddDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "工作表id不能为空")
    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    @NotNull(message = "标记配置不能为空")
    @Schema(description = "标记配置列表")
    private List<MarkItemDTO> markConfig;
}
