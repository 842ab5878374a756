/*
 * A template datasource with its platform, its type code and its connection settings as JSON, plus
 * the id of its copy.
 */
package com.zensadex.server.va.vo.market.datasource;

import com.alibaba.fastjson.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 待复制的模板数据源；名称和描述取自引用请求
 */
@Data
@Schema(description = "待复制的模板数据源")
public class CopyDatasourceVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "唯一标识ID", example = "1000000000")
    private Long id;

    @Schema(description = "数据平台id", example = "1000000000")
    private Long dataPlatformId;

    /**
     * A string code such as DORIS, not a number.
     */
    @Schema(description = "数据源类型", example = "DORIS")
    private String type;

    @Schema(description = "连接配置")
    private JSONObject connectRecipe;

    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;
}
