package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

/**
 * Holds only a formula and a dataset id, with no mode flag. Both are required when Bean Validation
 * runs.
 */
public class CalculationCheckDTO implements Serializable {

    @NotNull(message = "计算表达式不能为空")
    @Schema(description = "计算表达式", example = "SUM(A,B)")
    private String calculationFormula;

    @NotNull(message = "数据集不能为空")
    @Schema(description = "数据集id", example = "100000")
    private Long datasetId;

    /**
     * Returns the calculation formula.
     *
     * @return the calculation formula
     */
    public String getCalculationFormula() {
        return this.calculationFormula;
    }

    /**
     * Returns the dataset id.
     *
     * @return the dataset id
     */
    public Long getDatasetId() {
        return this.datasetId;
    }

    /**
     * Sets the calculation formula.
     *
     * @param calculationFormula the new calculation formula
     */
    public void setCalculationFormula(final String calculationFormula) {
        // Unlike the add and update requests, setters here return void, so calls cannot be
        // chained.
        this.calculationFormula = calculationFormula;
    }

    /**
     * Sets the dataset id.
     *
     * @param datasetId the new dataset id
     */
    public void setDatasetId(final Long datasetId) {
        this.datasetId = datasetId;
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
        if (!(o instanceof CalculationCheckDTO)) {
            return false;
        }
        final CalculationCheckDTO other = (CalculationCheckDTO) o;
        // Consulting the other object's canEqual keeps equality symmetric if a subclass narrows
        // canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$datasetId = this.getDatasetId();
        final Object other$datasetId = other.getDatasetId();
        if (this$datasetId == null ? other$datasetId != null : !this$datasetId.equals(other$datasetId)) {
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
        return other instanceof CalculationCheckDTO;
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        // The dataset id is folded before the formula, matching the order equals uses. With both
        // null the result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $datasetId = this.getDatasetId();
        result = result * PRIME + ($datasetId == null ? 43 : $datasetId.hashCode());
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
        // Field order here differs from equals and hashCode, which affects only the printed text.
        // The formula appears in full.
        return "CalculationCheckDTO(calculationFormula=" + this.getCalculationFormula() + ", datasetId="
                + this.getDatasetId() + ")";
    }
}
