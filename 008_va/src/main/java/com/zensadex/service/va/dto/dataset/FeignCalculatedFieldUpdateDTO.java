/*
 * Carries the input for updating an existing calculated field. Unlike the add request it names the
 * field through datasetTableField and the worksheet through worksheetId instead of a dataset id;
 * all five values are required, and advancedMode accepts only 0 (regular) or 1 (advanced) because
 * @Range is inclusive at both ends.
 */
package com.zensadex.service.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

import org.hibernate.validator.constraints.Range;

/**
 * Lombok's chained setters return this, so several setters can be strung together in one
 * expression.
 */
@Data
@Schema(description = "添加计算字段请求参数")
@Accessors(chain = true)
public class FeignCalculatedFieldUpdateDTO implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * 字段ID
     */
    @NotNull(message = "字段ID不能为空")
    @Schema(description = "字段ID", example = "10000")
    private Long datasetTableField;

    /**
     * 工作表 ID
     */
    @NotNull(message = "工作表 ID不能为空")
    @Schema(description = "工作表 ID", example = "10000")
    private Long worksheetId;

    /**
     * 字段名称
     */
    @NotNull(message = "字段名称不能为空")
    @Schema(description = "字段名称", example = "district")
    private String fieldName;

    /**
     * 是否为高级模式
     */
    @NotNull(message = "是否为高级模式不能为空")
    @Range(min = 0, max = 1,message = "0-常规 1-高级模式")
    @Schema(description = "是否为高级模式 0-常规 1-高级模式 ", example = "1")
    private Integer advancedMode;

    /**
     * 计算表达式
     */
    @NotNull(message = "计算表达式不能为空")
    @Schema(description = "计算表达式", example = "SUM(A,B)")
    private String calculationFormula;
}
