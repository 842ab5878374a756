/*
 * Holds a formula and the dataset id it is checked against; both must be non-null under
 * validation.
 */
package com.zensadex.service.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FeignCalculationCheckDTO {

    @NotNull(message = "计算表达式不能为空")
    @Schema(description = "计算表达式", example = "SUM(A,B)")
    private String calculationFormula;

    @NotNull(message = "数据集不能为空")
    @Schema(description = "数据集id", example = "100000")
    private Long datasetId;
}
