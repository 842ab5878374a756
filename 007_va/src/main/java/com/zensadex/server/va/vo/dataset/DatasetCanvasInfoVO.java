/*
 * A canvas-level view that holds every canvas column in one flat list.
 */
package com.zensadex.server.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 数据集画布信息
 */
@Data
@Schema(description = "数据集画布信息")
public class DatasetCanvasInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Initialised empty, so a canvas with no columns yields an empty list instead of null.
     */
    @Schema(description = "画布中的字段")
    private List<DatasetCanvasColumnVO> columns = new ArrayList<>();
}
