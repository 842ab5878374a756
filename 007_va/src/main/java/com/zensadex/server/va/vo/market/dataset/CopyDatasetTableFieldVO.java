/*
 * Carries one dataset table field in a copy response, adding a field type, an implicit alias, a
 * selection flag, a remark, a new primary key and calculation settings to the inherited field
 * data. Each setter stores its value and returns this same object, so values can be set in one
 * chained expression. Getters return stored values unchanged, and any field never set stays null.
 * The Swagger annotations only describe the fields for the generated API schema.
 */
package com.zensadex.server.va.vo.market.dataset;

import com.zensadex.server.va.vo.dataset.DatasetTableFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
* 数据集表字段返回信息
*/
@Schema(description = "数据集表字段返回信息")
public class CopyDatasetTableFieldVO extends DatasetTableFieldVO implements Serializable {

    /**
     * An explicit version keeps serialized instances readable while the field layout matches;
     * changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "字段类型", example = "字符串数据")
    private String fieldType;

    @Schema(description = "隐式别名", example = "字符串数据")
    private String implicitAlias;

    /**
     * This is an Integer rather than an int, so an unset selection flag stays null instead of
     * defaulting to 0.
     */
    @Schema(description = "是否选中", example = "0")
    private Integer checked;

    @Schema(description = "备注", example = "字符串数据")
    private String comment;

    /**
     * Nothing here derives this key from other fields, so callers must set it themselves through
     * setNewId.
     */
    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;

    /**
     * 计算公式，仅当字段为计算字段时，才有值
     */
    @Schema(description = "计算公式，仅当字段为计算字段时，才有值", example = "ABS([\"订单数量\"])" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private String calculationFormula;

    /**
     * 是否为窗口函数字段：0-否 1-是
     */
    @Schema(description = "是否为窗口函数字段：0-否 1-是", example = "1" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Integer calculationFlag;

    /**
     * 高级模式：0-否 1-是
     */
    @Schema(description = "高级模式：0-否 1-是", example = "1" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Integer advancedMode;

    /**
     * 表达式类型：0-原始字段 1-普通表达式 2-窗口函数表达式 3-聚合函数表达式
     */
    @Schema(description = "表达式类型：0-原始字段 1-普通表达式 2-窗口函数表达式 3-聚合函数表达式", example = "1" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Integer expressionType;

    public String getFieldType() {
        return fieldType;
    }

    public String getImplicitAlias() {
        return implicitAlias;
    }

    public Integer getChecked() {
        return checked;
    }

    public String getComment() {
        return comment;
    }

    public Long getNewId() {
        return newId;
    }

    public String getCalculationFormula() {
        return calculationFormula;
    }

    public Integer getCalculationFlag() {
        return calculationFlag;
    }

    public Integer getAdvancedMode() {
        return advancedMode;
    }

    public Integer getExpressionType() {
        return expressionType;
    }

    /**
     * Returns this object typed as the subclass, so a chain such as
     * setFieldType(...).setNewId(1000000000L) still reaches this class's setters.
     */
    public CopyDatasetTableFieldVO setFieldType(String fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public CopyDatasetTableFieldVO setImplicitAlias(String implicitAlias) {
        this.implicitAlias = implicitAlias;
        return this;
    }

    public CopyDatasetTableFieldVO setChecked(Integer checked) {
        this.checked = checked;
        return this;
    }

    public CopyDatasetTableFieldVO setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public CopyDatasetTableFieldVO setNewId(Long newId) {
        this.newId = newId;
        return this;
    }

    public CopyDatasetTableFieldVO setCalculationFormula(String calculationFormula) {
        this.calculationFormula = calculationFormula;
        return this;
    }

    /**
     * Stores the value as given, with no check that it is 0 or 1 or that it agrees with
     * expressionType.
     */
    public CopyDatasetTableFieldVO setCalculationFlag(Integer calculationFlag) {
        this.calculationFlag = calculationFlag;
        return this;
    }

    public CopyDatasetTableFieldVO setAdvancedMode(Integer advancedMode) {
        this.advancedMode = advancedMode;
        return this;
    }

    public CopyDatasetTableFieldVO setExpressionType(Integer expressionType) {
        this.expressionType = expressionType;
        return this;
    }
}
