/*
 * Carries one dimension or measure column of a worksheet as an API response object. It holds a
 * flat set of nullable fields plus a children list of the same type, so a hierarchy of columns
 * nests as a tree. Values go in through fluent setters that return the instance, so calls can be
 * chained, and come out through getters and Jackson serialization. equals, hashCode and toString
 * each read every field through its getter and reach into children through the list's own methods,
 * so two trees compare, hash and print by content at every level. The Swagger annotations only
 * document the schema and do not validate input.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

/**
 * The description appears in the generated API docs. The class declares no constructor, so the
 * implicit no-argument one builds an instance with every field null.
 */
@Schema(description = "工作表维度字段返回信息")
public class WorksheetMdColumnVO implements Serializable {

    /**
     * Pinned so that Java serialization does not compute an ID from the class shape. Adding or
     * removing fields keeps the same ID, and a reader then matches fields by name.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A wrapper type rather than long, so an absent id stays null. requiredMode only marks the
     * field as required in the docs; nothing in this class rejects null.
     */
    @Schema(description = "唯一标识ID", example = "1000000000", requiredMode = Schema.RequiredMode.REQUIRED)
    private Long id;

    /**
     * The position used to sort stored columns. It may be null, and it takes part in equals, so
     * two otherwise identical columns at different positions are unequal.
     */
    @Schema(description = "序号，用于存储排序", example = "0", requiredMode = Schema.RequiredMode.REQUIRED)
    private Integer index;

