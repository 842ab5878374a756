/*
 * Holds a dashboard's list entry: its id, group node, name, parent group name and update time. The
 * chained setters return this, so a whole entry can be filled in one expression.
 */
package com.zensadex.server.va.vo.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 仪表盘信息
 */
@Data
@Accessors(chain = true)
@Schema(description = "仪表盘信息")
public class DashboardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "仪表盘id", example = "1000000000")
    private Long id;

    /**
     * foldId is the dashboard's node in the group tree, which is a different id from the dashboard
     * id.
     */
    @Schema(description = "仪表盘分组节点id", example = "1000000000")
    private Long foldId;

    @Schema(description = "仪表盘名称", example = "销售看板")
    private String name;

    @Schema(description = "所在上级分组名称，在根下时为空", example = "销售")
    private String parentName;

    @Schema(description = "更新时间", example = "2024-01-01 00:00:00")
    private LocalDateTime updateTime;
}
