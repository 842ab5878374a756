/*
 * Exposes only a datasource's connection settings, kept as a fastjson JSONObject because their
 * keys differ, for example Excel/CSV settings.
 */
package com.zensadex.server.va.vo.ds;

import com.alibaba.fastjson.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据源信息
 */
@Data
@Schema(description = "数据源信息")
public class DsDatasourceVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "连接配置（JSON），Excel/CSV 数据源带 excelCsvOptions")
    private JSONObject connectRecipe;
}