    @Schema(description = "原始字段名", example = "username", requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnName;

    /**
     * Held and compared apart from columnName, so a column whose rename differs is not equal to
     * its copy even when every other field matches.
     */
    @Schema(description = "原始字段名", example = "username", requiredMode = Schema.RequiredMode.REQUIRED)
    private String rename;

    /**
     * The class keeps no link to the dataset's columns, so changing this alias leaves their alias
     * untouched; the two are simply separate strings.
     */
    @Schema(description = "默认为数据集中的别名，可自行更改，但此处更改不影响columns中的alias", example = "用户名", requiredMode = Schema.RequiredMode.REQUIRED)
    private String alias;

    /**
     * Stored as a free string rather than an enum, so any value Jackson reads is kept as given.
     * The listed words are conventions documented in the schema and are not checked here; the same
     * holds for the grouping and aggregation rules below.
     */
    @Schema(description = "排序规则，none：不排序， asc：升序，desc：降序", example = "none", requiredMode = Schema.RequiredMode.REQUIRED)
    private String orderByRule;

    @Schema(description = "分组规则，none：不分组，group：分组", example = "none", requiredMode = Schema.RequiredMode.REQUIRED)
    private String groupByRule;

    /**
     * Because equals compares these strings exactly, "sum" and "SUM" make two columns unequal.
     */
    @Schema(description = "聚合规则，none：不聚合，sum：求和，max：最大值，min：最小值，avg：平均值，distinct：去重", example = "none", requiredMode = Schema.RequiredMode.REQUIRED)
    private String aggregateRule;

    /**
     * The schema pairs each word with a number, but the field is a String, so whichever form a
     * caller sends is stored and compared as text. For example, "3" and "number" are unequal in
     * equals.
     */
    @Schema(description = "字段类型，1-string：字符串，3-number：数字，2-time：时间", example = "string", requiredMode = Schema.RequiredMode.REQUIRED)
    private String dataType;

    /**
     * Like the other rule fields, this is plain text with no check that it holds one of the
     * documented words.
     */
    @Schema(description = "维度或度量类型：dimension-：维度，measure：度量", example = "dimension", requiredMode = Schema.RequiredMode.REQUIRED)
    private String mdType;

    @Schema(description = "数值域类型： discrete：离散，continuous：连续", example = "discrete", requiredMode = Schema.RequiredMode.REQUIRED)
    private String dataStyleType;

    /**
     * Kept separate from id and compared on its own in equals. Both fields may hold the same value
     * without the class relating them.
     */
    @Schema(description = "节点ID", example = "1000000000")
    private Long columnId;

    /**
     * Optional and nullable; together with columnId it locates the source column, but nothing here
     * requires the two to be set together.
     */
    @Schema(description = "表名称", example = "t_test")
    private String tableName;

    @Schema(description = "字段备注", example = "用户名")
    private String columnComment;

    @Schema(description = "原始字段类型（数据库中的字段类型，如VARCHAR、INT等）", example = "VARCHAR")
    @JsonInclude
    private String fieldType;

    /**
     * Compared and hashed like any other string. Nothing in this class derives it from the
     * children, so keeping it in step with the hierarchy is the caller's job.
     */
    @Schema(description = "当前层级结构的下钻层级字段对应的hash", example = "字符串")
    private String hierarchicalHash;

    /**
     * A Boolean with three states: null, true and false. A caller that unboxes it into a plain
     * boolean gets a NullPointerException when it is unset.
     */
    @Schema(description = "是否为层级结构根节点", example = "false")
    private Boolean hierarchicalRoot;

    @Schema(description = "地理空间结构类型，convert-数据类型转换，geographic-转地理空间坐标", example = "geographic")
    @JsonInclude
    private String geographicRoleType;

    /**
     * Meant to be read together with geographicRoleType, but the class does not check that the two
     * agree, so either may be set without the other.
     */
    @Schema(description = "当geographicRoleType有值时 convert包含 latitude-经度 longitude-维度。当为geographic包含 country-国家 province-省 city-城市 direct-区")
    @JsonInclude
    private String location;

    /**
     * Carried as an Integer, so null and any value other than 0 or 1 are stored unchanged.
     */
    @Schema(description = "是否为窗口函数字段：0-否 1-是", example = "0")
    private Integer calculationFlag;

    @Schema(description = "计算公式，仅当字段为计算字段时，才有值", example = "ABS([\"订单数量\"])")
    @JsonInclude
    private String calculationFormula;

    /**
     * The same number means different roles depending on the chart type, which this class does not
     * hold. For example, 0 is a column in a basic table but a row in a cross table.
     */
    @Schema(description = "操作类型：基础表格（0-列） 交叉表（0-行 1-列 2-值） 折线图（0-行 1-列） 雷达图（0-X轴 1-Y轴 2-分组） 漏斗图（0-分类 1-数据）", example = "0")
    @JsonInclude
    private Integer operateType;

    @Schema(description = "列hash值", example = "geographic")
    private String hash;

    /**
     * Each child is itself a WorksheetMdColumnVO, so the list can nest to any depth. A null list
     * and an empty list are different values to equals and hashCode: null hashes as 43, while an
     * empty list hashes as 1.
     */
    @Schema(description = "层级结构包含的字段列表")
    private List<WorksheetMdColumnVO> children;

    /**
     * Every getter returns the field as stored with no defaulting, so unset fields come back as
     * null.
     */
    public Long getId() { return this.id; }

    public Integer getIndex() { return this.index; }

    public String getColumnName() { return this.columnName; }

    public String getRename() { return this.rename; }

    public String getAlias() { return this.alias; }

    public String getOrderByRule() { return this.orderByRule; }

    public String getGroupByRule() { return this.groupByRule; }

    public String getAggregateRule() { return this.aggregateRule; }

    public String getDataType() { return this.dataType; }

    public String getMdType() { return this.mdType; }

    public String getDataStyleType() { return this.dataStyleType; }

    public Long getColumnId() { return this.columnId; }

    public String getTableName() { return this.tableName; }

    public String getColumnComment() { return this.columnComment; }

    public String getFieldType() { return this.fieldType; }

    public String getHierarchicalHash() { return this.hierarchicalHash; }

    public Boolean getHierarchicalRoot() { return this.hierarchicalRoot; }

    public String getGeographicRoleType() { return this.geographicRoleType; }

    public String getLocation() { return this.location; }

    public Integer getCalculationFlag() { return this.calculationFlag; }

    public String getCalculationFormula() { return this.calculationFormula; }

    public Integer getOperateType() { return this.operateType; }

    public String getHash() { return this.hash; }

    /**
     * Returns the stored list itself, so changes made through it alter this object, its equality
     * and its hash.
     */
    public List<WorksheetMdColumnVO> getChildren() { return this.children; }

    /**
     * Each setter assigns the field and returns this, so calls chain, as in new
     * WorksheetMdColumnVO().setId(1L).setIndex(0). The chain yields the same object, not a copy.
     */
    public WorksheetMdColumnVO setId(final Long id) { this.id = id; return this; }

    public WorksheetMdColumnVO setIndex(final Integer index) { this.index = index; return this; }

    public WorksheetMdColumnVO setColumnName(final String columnName) { this.columnName = columnName; return this; }

    public WorksheetMdColumnVO setRename(final String rename) { this.rename = rename; return this; }

    public WorksheetMdColumnVO setAlias(final String alias) { this.alias = alias; return this; }

    public WorksheetMdColumnVO setOrderByRule(final String orderByRule) { this.orderByRule = orderByRule; return this; }

    public WorksheetMdColumnVO setGroupByRule(final String groupByRule) { this.groupByRule = groupByRule; return this; }

    public WorksheetMdColumnVO setAggregateRule(final String aggregateRule) { this.aggregateRule = aggregateRule; return this; }

    public WorksheetMdColumnVO setDataType(final String dataType) { this.dataType = dataType; return this; }

    public WorksheetMdColumnVO setMdType(final String mdType) { this.mdType = mdType; return this; }

    public WorksheetMdColumnVO setDataStyleType(final String dataStyleType) { this.dataStyleType = dataStyleType; return this; }

    public WorksheetMdColumnVO setColumnId(final Long columnId) { this.columnId = columnId; return this; }

    public WorksheetMdColumnVO setTableName(final String tableName) { this.tableName = tableName; return this; }

    public WorksheetMdColumnVO setColumnComment(final String columnComment) { this.columnComment = columnComment; return this; }

    public WorksheetMdColumnVO setFieldType(final String fieldType) { this.fieldType = fieldType; return this; }

    public WorksheetMdColumnVO setHierarchicalHash(final String hierarchicalHash) { this.hierarchicalHash = hierarchicalHash; return this; }

    public WorksheetMdColumnVO setHierarchicalRoot(final Boolean hierarchicalRoot) { this.hierarchicalRoot = hierarchicalRoot; return this; }

    public WorksheetMdColumnVO setGeographicRoleType(final String geographicRoleType) { this.geographicRoleType = geographicRoleType; return this; }

    public WorksheetMdColumnVO setLocation(final String location) { this.location = location; return this; }

    public WorksheetMdColumnVO setCalculationFlag(final Integer calculationFlag) { this.calculationFlag = calculationFlag; return this; }

    public WorksheetMdColumnVO setCalculationFormula(final String calculationFormula) { this.calculationFormula = calculationFormula; return this; }

    public WorksheetMdColumnVO setOperateType(final Integer operateType) { this.operateType = operateType; return this; }

    public WorksheetMdColumnVO setHash(final String hash) { this.hash = hash; return this; }

    /**
     * Stores the caller's list reference as is, so later edits the caller makes to that list show
     * up in this object.
     */
    public WorksheetMdColumnVO setChildren(final List<WorksheetMdColumnVO> children) { this.children = children; return this; }

    /**
     * Compares all 24 fields through their getters with null-safe checks and stops at the first
     * difference. Numeric and boolean fields come first and children last, so a difference in a
     * simple field returns before any child list is walked.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WorksheetMdColumnVO)) return false;
        final WorksheetMdColumnVO other = (WorksheetMdColumnVO) o;
        // Asking the other object whether it accepts this one keeps equality symmetric when a
        // subclass overrides canEqual to refuse base instances.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Two nulls count as equal, and one null against a value returns false. Otherwise the
        // value's own equals decides; for example, two Long objects holding 5 are equal by value,
        // not by identity.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$index = this.getIndex();
        final Object other$index = other.getIndex();
        if (this$index == null ? other$index != null : !this$index.equals(other$index)) return false;
        final Object this$columnId = this.getColumnId();
        final Object other$columnId = other.getColumnId();
        if (this$columnId == null ? other$columnId != null : !this$columnId.equals(other$columnId)) return false;
        final Object this$hierarchicalRoot = this.getHierarchicalRoot();
        final Object other$hierarchicalRoot = other.getHierarchicalRoot();
        if (this$hierarchicalRoot == null ? other$hierarchicalRoot != null : !this$hierarchicalRoot.equals(other$hierarchicalRoot)) return false;
        final Object this$calculationFlag = this.getCalculationFlag();
        final Object other$calculationFlag = other.getCalculationFlag();
        if (this$calculationFlag == null ? other$calculationFlag != null : !this$calculationFlag.equals(other$calculationFlag)) return false;
        final Object this$operateType = this.getOperateType();
        final Object other$operateType = other.getOperateType();
        if (this$operateType == null ? other$operateType != null : !this$operateType.equals(other$operateType)) return false;
        final Object this$columnName = this.getColumnName();
        final Object other$columnName = other.getColumnName();
        if (this$columnName == null ? other$columnName != null : !this$columnName.equals(other$columnName)) return false;
        final Object this$rename = this.getRename();
        final Object other$rename = other.getRename();
        if (this$rename == null ? other$rename != null : !this$rename.equals(other$rename)) return false;
        final Object this$alias = this.getAlias();
        final Object other$alias = other.getAlias();
        if (this$alias == null ? other$alias != null : !this$alias.equals(other$alias)) return false;
        final Object this$orderByRule = this.getOrderByRule();
        final Object other$orderByRule = other.getOrderByRule();
        if (this$orderByRule == null ? other$orderByRule != null : !this$orderByRule.equals(other$orderByRule)) return false;
        final Object this$groupByRule = this.getGroupByRule();
        final Object other$groupByRule = other.getGroupByRule();
        if (this$groupByRule == null ? other$groupByRule != null : !this$groupByRule.equals(other$groupByRule)) return false;
        final Object this$aggregateRule = this.getAggregateRule();
        final Object other$aggregateRule = other.getAggregateRule();
        if (this$aggregateRule == null ? other$aggregateRule != null : !this$aggregateRule.equals(other$aggregateRule)) return false;
        final Object this$dataType = this.getDataType();
        final Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) return false;
        final Object this$mdType = this.getMdType();
        final Object other$mdType = other.getMdType();
        if (this$mdType == null ? other$mdType != null : !this$mdType.equals(other$mdType)) return false;
        final Object this$dataStyleType = this.getDataStyleType();
        final Object other$dataStyleType = other.getDataStyleType();
        if (this$dataStyleType == null ? other$dataStyleType != null : !this$dataStyleType.equals(other$dataStyleType)) return false;
        final Object this$tableName = this.getTableName();
        final Object other$tableName = other.getTableName();
        if (this$tableName == null ? other$tableName != null : !this$tableName.equals(other$tableName)) return false;
        final Object this$columnComment = this.getColumnComment();
        final Object other$columnComment = other.getColumnComment();
        if (this$columnComment == null ? other$columnComment != null : !this$columnComment.equals(other$columnComment)) return false;
        final Object this$fieldType = this.getFieldType();
        final Object other$fieldType = other.getFieldType();
        if (this$fieldType == null ? other$fieldType != null : !this$fieldType.equals(other$fieldType)) return false;
        final Object this$hierarchicalHash = this.getHierarchicalHash();
        final Object other$hierarchicalHash = other.getHierarchicalHash();
        if (this$hierarchicalHash == null ? other$hierarchicalHash != null : !this$hierarchicalHash.equals(other$hierarchicalHash)) return false;
        final Object this$geographicRoleType = this.getGeographicRoleType();
        final Object other$geographicRoleType = other.getGeographicRoleType();
        if (this$geographicRoleType == null ? other$geographicRoleType != null : !this$geographicRoleType.equals(other$geographicRoleType)) return false;
        final Object this$location = this.getLocation();
        final Object other$location = other.getLocation();
        if (this$location == null ? other$location != null : !this$location.equals(other$location)) return false;
        final Object this$calculationFormula = this.getCalculationFormula();
        final Object other$calculationFormula = other.getCalculationFormula();
        if (this$calculationFormula == null ? other$calculationFormula != null : !this$calculationFormula.equals(other$calculationFormula)) return false;
        final Object this$hash = this.getHash();
        final Object other$hash = other.getHash();
        if (this$hash == null ? other$hash != null : !this$hash.equals(other$hash)) return false;
        final Object this$children = this.getChildren();
        final Object other$children = other.getChildren();
        // List.equals compares elements pairwise in order, calling this equals on each child.
        // Comparison therefore recurses through the whole tree, and the same children in a
        // different order are unequal.
        if (this$children == null ? other$children != null : !this$children.equals(other$children)) return false;
        return true;
    }

    /**
     * Accepts any WorksheetMdColumnVO, including subclasses. A subclass that adds fields can
     * override this so that base instances do not compare equal to it.
     */
    protected boolean canEqual(final Object other) { return other instanceof WorksheetMdColumnVO; }

    /**
     * Folds each field into result as result times 59 plus the field's hash, with 43 standing in
     * for null. It uses the same fields as equals, so two objects that are equal always get the
     * same hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // With every field null, the first step gives 1*59+43 = 102 and the second gives 102*59+43
        // = 6061. Later steps overflow int and wrap silently, which Java defines, so the result
        // stays deterministic.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $index = this.getIndex();
        result = result * PRIME + ($index == null ? 43 : $index.hashCode());
        final Object $columnId = this.getColumnId();
        result = result * PRIME + ($columnId == null ? 43 : $columnId.hashCode());
        final Object $hierarchicalRoot = this.getHierarchicalRoot();
        result = result * PRIME + ($hierarchicalRoot == null ? 43 : $hierarchicalRoot.hashCode());
        final Object $calculationFlag = this.getCalculationFlag();
        result = result * PRIME + ($calculationFlag == null ? 43 : $calculationFlag.hashCode());
        final Object $operateType = this.getOperateType();
        result = result * PRIME + ($operateType == null ? 43 : $operateType.hashCode());
        final Object $columnName = this.getColumnName();
        result = result * PRIME + ($columnName == null ? 43 : $columnName.hashCode());
        final Object $rename = this.getRename();
        result = result * PRIME + ($rename == null ? 43 : $rename.hashCode());
        final Object $alias = this.getAlias();
        result = result * PRIME + ($alias == null ? 43 : $alias.hashCode());
        final Object $orderByRule = this.getOrderByRule();
        result = result * PRIME + ($orderByRule == null ? 43 : $orderByRule.hashCode());
        final Object $groupByRule = this.getGroupByRule();
        result = result * PRIME + ($groupByRule == null ? 43 : $groupByRule.hashCode());
        final Object $aggregateRule = this.getAggregateRule();
        result = result * PRIME + ($aggregateRule == null ? 43 : $aggregateRule.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        final Object $mdType = this.getMdType();
        result = result * PRIME + ($mdType == null ? 43 : $mdType.hashCode());
        final Object $dataStyleType = this.getDataStyleType();
        result = result * PRIME + ($dataStyleType == null ? 43 : $dataStyleType.hashCode());
        final Object $tableName = this.getTableName();
        result = result * PRIME + ($tableName == null ? 43 : $tableName.hashCode());
        final Object $columnComment = this.getColumnComment();
        result = result * PRIME + ($columnComment == null ? 43 : $columnComment.hashCode());
        final Object $fieldType = this.getFieldType();
        result = result * PRIME + ($fieldType == null ? 43 : $fieldType.hashCode());
        final Object $hierarchicalHash = this.getHierarchicalHash();
        result = result * PRIME + ($hierarchicalHash == null ? 43 : $hierarchicalHash.hashCode());
        final Object $geographicRoleType = this.getGeographicRoleType();
        result = result * PRIME + ($geographicRoleType == null ? 43 : $geographicRoleType.hashCode());
        final Object $location = this.getLocation();
        result = result * PRIME + ($location == null ? 43 : $location.hashCode());
        final Object $calculationFormula = this.getCalculationFormula();
        result = result * PRIME + ($calculationFormula == null ? 43 : $calculationFormula.hashCode());
        final Object $hash = this.getHash();
        result = result * PRIME + ($hash == null ? 43 : $hash.hashCode());
        final Object $children = this.getChildren();
        // The list's hashCode combines each child's hashCode, so hashing walks the whole tree. If
        // a child changes after this object is put into a HashSet or used as a HashMap key, the
        // hash changes and the entry can no longer be found.
        result = result * PRIME + ($children == null ? 43 : $children.hashCode());
        return result;
    }

    /**
     * Builds a one-line text of every field in declaration order, printing unset fields as the
     * word null.
     */
    public String toString() {
        // Children print through the list's toString, which calls this method on each child. The
        // text therefore nests the whole subtree in square brackets, and its length grows with the
        // size of the tree.
        return "WorksheetMdColumnVO(id=" + this.getId() + ", index=" + this.getIndex() + ", columnName=" + this.getColumnName() + ", rename=" + this.getRename() + ", alias=" + this.getAlias() + ", orderByRule=" + this.getOrderByRule() + ", groupByRule=" + this.getGroupByRule() + ", aggregateRule=" + this.getAggregateRule() + ", dataType=" + this.getDataType() + ", mdType=" + this.getMdType() + ", dataStyleType=" + this.getDataStyleType() + ", columnId=" + this.getColumnId() + ", tableName=" + this.getTableName() + ", columnComment=" + this.getColumnComment() + ", fieldType=" + this.getFieldType() + ", hierarchicalHash=" + this.getHierarchicalHash() + ", hierarchicalRoot=" + this.getHierarchicalRoot() + ", geographicRoleType=" + this.getGeographicRoleType() + ", location=" + this.getLocation() + ", calculationFlag=" + this.getCalculationFlag() + ", calculationFormula=" + this.getCalculationFormula() + ", operateType=" + this.getOperateType() + ", hash=" + this.getHash() + ", children=" + this.getChildren() + ")";
    }
}
