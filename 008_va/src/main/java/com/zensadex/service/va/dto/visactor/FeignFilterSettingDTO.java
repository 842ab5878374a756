package com.zensadex.service.va.dto.visactor;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

@Schema(description = "数据过滤条件 DTO")
public class FeignFilterSettingDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(description = "字段名称", example = "username", requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnName;

    @Schema(description = "原始字段类型", example = "varchar", requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnType;

    @Schema(description = "别名", example = "用户名", requiredMode = Schema.RequiredMode.REQUIRED)
    private String alias;

    @Schema(description = "过滤器类型 normal-常规 / regex-通配符 / single-单个值 / range-区间范围 / multi-多个值", example = "normal", requiredMode = Schema.RequiredMode.REQUIRED)
    private String filterType;

    @Schema(description = "数据类型", example = "string")
    private String dataType;

    private String regexType;

    @Schema(description = "regex时过滤值", example = "^[a-zA-Z0-9]+$")
    private String regex;

    @Schema(description = "nomal时设置", example = "contains")
    private String filterNormalType;

    @Schema(description = "常规过滤值", example = "[\"华东\",\"华南\",\"华北\"]")
    private List<Object> filterValues;

    @Schema(description = "匹配的值", example = "字符串")
    private String matchValue;

    @Schema(description = "计算公式", example = "1+2")
    private String calculationFormula;

    @NotNull(message = "是否为计算字段：0-否 1-是")
    @Schema(description = "是否为计算字段：0-否 1-是", example = "1")
    private Integer calculationFlag;

    @lombok.Generated
    public String getColumnName() {
        return columnName;
    }

    @lombok.Generated
    public String getColumnType() {
        return columnType;
    }

    @lombok.Generated
    public String getAlias() {
        return alias;
    }

    @lombok.Generated
    public String getFilterType() {
        return filterType;
    }

    @lombok.Generated
    public String getDataType() {
        return dataType;
    }

    @lombok.Generated
    public String getRegexType() {
        return regexType;
    }

    @lombok.Generated
    public String getRegex() {
        return regex;
    }

    @lombok.Generated
    public String getFilterNormalType() {
        return filterNormalType;
    }

    @lombok.Generated
    public List<Object> getFilterValues() {
        return filterValues;
    }

    @lombok.Generated
    public String getMatchValue() {
        return matchValue;
    }

    @lombok.Generated
    public String getCalculationFormula() {
        return calculationFormula;
    }

    @lombok.Generated
    public Integer getCalculationFlag() {
        return calculationFlag;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setColumnName(final String columnName) {
        this.columnName = columnName;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setColumnType(final String columnType) {
        this.columnType = columnType;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setAlias(final String alias) {
        this.alias = alias;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setFilterType(final String filterType) {
        this.filterType = filterType;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setDataType(final String dataType) {
        this.dataType = dataType;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setRegexType(final String regexType) {
        this.regexType = regexType;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setRegex(final String regex) {
        this.regex = regex;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setFilterNormalType(final String filterNormalType) {
        this.filterNormalType = filterNormalType;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setFilterValues(final List<Object> filterValues) {
        this.filterValues = filterValues;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setMatchValue(final String matchValue) {
        this.matchValue = matchValue;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setCalculationFormula(final String calculationFormula) {
        this.calculationFormula = calculationFormula;
        return this;
    }

    @lombok.Generated
    public FeignFilterSettingDTO setCalculationFlag(final Integer calculationFlag) {
        this.calculationFlag = calculationFlag;
        return this;
    }

    @lombok.Generated
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FeignFilterSettingDTO)) return false;
        final FeignFilterSettingDTO other = (FeignFilterSettingDTO) o;
        if (!other.canEqual(this)) return false;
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
        return true;
    }

    @lombok.Generated
    protected boolean canEqual(final Object other) {
        return other instanceof FeignFilterSettingDTO;
    }

    @lombok.Generated
    @Override
    public int hashCode() {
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

    @lombok.Generated
    @Override
    public String toString() {
        return "FeignFilterSettingDTO(columnName=" + this.getColumnName() + ", columnType=" + this.getColumnType() + ", alias=" + this.getAlias() + ", filterType=" + this.getFilterType() + ", dataType=" + this.getDataType() + ", regexType=" + this.getRegexType() + ", regex=" + this.getRegex() + ", filterNormalType=" + this.getFilterNormalType() + ", filterValues=" + this.getFilterValues() + ", matchValue=" + this.getMatchValue() + ", calculationFormula=" + this.getCalculationFormula() + ", calculationFlag=" + this.getCalculationFlag() + ")";
    }
}
