package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import org.hibernate.validator.constraints.Range;

/**
 * 添加计算字段请求参数
 */
@Schema(description = "添加计算字段请求参数")
public class CalculatedFieldAddDTO implements Serializable {

    /**
     * 序列化 id
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据集 ID
     */
    @NotNull(message = "数据集Id不能为空")
    @Schema(description = "数据集Id ", example = "1000000", requiredMode = Schema.RequiredMode.REQUIRED)
    private Long datasetId;

    /**
     * 字段名称
     */
    @NotNull(message = "字段名称不能为空")
    @Schema(description = "字段名称", example = "district")
    private String fieldName;

    /**
     * 是否为高级模式 （0-常规， 1-高级模式）
     */
    @NotNull(message = "是否为高级模式不能为空")
    @Range(min = 0, max = 1, message = "0-常规 1-高级模式")
    @Schema(description = "是否为高级模式 0-常规 1-高级模式 ", example = "1")
    private Integer advancedMode;

    /**
     * 计算表达式
     */
    @NotNull(message = "计算表达式不能为空")
    @Schema(description = "计算表达式", example = "SUM(A,B)")
    private String calculationFormula;

    /**
     * Returns the dataset id.
     *
     * @return the dataset id
     */
    public Long getDatasetId() {
        // All getters return the stored references as they are, so a null field stays null here
        // until validation rejects it.
        return this.datasetId;
    }

    /**
     * Returns the field name.
     *
     * @return the field name
     */
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * Returns the advanced mode.
     *
     * @return the advanced mode
     */
    public Integer getAdvancedMode() {
        return this.advancedMode;
    }

    /**
     * Returns the calculation formula.
     *
     * @return the calculation formula
     */
    public String getCalculationFormula() {
        return this.calculationFormula;
    }

    /**
     * Sets the dataset id.
     *
     * @param datasetId the new dataset id
     * @return the calculated field add dto
     */
    public CalculatedFieldAddDTO setDatasetId(final Long datasetId) {
        // Setters return this so a request can be built in one chained expression, such as new
        // CalculatedFieldAddDTO().setDatasetId(1L).setFieldName("x").
        this.datasetId = datasetId;
        return this;
    }

    /**
     * Sets the field name.
     *
     * @param fieldName the new field name
     * @return the calculated field add dto
     */
    public CalculatedFieldAddDTO setFieldName(final String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    /**
     * Sets the advanced mode.
     *
     * @param advancedMode the new advanced mode
     * @return the calculated field add dto
     */
    public CalculatedFieldAddDTO setAdvancedMode(final Integer advancedMode) {
        // Nothing is checked here. @Range limits advancedMode to 0 or 1 and @NotNull excludes
        // null, but only when Bean Validation runs on the object, not on direct set calls.
        this.advancedMode = advancedMode;
        return this;
    }

    /**
     * Sets the calculation formula.
     *
     * @param calculationFormula the new calculation formula
     * @return the calculated field add dto
     */
    public CalculatedFieldAddDTO setCalculationFormula(final String calculationFormula) {
        // @NotNull rejects only null, so an empty or blank formula or field name still passes
        // validation.
        this.calculationFormula = calculationFormula;
        return this;
    }

    /**
     * Equals.
     *
     * @param o the o
     * @return true, if successful
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CalculatedFieldAddDTO)) {
            return false;
        }
        final CalculatedFieldAddDTO other = (CalculatedFieldAddDTO) o;
        // The instanceof test alone would accept a subclass. Asking the other object's canEqual as
        // well keeps equality symmetric when a subclass overrides canEqual to refuse plain
        // instances of this class.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$datasetId = this.getDatasetId();
        final Object other$datasetId = other.getDatasetId();
        // A field matches only when both sides are null or both are equal, so a request missing
        // one value never equals one that has it.
        if (this$datasetId == null ? other$datasetId != null : !this$datasetId.equals(other$datasetId)) {
            return false;
        }
        final Object this$advancedMode = this.getAdvancedMode();
        final Object other$advancedMode = other.getAdvancedMode();
        if (this$advancedMode == null ? other$advancedMode != null : !this$advancedMode.equals(other$advancedMode)) {
            return false;
        }
        final Object this$fieldName = this.getFieldName();
        final Object other$fieldName = other.getFieldName();
        if (this$fieldName == null ? other$fieldName != null : !this$fieldName.equals(other$fieldName)) {
            return false;
        }
        final Object this$calculationFormula = this.getCalculationFormula();
        final Object other$calculationFormula = other.getCalculationFormula();
        if (this$calculationFormula == null ? other$calculationFormula != null
                : !this$calculationFormula.equals(other$calculationFormula)) {
            return false;
        }
        return true;
    }

    /**
     * Can equal.
     *
     * @param other the other
     * @return true, if successful
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CalculatedFieldAddDTO;
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        // Fields are folded in the same order as equals checks them, and each null adds 43. With
        // every field null the result is ((((1*59+43)*59+43)*59+43)*59+43) = 21100921. Larger
        // values wrap in int arithmetic, which is fine for a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $datasetId = this.getDatasetId();
        result = result * PRIME + ($datasetId == null ? 43 : $datasetId.hashCode());
        final Object $advancedMode = this.getAdvancedMode();
        result = result * PRIME + ($advancedMode == null ? 43 : $advancedMode.hashCode());
        final Object $fieldName = this.getFieldName();
        result = result * PRIME + ($fieldName == null ? 43 : $fieldName.hashCode());
        final Object $calculationFormula = this.getCalculationFormula();
        result = result * PRIME + ($calculationFormula == null ? 43 : $calculationFormula.hashCode());
        return result;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // The formula is printed in full, so logging a request writes the whole expression.
        return "CalculatedFieldAddDTO(datasetId=" + this.getDatasetId() + ", fieldName="
                + this.getFieldName() + ", advancedMode=" + this.getAdvancedMode()
                + ", calculationFormula=" + this.getCalculationFormula() + ")";
    }
}
