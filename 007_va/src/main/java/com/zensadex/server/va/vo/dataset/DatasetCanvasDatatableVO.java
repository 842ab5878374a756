/*
 * One canvas table, named by its canvas id, with the fields selected from it.
 */
package com.zensadex.server.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 画布中的一张数据表及其选中的字段
 */
@Data
@Schema(description = "数据集画布中的数据表")
public class DatasetCanvasDatatableVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "画布中的表标识", example = "1-sales-t_order-0")
    private String tableId;

    /**
     * Starts as an empty list, not null, so fields can be added or iterated at once; the Lombok
     * setter can still replace it.
     */
    @Schema(description = "选中的字段")
    private List<DatasetCanvasSelectFieldVO> selectFields = new ArrayList<>();
}
