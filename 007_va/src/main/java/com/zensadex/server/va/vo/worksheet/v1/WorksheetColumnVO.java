/*
 * Describes one worksheet field, and for a hierarchy root also its member fields, forming a tree
 * through pid and children. The chained setters return this. geographicRoleType, location and
 * calculationFormula carry Jackson's @JsonInclude with its default ALWAYS, so these three are
 * written out even when null.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表字段返回信息；层级结构根字段的成员字段在 children 中
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表字段返回信息")
public class WorksheetColumnVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "节点ID", example = "1000000000")
    private Long columnId;

    @Schema(description = "父节点ID，0为根", example = "0")
    private Long pid;

    @Schema(description = "字段名称", example = "username")
    private String columnName;

    @Schema(description = "重命名的字段", example = "重命名的字段")
    private String rename;

    @Schema(description = "表名称", example = "t_test")
    private String tableName;

    @Schema(description = "字段备注", example = "用户名")
    private String columnComment;

    @Schema(description = "字段别名", example = "用户名")
    private String alias;

    /**
     * A String here, such as "1" for text, unlike the Integer dataType of the dataset types.
     */
    @Schema(description = "数据类型 1-string/2-time/3-number", example = "1")
    private String dataType;

    @Schema(description = "原始字段类型（数据库中的字段类型，如VARCHAR、INT等）", example = "VARCHAR")
    private String fieldType;

    @Schema(description = "是否为层级结构根节点", example = "false")
    private Boolean hierarchicalRoot;

    @Schema(description = "地理空间结构类型，convert-数据类型转换，geographic-转地理空间坐标", example = "geographic")
    @JsonInclude
    private String geographicRoleType;

    @Schema(description = "当geographicRoleType有值时 convert包含 latitude-经度 longitude-维度。当为geographic包含 country-国家 province-省 city-城市 direct-区")
    @JsonInclude
    private String location;

    /**
     * A flag of 1 marks a computed field; only then does calculationFormula hold a formula, which
     * names fields in brackets and quotes.
     */
    @Schema(description = "是否计算字段：0-否，1-是", example = "0")
    private Integer calculationFlag;

    @Schema(description = "计算公式，仅当字段为计算字段时，才有值", example = "ABS([\"订单数量\"])")
    @JsonInclude
    private String calculationFormula;

    @Schema(description = "排序值", example = "1")
    private Integer index;

    /**
     * Filled only for a hierarchy root; it has no default, so on other fields it stays null.
     */
    @Schema(description = "层级结构包含的字段列表")
    private List<WorksheetColumnVO> children;
}
