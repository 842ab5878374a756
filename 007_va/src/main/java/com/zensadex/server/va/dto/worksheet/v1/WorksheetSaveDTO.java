/*
 * Full save request for a worksheet, carrying the template, style, dimension/measure layout and
 * marks together with the target publish status.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.hibernate.validator.constraints.Range;

/**
 * 保存/保存并发布工作表
 */
@Data
@Accessors(chain = true)
@Schema(description = "保存/保存并发布工作表")
public class WorksheetSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "工作表id不能为空")
    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "图表模板id", example = "11")
    private Long templateId;

    @NotNull(message = "发布状态不能为空")
    @Range(min = 0, max = 1, message = "发布状态 0-未发布 1-已发布")
    @Schema(description = "发布状态 0-未发布 1-已发布", example = "1")
    private Integer status;

    @Schema(description = "图表样式配置")
    private List<WorksheetChartTemplateConfigDTO> styleSetting;

    @Valid
    @NotNull(message = "维度/度量配置不能为空")
    @Schema(description = "维度/度量配置")
    private List<WorksheetMdConfigDTO> mdConfig;

    /**
     * markConfig is optional and is not cascaded for validation.
     */
    @Schema(description = "标记配置")
    private List<MarkItemDTO> markConfig;
}
