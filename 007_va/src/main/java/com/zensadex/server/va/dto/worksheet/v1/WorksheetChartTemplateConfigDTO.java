/*
 * A string-keyed map that keeps insertion order, so keys come back in the order they were put or
 * bound from JSON.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;

/**
 * 图表模板的一项样式配置；其内容由图表模板决定，按所传原样保存
 */
@Schema(description = "图表模板样式配置")
public class WorksheetChartTemplateConfigDTO extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
