/*
 * A template dashboard group node holding its node type, its order, and the id and parent id of
 * its copy.
 */
package com.zensadex.server.va.vo.market.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 待复制的模板仪表盘分组；名称和描述取自引用请求
 */
@Data
@Schema(description = "待复制的模板仪表盘分组")
public class CopyDashboardFoldVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "唯一标识ID", example = "1000000000")
    private Long id;

    @Schema(description = "节点类型", example = "1")
    private Integer type;

    @Schema(description = "排序", example = "0")
    private Integer sort;

    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;

    /**
     * The parent after copying, so it holds a new id rather than a template id; 0 places the copy
     * at the root.
     */
    @Schema(description = "复制后的父级id，0为根", example = "0")
    private Long newPid;
}
