/*
 * Extends DashboardVO with the canvas, publish, share and settings data of a template dashboard,
 * plus the id of its copy. Lombok equality also compares the inherited DashboardVO fields. The
 * chained setters inherited from DashboardVO return DashboardVO, while this class's own setters
 * return void.
 */
package com.zensadex.server.va.vo.market.dashboard;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.server.va.vo.dashboard.DashboardVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 待复制的模板仪表盘；名称和描述取自引用请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "待复制的模板仪表盘")
public class CopyDashboardVO extends DashboardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "发布状态", example = "1")
    private Integer publishStatus;

    @Schema(description = "画布尺寸id", example = "1000000000")
    private Long canvasSizeId;

    @Schema(description = "画布类型", example = "0")
    private Integer canvasType;

    @Schema(description = "画布宽度", example = "1920")
    private Integer canvasWidth;

    @Schema(description = "画布高度", example = "1080")
    private Integer canvasHeight;

    @Schema(description = "分享状态", example = "0")
    private Integer shareStatus;

    @Schema(description = "设置")
    private JSONObject settings;

    /**
     * Separate from the inherited id, which keeps the template dashboard's id.
     */
    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;
}
