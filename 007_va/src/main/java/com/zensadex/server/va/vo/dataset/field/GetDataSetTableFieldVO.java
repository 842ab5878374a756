/*
 * Describes one dataset table field for the field type conversion interface: its source table and
 * datasource, original name, alias, database type, comment and data type code. A calculation flag
 * of 0 or 1 marks whether the field is computed, and calculationFormula holds that formula.
 * Lombok's @Data generates the accessors and equality methods. With @Accessors(chain = true), each
 * setter returns this, so a caller can fill several fields in one chained expression.
 */
package com.zensadex.server.va.vo.dataset.field;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 数据表字段类型转换接口实体 VO
 *
 */
@Data
@Schema(description = "数据表字段类型转换接口实体VO")
@Accessors(chain = true)
public class GetDataSetTableFieldVO implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay compatible; changing it breaks deserialization of
     * data written earlier.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id主键
     */
    @Schema(description = "id主键", example = "1000000000")
    private Long id;
    /**
     * 数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)
     */
    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "0")
    private Integer dataType;
    /**
     * 字段别名
     */
    @Schema(description = "字段别名", example = "字符串")
    private String alias;
    /**
     * 原字段名称
     */
    @Schema(description = "原字段名称", example = "字符串")
    private String fieldName;
    /**
     * 所属表
     */
    @Schema(description = "所属表", example = "字符串")
    private String tableName;
    /**
     * 字段类型
     */
    @Schema(description = "字段类型", example = "varchar(2)")
    private String fieldType;
    /**
     * 字段备注
     */
    @Schema(description = "字段备注", example = "字符串")
    private String comment;
    /**
     * 所属数据源名
     */
    @Schema(description = "所属数据源名", example = "字符串")
    private String datasourceName;
    /**
     * 计算字段公式
     */
    @Schema(description = "计算字段公式", example = "字符串")
    private String calculationFormula;
    /**
     * 是否计算字段：0-否，1-是
     */
    @Schema(description = "是否计算字段：0-否，1-是", example = "0")
    private Integer calculationFlag;
}
