/*
 * Request body that changes only a worksheet's publish status.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 修改工作表发布状态
 */
@Data
@Accessors(chain = true)
@Schema(description = "修改工作表发布状态")
public class WorksheetStatusUpdateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "工作表id不能为空")
    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    @NotNull(message = "发布状态不能为空")
    @Schema(description = "发布状态 0-未发布 1-已发布", example = "1")
    private Integer status;
}
