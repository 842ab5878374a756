/*
 * A template dashboard component with its dashboard, its target, its type, its JSON config and the
 * id of its copy.
 */
package com.zensadex.server.va.vo.market.dashboard;

import com.alibaba.fastjson.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 待复制的模板仪表盘组件
 */
@Data
@Schema(description = "待复制的模板仪表盘组件")
public class CopyDashboardComponentsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "唯一标识ID", example = "1000000000")
    private Long id;

    @Schema(description = "仪表盘id", example = "1000000000")
    private Long dashboardId;

    /**
     * Read this together with componentType: with type 0 it is a worksheet id, and otherwise a
     * self-service component id, so which list it points into depends on the type.
     */
    @Schema(description = "组件类型为工作表时是工作表id，否则是自助组件id", example = "1000000000")
    private Long componentId;

    @Schema(description = "组件类型：0-工作表", example = "0")
    private Integer componentType;

    @Schema(description = "组件配置")
    private JSONObject componentConfig;

    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;
}
