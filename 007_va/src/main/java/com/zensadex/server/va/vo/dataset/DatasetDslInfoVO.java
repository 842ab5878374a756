/*
 * The column list of a DSL dataset. It reuses the canvas column type, so both kinds of dataset
 * share one column shape.
 */
package com.zensadex.server.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * DSL 数据集信息
 */
@Data
@Schema(description = "DSL数据集信息")
public class DatasetDslInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Initialised empty, not null.
     */
    @Schema(description = "DSL中的字段")
    private List<DatasetCanvasColumnVO> columns = new ArrayList<>();
}
