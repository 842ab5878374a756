/*
 * One slot of a worksheet's dimension/measure layout, holding the fields placed in it;
 * WorksheetSaveDTO cascades validation into each slot with @Valid, which is how index and columns
 * get checked.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表维度/度量配置：序号 1-维度 2-度量 3-值
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表维度/度量配置")
public class WorksheetMdConfigDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "配置id，保存时生成", example = "1000000000")
    private Long id;

    @NotNull(message = "配置序号不能为空")
    @Schema(description = "序号 1-维度 2-度量 3-值", example = "1")
    private Integer index;

    @Schema(description = "名称", example = "行")
    private String label;

    /**
     * limit is only carried with the slot; nothing in this class compares it with the size of
     * columns.
     */
    @Schema(description = "可放入的字段数上限", example = "10")
    private Integer limit;

    @Schema(description = "操作类型", example = "0")
    private Integer operateType;

    @NotNull(message = "配置字段不能为空")
    @Schema(description = "配置的字段")
    private List<WorksheetMdColumnDTO> columns;
}
