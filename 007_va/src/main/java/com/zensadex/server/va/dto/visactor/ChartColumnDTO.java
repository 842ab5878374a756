/*
 * Describes one chart field as a serializable object that is validated on input. Every field
 * except originalAlias, calculationFormula and calculationFlag must be non-null, and operateType
 * and dataType are range-checked. Lombok generates the getters, chained setters and both
 * constructors. isCalculation derives a single yes/no from the formula and the flag, and that
 * result is not written to JSON.
 */
package com.zensadex.server.va.dto.visactor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zensadex.starter.common.enums.BooleanEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import org.hibernate.validator.constraints.Range;

@Schema(description = "维度字段 DTO")
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class ChartColumnDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "序号不能为空")
    @Schema(description = "序号，用于排序", example = "0")
    private Integer index;

    @NotNull(message = "字段名称不能为空")
    @Schema(description = "字段名称", example = "district")
    private String columnName;

    @NotNull(message = "原始字段类型不能为空")
    @Schema(description = "原始字段类型", example = "varchar")
    private String fieldType;

    @NotNull(message = "排序规则不能为空")
    @Schema(description = "排序规则", example = "none / asc / desc")
    private String orderByRule;

    @NotNull(message = "分组规则不能为空")
    @Schema(description = "分组规则", example = "none / group")
    private String groupByRule;

    @NotNull(message = "聚合函数不能为空")
    @Schema(description = "聚合函数", example = "avg, sum, count, max, min")
    private String aggregateRule;

    @NotNull(message = "聚合函数不能为空")
    @Schema(description = "数据样式类型", example = "discrete / continuous")
    private String dataStyleType;

    @NotNull(message = "维度/度量不能为空")
    @Schema(description = "字段类型", example = "dimension / measure")
    private String mdType;

    @NotNull(message = "操作类型不能为空")
    @Range(min = 0, max = 2, message = "操作类型范围在0-2之间")
    @Schema(description = "操作类型", example = "1")
    private Integer operateType;

    @NotNull(message = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)")
    @Range(min = 1, max = 3, message = "数据类型范围在1-3之间")
    @Schema(description = "数据类型", example = "1")
    private Integer dataType;

    @NotNull(message = "字段别名不能为空")
    @Schema(description = "字段别名", example = "地区")
    private String alias;

    @Schema(description = "存放原始字段别名", example = "地区")
    private String originalAlias;

    @Schema(description = "计算表达式", example = "SUM(A,B)")
    private String calculationFormula;

    @Schema(description = "是否是计算表达式 0-否 1-是", example = "0")
    private Integer calculationFlag;


    @JsonIgnore
    public boolean isCalculation() {
        // Both conditions must hold. A formula whose flag does not equal BooleanEnum.YES's value
        // gives false, and an empty formula string still counts as present.
        return this.calculationFormula != null && BooleanEnum.YES.getValue().equals(this.calculationFlag);
    }

}
