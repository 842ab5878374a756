/*
 * A template dataset directory node with its name, description, type and order, and the id and
 * parent id of its copy. Unlike the dashboard and datasource folder types, it carries its own name
 * and description.
 */
package com.zensadex.server.va.vo.market.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 待复制的模板数据集目录
 */
@Data
@Schema(description = "待复制的模板数据集目录")
public class CopyDatasetFoldVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "唯一标识ID", example = "1000000000")
    private Long id;

    @Schema(description = "名称", example = "销售数据")
    private String name;

    @Schema(description = "描述", example = "字符串数据")
    private String description;

    @Schema(description = "节点类型", example = "1")
    private Integer type;

    @Schema(description = "排序", example = "0")
    private Integer sort;

    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;

    /**
     * 0 places the copy at the root.
     */
    @Schema(description = "复制后的父级id，0为根", example = "0")
    private Long newPid;
}
