package com.zensadex.service.va.dto.dataset;

import com.alibaba.fastjson.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 数据集画布保存参数
 */
@Data
@Schema(description = "数据集画布保存参数")
public class FeignDatasetCanvasSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "状态", example = "1")
    private Integer status;

    @Schema(description = "画布中的数据表")
    private List<FeignDatasetCanvasDatatableDTO> datatables;

    /**
     * Each column is handed on by its JSON properties, so they keep the names of the server's
     * canvas column.
     */
    @Schema(description = "画布中的字段")
    private List<JSONObject> columns;
}
