/*
 * Request body for adding one worksheet column: its node and parent ids, naming and data-type
 * details, geographic role, calculation settings and sort position. Lombok's @Data generates the
 * accessors, equals, hashCode and toString. @Accessors(chain = true) makes each setter return this
 * object, so calls can be chained.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表字段新增(新增时使用)
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表字段新增(新增时使用)")
public class WorksheetColumnSaveVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * REQUIRED only marks the API schema; no validation annotation here rejects a null value.
     */
    @Schema(description = "节点ID", example = "1000000000" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private Long columnId;

    @Schema(description = "父节点ID", example = "1000000000" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Long pid;

    @Schema(description = "字段名称", example = "username" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnName;

    @Schema(description = "表名称", example = "t_test" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private String tableName;

    @Schema(description = "字段备注", example = "用户名" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private String columnComment;

    @Schema(description = "字段别名", example = "用户名" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private String alias;

    @Schema(description = "数据类型 string/number/time", example = "string" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private String dataType;

    @Schema(description = "原始字段类型", example = "VARCHAR" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private String fieldType;

    @Schema(description = "是否为层级结构根节点", example = "false" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private Boolean hierarchicalRoot;

    /**
     * The location value is read against this type: convert pairs with coordinate parts,
     * geographic with region levels, and nothing here enforces that pairing.
     */
    @Schema(description = "地理空间结构类型，convert-数据类型转换，geographic-转地理空间坐标", example = "geographic" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private String geographicRoleType;

    @Schema(description = "当geographicRoleType有值时 convert包含 latitude-经度 longitude-维度。当为geographic包含 country-国家 province-省 city-城市 direct-区", example = "country" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private String location;

    @Schema(description = "是否为计算字段  0-否 1-是", example = "false" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private Integer calculationFlag;

    /**
     * 计算公式，仅当字段为计算字段时，才有值
     */
    @Schema(description = "计算公式，仅当字段为计算字段时，才有值", example = "ABS([\"订单数量\"])" ,requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private String calculationFormula;

    /**
     * Lombok turns this field into getIndex and setIndex; it holds the column's sort value.
     */
    @Schema(description = "排序值", example = "1" ,requiredMode = Schema.RequiredMode.REQUIRED)
    private Integer index;
}
