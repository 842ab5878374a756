/*
 * A node of the group/worksheet tree, nested through children, with pid naming the parent and 0
 * for the root. The chained setters return this.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 分组/工作表树的节点；工作表节点带有工作表id
 */
@Data
@Accessors(chain = true)
@Schema(description = "分组/工作表列表")
public class WorksheetFoldListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "节点id", example = "1000000000")
    private Long id;

    @Schema(description = "父级节点id，0为根", example = "0")
    private Long pid;

    @Schema(description = "名称", example = "销售工作表")
    private String name;

    @Schema(description = "描述", example = "描述")
    private String description;

    /**
     * Type 1 marks a worksheet node; only such nodes carry worksheetId, datasetId and status, so
     * on group nodes these stay null.
     */
    @Schema(description = "节点类型，1-工作表，其余为分组", example = "1")
    private Integer type;

    @Schema(description = "排序值", example = "1")
    private Integer sort;

    @Schema(description = "工作表id，仅工作表节点有值", example = "1000000000")
    private Long worksheetId;

    @Schema(description = "数据集id，仅工作表节点有值", example = "1000000000")
    private Long datasetId;

    @Schema(description = "发布状态 0-未发布 1-已发布，仅工作表节点有值", example = "1")
    private Integer status;

    /**
     * This list has no default, so a node without children may hold null rather than an empty
     * list, and any walk of the tree must check for that.
     */
    @Schema(description = "子节点")
    private List<WorksheetFoldListVO> children;
}
