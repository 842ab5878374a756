package com.zensadex.service.va.dto.visactor;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "维度字段 DTO")
public class FeignChartColumnDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(description = "序号，用于排序", example = "0")
    private Integer index;

    @Schema(description = "字段名称", example = "district")
    private String columnName;

    @Schema(description = "原始字段类型", example = "varchar")
    private String fieldType;

    @Schema(description = "排序规则", example = "none / asc / desc")
    private String orderByRule;

    @Schema(description = "分组规则", example = "none / group")
    private String groupByRule;

    @Schema(description = "聚合函数", example = "avg, sum, count, max, min")
    private String aggregateRule;

    @Schema(description = "数据样式类型", example = "discrete / continuous")
    private String dataStyleType;

    @Schema(description = "字段类型", example = "dimension / measure")
    private String mdType;

    @Schema(description = "操作类型", example = "1")
    private Integer operateType;

    @Schema(description = "数据类型", example = "1")
    private Integer dataType;

    @Schema(description = "字段别名", example = "地区")
    private String alias;

    @Schema(description = "存放原始字段别名", example = "地区")
    private String originalAlias;

    @Schema(description = "计算表达式", example = "SUM(A,B)")
    private String calculationFormula;

    @Schema(description = "是否是计算表达式 0-否 1-是", example = "0")
    private Integer calculationFlag;

    @lombok.Generated
    public Integer getIndex() {
        return index;
    }

    @lombok.Generated
    public String getColumnName() {
        return columnName;
    }

    @lombok.Generated
    public String getFieldType() {
        return fieldType;
    }

    @lombok.Generated
    public String getOrderByRule() {
        return orderByRule;
    }

    @lombok.Generated
    public String getGroupByRule() {
        return groupByRule;
    }

    @lombok.Generated
    public String getAggregateRule() {
        return aggregateRule;
    }

    @lombok.Generated
    public String getDataStyleType() {
        return dataStyleType;
    }

    @lombok.Generated
    public String getMdType() {
        return mdType;
    }

    @lombok.Generated
    public Integer getOperateType() {
        return operateType;
    }

    @lombok.Generated
    public Integer getDataType() {
        return dataType;
    }

    @lombok.Generated
    public String getAlias() {
        return alias;
    }

    @lombok.Generated
    public String getOriginalAlias() {
        return originalAlias;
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
    public FeignChartColumnDTO setIndex(final Integer index) {
        this.index = index;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setColumnName(final String columnName) {
        this.columnName = columnName;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setFieldType(final String fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setOrderByRule(final String orderByRule) {
        this.orderByRule = orderByRule;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setGroupByRule(final String groupByRule) {
        this.groupByRule = groupByRule;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setAggregateRule(final String aggregateRule) {
        this.aggregateRule = aggregateRule;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setDataStyleType(final String dataStyleType) {
        this.dataStyleType = dataStyleType;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setMdType(final String mdType) {
        this.mdType = mdType;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setOperateType(final Integer operateType) {
        this.operateType = operateType;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setDataType(final Integer dataType) {
        this.dataType = dataType;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setAlias(final String alias) {
        this.alias = alias;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setOriginalAlias(final String originalAlias) {
        this.originalAlias = originalAlias;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setCalculationFormula(final String calculationFormula) {
        this.calculationFormula = calculationFormula;
        return this;
    }

    @lombok.Generated
    public FeignChartColumnDTO setCalculationFlag(final Integer calculationFlag) {
        this.calculationFlag = calculationFlag;
        return this;
    }

    @lombok.Generated
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FeignChartColumnDTO)) return false;
        final FeignChartColumnDTO other = (FeignChartColumnDTO) o;
        if (!other.canEqual(this)) return false;
        final Object this$index = this.getIndex();
        final Object other$index = other.getIndex();
        if (this$index == null ? other$index != null : !this$index.equals(other$index)) return false;
        final Object this$operateType = this.getOperateType();
        final Object other$operateType = other.getOperateType();
        if (this$operateType == null ? other$operateType != null : !this$operateType.equals(other$operateType))
            return false;
        final Object this$dataType = this.getDataType();
        final Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) return false;
        final Object this$calculationFlag = this.getCalculationFlag();
        final Object other$calculationFlag = other.getCalculationFlag();
        if (this$calculationFlag == null ? other$calculationFlag != null : !this$calculationFlag.equals(other$calculationFlag))
            return false;
        final Object this$columnName = this.getColumnName();
        final Object other$columnName = other.getColumnName();
        if (this$columnName == null ? other$columnName != null : !this$columnName.equals(other$columnName))
            return false;
        final Object this$fieldType = this.getFieldType();
        final Object other$fieldType = other.getFieldType();
        if (this$fieldType == null ? other$fieldType != null : !this$fieldType.equals(other$fieldType)) return false;
        final Object this$orderByRule = this.getOrderByRule();
        final Object other$orderByRule = other.getOrderByRule();
        if (this$orderByRule == null ? other$orderByRule != null : !this$orderByRule.equals(other$orderByRule))
            return false;
        final Object this$groupByRule = this.getGroupByRule();
        final Object other$groupByRule = other.getGroupByRule();
        if (this$groupByRule == null ? other$groupByRule != null : !this$groupByRule.equals(other$groupByRule))
            return false;
        final Object this$aggregateRule = this.getAggregateRule();
        final Object other$aggregateRule = other.getAggregateRule();
        if (this$aggregateRule == null ? other$aggregateRule != null : !this$aggregateRule.equals(other$aggregateRule))
            return false;
        final Object this$dataStyleType = this.getDataStyleType();
        final Object other$dataStyleType = other.getDataStyleType();
        if (this$dataStyleType == null ? other$dataStyleType != null : !this$dataStyleType.equals(other$dataStyleType))
            return false;
        final Object this$mdType = this.getMdType();
        final Object other$mdType = other.getMdType();
        if (this$mdType == null ? other$mdType != null : !this$mdType.equals(other$mdType)) return false;
        final Object this$alias = this.getAlias();
        final Object other$alias = other.getAlias();
        if (this$alias == null ? other$alias != null : !this$alias.equals(other$alias)) return false;
        final Object this$originalAlias = this.getOriginalAlias();
        final Object other$originalAlias = other.getOriginalAlias();
        if (this$originalAlias == null ? other$originalAlias != null : !this$originalAlias.equals(other$originalAlias))
            return false;
        final Object this$calculationFormula = this.getCalculationFormula();
        final Object other$calculationFormula = other.getCalculationFormula();
        if (this$calculationFormula == null ? other$calculationFormula != null : !this$calculationFormula.equals(other$calculationFormula))
            return false;
        return true;
    }

    @lombok.Generated
    protected boolean canEqual(final Object other) {
        return other instanceof FeignChartColumnDTO;
    }

    @lombok.Generated
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $index = this.getIndex();
        result = result * PRIME + ($index == null ? 43 : $index.hashCode());
        final Object $operateType = this.getOperateType();
        result = result * PRIME + ($operateType == null ? 43 : $operateType.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        final Object $calculationFlag = this.getCalculationFlag();
        result = result * PRIME + ($calculationFlag == null ? 43 : $calculationFlag.hashCode());
        final Object $columnName = this.getColumnName();
        result = result * PRIME + ($columnName == null ? 43 : $columnName.hashCode());
        final Object $fieldType = this.getFieldType();
        result = result * PRIME + ($fieldType == null ? 43 : $fieldType.hashCode());
        final Object $orderByRule = this.getOrderByRule();
        result = result * PRIME + ($orderByRule == null ? 43 : $orderByRule.hashCode());
        final Object $groupByRule = this.getGroupByRule();
        result = result * PRIME + ($groupByRule == null ? 43 : $groupByRule.hashCode());
        final Object $aggregateRule = this.getAggregateRule();
        result = result * PRIME + ($aggregateRule == null ? 43 : $aggregateRule.hashCode());
        final Object $dataStyleType = this.getDataStyleType();
        result = result * PRIME + ($dataStyleType == null ? 43 : $dataStyleType.hashCode());
        final Object $mdType = this.getMdType();
        result = result * PRIME + ($mdType == null ? 43 : $mdType.hashCode());
        final Object $alias = this.getAlias();
        result = result * PRIME + ($alias == null ? 43 : $alias.hashCode());
        final Object $originalAlias = this.getOriginalAlias();
        result = result * PRIME + ($originalAlias == null ? 43 : $originalAlias.hashCode());
        final Object $calculationFormula = this.getCalculationFormula();
        result = result * PRIME + ($calculationFormula == null ? 43 : $calculationFormula.hashCode());
        return result;
    }

    @lombok.Generated
    @Override
    public String toString() {
        return "FeignChartColumnDTO(index=" + this.getIndex() + ", columnName=" + this.getColumnName() + ", fieldType=" + this.getFieldType() + ", orderByRule=" + this.getOrderByRule() + ", groupByRule=" + this.getGroupByRule() + ", aggregateRule=" + this.getAggregateRule() + ", dataStyleType=" + this.getDataStyleType() + ", mdType=" + this.getMdType() + ", operateType=" + this.getOperateType() + ", dataType=" + this.getDataType() + ", alias=" + this.getAlias() + ", originalAlias=" + this.getOriginalAlias() + ", calculationFormula=" + this.getCalculationFormula() + ", calculationFlag=" + this.getCalculationFlag() + ")";
    }

    @lombok.Generated
    public FeignChartColumnDTO(final Integer index, final String columnName, final String fieldType, final String orderByRule, final String groupByRule, final String aggregateRule, final String dataStyleType, final String mdType, final Integer operateType, final Integer dataType, final String alias, final String originalAlias, final String calculationFormula, final Integer calculationFlag) {
        this.index = index;
        this.columnName = columnName;
        this.fieldType = fieldType;
        this.orderByRule = orderByRule;
        this.groupByRule = groupByRule;
        this.aggregateRule = aggregateRule;
        this.dataStyleType = dataStyleType;
        this.mdType = mdType;
        this.operateType = operateType;
        this.dataType = dataType;
        this.alias = alias;
        this.originalAlias = originalAlias;
        this.calculationFormula = calculationFormula;
        this.calculationFlag = calculationFlag;
    }

    @lombok.Generated
    public FeignChartColumnDTO() {
    }
}
