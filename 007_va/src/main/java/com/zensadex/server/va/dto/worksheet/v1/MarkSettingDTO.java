/*
 * Style settings for one mark encoding. They combine a shape type, colors, a theme, font size and
 * flags, and a numeric max, min and value.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 标记编码的样式设置
 */
@Data
@Accessors(chain = true)
@Schema(description = "标记编码的样式设置")
public class MarkSettingDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is a boxed type, so any setting can be absent as null instead of defaulting to
     * false or 0.
     */
    @Schema(description = "类型", example = "solid")
    private String type;

    @Schema(description = "颜色", example = "#1664FF")
    private String color;

    @Schema(description = "主题", example = "default")
    private String theme;

    @Schema(description = "字号", example = "12")
    private Integer fontSize;

    @Schema(description = "字体颜色", example = "#000000")
    private String fontColor;

    @Schema(description = "是否加粗", example = "false")
    private Boolean fontBold;

    @Schema(description = "是否斜体", example = "false")
    private Boolean fontItalic;

    @Schema(description = "是否下划线", example = "false")
    private Boolean textUnderline;

    /**
     * max, min and value are independent nullable doubles.
     */
    @Schema(description = "最大值", example = "100")
    private Double max;

    @Schema(description = "最小值", example = "0")
    private Double min;

    @Schema(description = "值", example = "50")
    private Double value;
}
