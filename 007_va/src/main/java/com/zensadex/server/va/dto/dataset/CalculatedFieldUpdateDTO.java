package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import org.hibernate.validator.constraints.Range;

/**
 * 添加计算字段请求参数
 */
@Schema(description = "添加计算字段请求参数")
public class CalculatedFieldUpdateDTO implements Serializable {

    /**
     * 序列化 id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Id of the field being updated. This request carries no dataset id; the field is located by
     * this id together with worksheetId.
     */
    @NotNull(message = "字段ID不能为空")
    @Schema(description = "字段ID", example = "10000")
    private Long datasetTableField;

    /**
     * Every field in this request is required, and Bean Validation reports each null field with
     * its own message rather than stopping at the first.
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
     * Returns the dataset table field.
     *
     * @return the dataset table field
     */
    public Long getDatasetTableField() {
        return this.datasetTableField;
    }

    /**
     * Returns the worksheet id.
     *
     * @return the worksheet id
     */
    public Long getWorksheetId() {
        return this.worksheetId;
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
     * Sets the dataset table field.
     *
     * @param datasetTableField the new dataset table field
     * @return the calculated field update dto
     */
    public CalculatedFieldUpdateDTO setDatasetTableField(final Long datasetTableField) {
        // Setters return this so an update can be built in one chained expression.
        this.datasetTableField = datasetTableField;
        return this;
    }

    /**
     * Sets the worksheet id.
     *
     * @param worksheetId the new worksheet id
     * @return the calculated field update dto
     */
    public CalculatedFieldUpdateDTO setWorksheetId(final Long worksheetId) {
        this.worksheetId = worksheetId;
        return this;
    }

    /**
     * Sets the field name.
     *
     * @param fieldName the new field name
     * @return the calculated field update dto
     */
    public CalculatedFieldUpdateDTO setFieldName(final String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    /**
     * Sets the advanced mode.
     *
     * @param advancedMode the new advanced mode
     * @return the calculated field update dto
     */
    public CalculatedFieldUpdateDTO setAdvancedMode(final Integer advancedMode) {
        // No range check happens here. The 0 or 1 limit from @Range and the non-null rule apply
        // only when Bean Validation runs on the object.
        this.advancedMode = advancedMode;
        return this;
    }

    /**
     * Sets the calculation formula.
     *
     * @param calculationFormula the new calculation formula
     * @return the calculated field update dto
     */
    public CalculatedFieldUpdateDTO setCalculationFormula(final String calculationFormula) {
        // An empty or blank formula passes @NotNull, because only null is rejected.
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
        // An add request holding the same values never equals this one, since neither class is an
        // instance of the other.
        if (!(o instanceof CalculatedFieldUpdateDTO)) {
            return false;
        }
        final CalculatedFieldUpdateDTO other = (CalculatedFieldUpdateDTO) o;
        // The other object's canEqual is consulted too, so equality stays symmetric if a subclass
        // overrides canEqual to refuse plain instances of this class.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$datasetTableField = this.getDatasetTableField();
        final Object other$datasetTableField = other.getDatasetTableField();
        // Null matches only null, so a request with the field id left out differs from one that
        // sets it.
        if (this$datasetTableField == null ? other$datasetTableField != null
                : !this$datasetTableField.equals(other$datasetTableField)) {
            return false;
        }
        final Object this$worksheetId = this.getWorksheetId();
        final Object other$worksheetId = other.getWorksheetId();
        if (this$worksheetId == null ? other$worksheetId != null : !this$worksheetId.equals(other$worksheetId)) {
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
        return other instanceof CalculatedFieldUpdateDTO;
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        // Fields are folded in the same order as equals checks them, with 43 for each null. With
        // all five null the result is 21100921*59+43 = 1244954382. Larger values wrap in int
        // arithmetic, which is acceptable for a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $datasetTableField = this.getDatasetTableField();
        result = result * PRIME + ($datasetTableField == null ? 43 : $datasetTableField.hashCode());
        final Object $worksheetId = this.getWorksheetId();
        result = result * PRIME + ($worksheetId == null ? 43 : $worksheetId.hashCode());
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
        // The formula is printed in full, so logging an update writes the whole expression.
        return "CalculatedFieldUpdateDTO(datasetTableField=" + this.getDatasetTableField() + ", worksheetId="
                + this.getWorksheetId() + ", fieldName=" + this.getFieldName() + ", advancedMode="
                + this.getAdvancedMode() + ", calculationFormula=" + this.getCalculationFormula() + ")";
    }
}
