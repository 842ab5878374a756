/*
 * Request body for saving a worksheet's columns: the worksheet id and the column list, both
 * required.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import com.zensadex.server.va.vo.worksheet.v1.WorksheetColumnSaveVO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 保存工作表字段信息
 */
@Data
@Accessors(chain = true)
@Schema(description = "保存工作表字段信息")
public class WorksheetColumnsSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "工作表id不能为空")
    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    @NotNull(message = "字段信息不能为空")
    @Schema(description = "工作表字段列表")
    private List<WorksheetColumnSaveVO> columns;
}
