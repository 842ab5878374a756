/*
 * Describes one field placed in a dimension/measure slot: where it comes from (tableName,
 * columnName, columnId), how it is shown (rename, alias) and how a query treats it (sort, group
 * and aggregate rules). The rule fields are plain strings, so values outside the documented sets
 * are not rejected here. children makes the type recursive, so a hierarchy root can carry its
 * member fields.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表维度/度量配置中的一个字段；层级结构根字段的成员字段在 children 中
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表维度/度量字段")
public class WorksheetMdColumnDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * index orders fields for storage; nothing here checks that the values are unique or
     * contiguous.
     */
    @Schema(description = "序号，用于存储排序", example = "0")
    private Integer index;

    @Schema(description = "原始字段名", example = "username")
    private String columnName;

    @Schema(description = "重命名的字段", example = "username")
    private String rename;

    @Schema(description = "字段别名", example = "用户名")
    private String alias;

    @Schema(description = "排序规则，none：不排序， asc：升序，desc：降序", example = "none")
    private String orderByRule;

    @Schema(description = "分组规则，none：不分组，group：分组", example = "none")
    private String groupByRule;

    @Schema(description = "聚合规则，none：不聚合，sum：求和，max：最大值，min：最小值，avg：平均值，distinct：去重", example = "none")
    private String aggregateRule;

    /**
     * dataType is a String here, while the same 1-3 codes are an Integer in
     * DatasetTableFieldEntity, so values must be converted between the two.
     */
    @Schema(description = "数据类型 1-字符 2-时间 3-数字", example = "1")
    private String dataType;

    @Schema(description = "维度或度量类型：dimension：维度，measure：度量", example = "dimension")
    private String mdType;

    @Schema(description = "数值域类型： discrete：离散，continuous：连续", example = "discrete")
    private String dataStyleType;

    @Schema(description = "节点ID", example = "1000000000")
    private Long columnId;

    @Schema(description = "表名称", example = "t_test")
    private String tableName;

    @Schema(description = "字段备注", example = "用户名")
    private String columnComment;

    @Schema(description = "原始字段类型", example = "VARCHAR")
    private String fieldType;

    @Schema(description = "操作类型", example = "0")
    private Integer operateType;

    @Schema(description = "列hash值", example = "a1b2c3")
    private String hash;

    @Schema(description = "当前层级结构的下钻层级字段对应的hash", example = "a1b2c3")
    private String hierarchicalHash;

    /**
     * hierarchicalRoot is a Boolean wrapper, so it can be null as well as true or false.
     */
    @Schema(description = "是否为层级结构根节点", example = "false")
    private Boolean hierarchicalRoot;

    @Schema(description = "地理空间结构类型，convert-数据类型转换，geographic-转地理空间坐标", example = "geographic")
    private String geographicRoleType;

    @Schema(description = "当geographicRoleType有值时 convert包含 latitude-经度 longitude-维度。当为geographic包含 country-国家 province-省 city-城市 direct-区", example = "country")
    private String location;

    @Schema(description = "是否为计算字段 0-否 1-是", example = "0")
    private Integer calculationFlag;

    /**
     * calculationFormula goes with calculationFlag, which is an Integer code rather than a
     * Boolean.
     */
    @Schema(description = "计算公式，仅当字段为计算字段时，才有值", example = "ABS([\"订单数量\"])")
    private String calculationFormula;

    /**
     * No validation cascades into children, and nothing limits how deep the nesting goes.
     */
    @Schema(description = "层级结构包含的字段列表")
    private List<WorksheetMdColumnDTO> children;
}
