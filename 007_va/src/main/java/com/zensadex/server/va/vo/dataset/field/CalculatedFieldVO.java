/*
 * Carries one user-defined calculated field of a dataset between layers: its id, owning dataset
 * and table ids, name, data type code, formula and advanced-mode value. Lombok's @Data generates
 * the accessors, equals, hashCode and toString, and Serializable lets instances be serialized.
 * Unlike the table-field VO, dataType is held as a String code, not an Integer.
 */
package com.zensadex.server.va.vo.dataset.field;

import com.baomidou.mybatisplus.annotation.TableField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 自定义计算字段 VO
 *
 */
@Data
public class CalculatedFieldVO implements Serializable {

    /**
     * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id主键
     */
    @Schema(description = "id主键", example = "1000000000")
    private Long id;
    /**
     * 数据集id
     */
    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;
    /**
     * 所属数据表id(dataset_table)
     */
    @Schema(description = "所属数据表id(dataset_table)", example = "1000000000")
    private Long tableId;
    /**
     * 字段名称
     */
    @Schema(description = "字段名称", example = "名称")
    private String fieldName;
    /**
     * 数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)
     */
    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "字符串数据")
    private String dataType;
    /**
     * Maps this property to the calculation_formula column for MyBatis-Plus.
     */
    @TableField(value = "calculation_formula")
    /**
     * 计算字段公式
     */
    private String calculationFormula;
    /**
     * Maps to the advanced_mode column; unlike the other properties, it has no schema description
     * and no documented value range.
     */
    @TableField(value = "advanced_mode")
    private Integer advancedMode;
}
