/*
 * Describes one slot of a worksheet's dimension/measure layout (its kind, label, capacity and the
 * columns it holds) as a serialisable bean with chained setters.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表维度/度量配置；其字段保存在工作表的维度、度量、值字段中，读出时按所属配置id放回 columns
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表维度/度量配置")
public class WorksheetMdConfigVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "配置id", example = "1000000000")
    private Long id;

    /**
     * Values 1, 2 and 3 correspond to the dimensionColumns, measureColumns and valueColumns groups
     * of the worksheet VOs.
     */
    @Schema(description = "序号 1-维度 2-度量 3-值", example = "1")
    private Integer index;

    @Schema(description = "名称", example = "行")
    private String label;

    @Schema(description = "可放入的字段数上限", example = "10")
    private Integer limit;

    @Schema(description = "操作类型", example = "0")
    private Integer operateType;

    @Schema(description = "配置的字段")
    private List<WorksheetMdColumnVO> columns;
}
