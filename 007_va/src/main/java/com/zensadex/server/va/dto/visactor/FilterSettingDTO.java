/*
 * Carries one data filter condition: which column to filter, how to filter it, and with what
 * values. Bean Validation annotations mark the required fields and restrict filterType and
 * dataType to fixed codes, while Swagger Schema annotations document each field for the API. The
 * setters return the same instance, so a filter can be built in one chained expression.
 * isCalculation reads calculationFlag to tell computed fields from plain columns. equals, hashCode
 * and toString all cover the same twelve fields, so two filters with identical settings behave as
 * the same key in sets and maps.
 */
package com.zensadex.server.va.dto.visactor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zensadex.tools.charts.enums.BooleanEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 数据过滤条件
 */
@Schema(description = "数据过滤条件 DTO")
public class FilterSettingDTO implements Serializable {


    /**
     * Fixed version for Java serialization; writing succeeds only if every field, including each
     * element of filterValues, is itself serializable.
     */
    private static final long serialVersionUID = 1L;


    @NotBlank(message = "字段名称不能为空")
    @Schema(description = "字段名称", example = "username", requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnName;

    /**
     * Raw column type as the source reports it, for example varchar, kept apart from the dataType
     * code below.
     */
    @NotBlank(message = "原始字段类型不能为空")
    @Schema(description = "原始字段类型", example = "varchar", requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnType;

    @NotBlank(message = "别名不能为空")
    @Schema(description = "别名", example = "用户名", requiredMode = Schema.RequiredMode.REQUIRED)
    private String alias;

    @NotBlank(message = "过滤类型不能为空")
    @Schema(description = "过滤器类型 normal-常规 / regex-通配符 / single-单个值 / range-区间范围 / multi-多个值", example = "normal", requiredMode = Schema.RequiredMode.REQUIRED)
    @Pattern(regexp = "^(normal|regex|single|range|multi)$", message = "过滤类型错误")
    private String filterType;

    /**
     * Only the single characters 1, 2 or 3 pass; per the description, 1 is string, 2 is time and 3
     * is number.
     */
    @NotBlank(message = "数据类型不能为空")
    @Schema(description = "数据类型 1-string/3-number/2-time", example = "1")
    @Pattern(regexp = "^([123])$", message = "数据类型错误")
    private String dataType;

    /**
     * Has no validation or schema annotation, so any value, including null, is accepted.
     */
    private String regexType;

    /**
     * Pattern text used when filterType is regex; it is stored as a plain string and is not
     * compiled or checked here.
     */
    @Schema(description = "regex时过滤值", example = "^[a-zA-Z0-9]+$")
    private String regex;


    /**
     * Operator used when filterType is normal, such as contains; no constraint limits its value
     * here.
     */
    @Schema(description = "nomal时设置", example = "contains")
    private String filterNormalType;

    /**
     * Declared as List<Object>, so a JSON array may mix strings and numbers; equality and hashing
     * of this object then depend on list order and on each element's own equals and hashCode.
     */
    @Schema(description = "常规过滤值", example = "[\"华东\",\"华南\",\"华北\"]")
    private List<Object> filterValues;

    @Schema(description = "匹配的值", example = "字符串")
    private String matchValue;

    /**
     * Expression text read alongside calculationFlag; nothing in this class parses or evaluates
     * it.
     */
    @Schema(description = "计算公式", example = "1+2")
    private String calculationFormula;

    @NotNull(message = "是否为计算字段：0-否 1-是")
    @Schema(description = "是否为计算字段：0-否 1-是", example = "1")
    private Integer calculationFlag;


    /**
     * 检查是否是计算字段
     *
     * @return 检查结果
     */
    @JsonIgnore
    public boolean isCalculation() {
        // The null check short-circuits before the comparison, so a missing flag yields false.
        // @JsonIgnore keeps this derived result out of serialized JSON, so it never appears there
        // as an extra property.
        return calculationFlag != null && Objects.equals(this.calculationFlag, BooleanEnum.YES.getValue());
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnType() {
        return columnType;
    }

    public String getAlias() {
        return alias;
    }

    public String getFilterType() {
        return filterType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getRegexType() {
        return regexType;
    }

    public String getRegex() {
        return regex;
    }

    public String getFilterNormalType() {
        return filterNormalType;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object and its
     * hashCode.
     */
    public List<Object> getFilterValues() {
        return filterValues;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public String getCalculationFormula() {
        return calculationFormula;
    }

    public Integer getCalculationFlag() {
        return calculationFlag;
    }

    /**
     * Each setter returns this, which allows chained calls such as new
     * FilterSettingDTO().setColumnName("a").setFilterType("single").
     */
    public FilterSettingDTO setColumnName(final String columnName) {
        this.columnName = columnName;
        return this;
    }

    public FilterSettingDTO setColumnType(final String columnType) {
        this.columnType = columnType;
        return this;
    }

    public FilterSettingDTO setAlias(final String alias) {
        this.alias = alias;
        return this;
    }

    public FilterSettingDTO setFilterType(final String filterType) {
        this.filterType = filterType;
        return this;
    }

    public FilterSettingDTO setDataType(final String dataType) {
        this.dataType = dataType;
        return this;
    }

    public FilterSettingDTO setRegexType(final String regexType) {
        this.regexType = regexType;
        return this;
    }

    public FilterSettingDTO setRegex(final String regex) {
        this.regex = regex;
        return this;
    }

    public FilterSettingDTO setFilterNormalType(final String filterNormalType) {
        this.filterNormalType = filterNormalType;
        return this;
    }

    /**
     * Keeps the caller's list reference as given, without copying it.
     */
    public FilterSettingDTO setFilterValues(final List<Object> filterValues) {
        this.filterValues = filterValues;
        return this;
    }

    public FilterSettingDTO setMatchValue(final String matchValue) {
        this.matchValue = matchValue;
        return this;
    }

    public FilterSettingDTO setCalculationFormula(final String calculationFormula) {
        this.calculationFormula = calculationFormula;
        return this;
    }

    public FilterSettingDTO setCalculationFlag(final Integer calculationFlag) {
        this.calculationFlag = calculationFlag;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity short-circuit before any field comparison.
        if (o == this) return true;
        if (!(o instanceof FilterSettingDTO)) return false;
        final FilterSettingDTO other = (FilterSettingDTO) o;
        // canEqual lets a subclass that overrides it refuse equality, so a.equals(b) and
        // b.equals(a) give the same answer.
        if (!other.canEqual(this)) return false;
        // Fields are compared one at a time and null-safely: two nulls match, null against a value
        // does not, and the first mismatch returns false.
        final Object this$calculationFlag = this.getCalculationFlag();
        final Object other$calculationFlag = other.getCalculationFlag();
        if (this$calculationFlag == null ? other$calculationFlag != null : !this$calculationFlag.equals(other$calculationFlag))
            return false;
        final Object this$columnName = this.getColumnName();
        final Object other$columnName = other.getColumnName();
        if (this$columnName == null ? other$columnName != null : !this$columnName.equals(other$columnName))
            return false;
        final Object this$columnType = this.getColumnType();
        final Object other$columnType = other.getColumnType();
        if (this$columnType == null ? other$columnType != null : !this$columnType.equals(other$columnType))
            return false;
        final Object this$alias = this.getAlias();
        final Object other$alias = other.getAlias();
        if (this$alias == null ? other$alias != null : !this$alias.equals(other$alias)) return false;
        final Object this$filterType = this.getFilterType();
        final Object other$filterType = other.getFilterType();
        if (this$filterType == null ? other$filterType != null : !this$filterType.equals(other$filterType))
            return false;
        final Object this$dataType = this.getDataType();
        final Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) return false;
        final Object this$regexType = this.getRegexType();
        final Object other$regexType = other.getRegexType();
        if (this$regexType == null ? other$regexType != null : !this$regexType.equals(other$regexType)) return false;
        final Object this$regex = this.getRegex();
        final Object other$regex = other.getRegex();
        if (this$regex == null ? other$regex != null : !this$regex.equals(other$regex)) return false;
        final Object this$filterNormalType = this.getFilterNormalType();
        final Object other$filterNormalType = other.getFilterNormalType();
        if (this$filterNormalType == null ? other$filterNormalType != null : !this$filterNormalType.equals(other$filterNormalType))
            return false;
        final Object this$filterValues = this.getFilterValues();
        final Object other$filterValues = other.getFilterValues();
        if (this$filterValues == null ? other$filterValues != null : !this$filterValues.equals(other$filterValues))
            return false;
        final Object this$matchValue = this.getMatchValue();
        final Object other$matchValue = other.getMatchValue();
        if (this$matchValue == null ? other$matchValue != null : !this$matchValue.equals(other$matchValue))
            return false;
        final Object this$calculationFormula = this.getCalculationFormula();
        final Object other$calculationFormula = other.getCalculationFormula();
        if (this$calculationFormula == null ? other$calculationFormula != null : !this$calculationFormula.equals(other$calculationFormula))
            return false;
        // Reached only when all twelve fields matched.
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof FilterSettingDTO;
    }

    public int hashCode() {
        // Combines the same twelve fields that equals compares, so equal objects hash equally. A
        // null field contributes 43. With every field null, the result runs 1, then 1*59+43=102,
        // then 102*59+43=6061, and so on, wrapping silently on int overflow.
        final int PRIME = 59;
        int result = 1;
        final Object $calculationFlag = this.getCalculationFlag();
        result = result * PRIME + ($calculationFlag == null ? 43 : $calculationFlag.hashCode());
        final Object $columnName = this.getColumnName();
        result = result * PRIME + ($columnName == null ? 43 : $columnName.hashCode());
        final Object $columnType = this.getColumnType();
        result = result * PRIME + ($columnType == null ? 43 : $columnType.hashCode());
        final Object $alias = this.getAlias();
        result = result * PRIME + ($alias == null ? 43 : $alias.hashCode());
        final Object $filterType = this.getFilterType();
        result = result * PRIME + ($filterType == null ? 43 : $filterType.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        final Object $regexType = this.getRegexType();
        result = result * PRIME + ($regexType == null ? 43 : $regexType.hashCode());
        final Object $regex = this.getRegex();
        result = result * PRIME + ($regex == null ? 43 : $regex.hashCode());
        final Object $filterNormalType = this.getFilterNormalType();
        result = result * PRIME + ($filterNormalType == null ? 43 : $filterNormalType.hashCode());
        final Object $filterValues = this.getFilterValues();
        result = result * PRIME + ($filterValues == null ? 43 : $filterValues.hashCode());
        final Object $matchValue = this.getMatchValue();
        result = result * PRIME + ($matchValue == null ? 43 : $matchValue.hashCode());
        final Object $calculationFormula = this.getCalculationFormula();
        result = result * PRIME + ($calculationFormula == null ? 43 : $calculationFormula.hashCode());
        return result;
    }

    public String toString() {
        // Prints every field in declaration order; null fields appear as the text null, and
        // filterValues uses the list's own toString, for example [华东, 华南].
        return "FilterSettingDTO(columnName=" + this.getColumnName() + ", columnType=" + this.getColumnType() + ", alias=" + this.getAlias() + ", filterType=" + this.getFilterType() + ", dataType=" + this.getDataType() + ", regexType=" + this.getRegexType() + ", regex=" + this.getRegex() + ", filterNormalType=" + this.getFilterNormalType() + ", filterValues=" + this.getFilterValues() + ", matchValue=" + this.getMatchValue() + ", calculationFormula=" + this.getCalculationFormula() + ", calculationFlag=" + this.getCalculationFlag() + ")";
    }

}
