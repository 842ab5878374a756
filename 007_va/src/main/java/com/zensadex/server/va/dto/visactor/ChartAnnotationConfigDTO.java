/*
 * One chart annotation: the column and alias it applies to, its value and its type. Chained
 * setters return this.
 */
package com.zensadex.server.va.dto.visactor;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图表注释配置
 */
@Data
@Accessors(chain = true)
@Schema(description = "图表注释配置")
public class ChartAnnotationConfigDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "字段名称", example = "amount")
    private String columnName;

    @Schema(description = "字段别名", example = "金额")
    private String alias;

    /**
     * Typed as Object, so a number or text binds from JSON without any conversion.
     */
    @Schema(description = "注释值", example = "100")
    private Object value;

    @Schema(description = "注释类型", example = "line")
    private String chartAnnotationType;
}
