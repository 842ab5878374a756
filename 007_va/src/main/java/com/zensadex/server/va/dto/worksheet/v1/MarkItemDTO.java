/*
 * Mark configuration for one measure field of a chart: the field and alias, the mark type, and a
 * list of encodings. Each encoding pairs a channel such as color, size or text with the fields it
 * uses and one style setting. Chained setters return this at both levels.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图表标记配置：一个度量字段的标记类型及其编码
 */
@Data
@Accessors(chain = true)
@Schema(description = "图表标记配置")
public class MarkItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "度量字段名称", example = "amount")
    private String field;

    @Schema(description = "度量字段别名", example = "金额")
    private String alias;

    @Schema(description = "标记类型", example = "auto")
    private String markType;

    /**
     * One entry per encoding channel. Each nests a list of MarkFieldDTO fields and one
     * MarkSettingDTO.
     */
    @Schema(description = "标记编码列表")
    private List<MarkEncodeDTO> encodes;

    /**
     * 标记编码（颜色、大小、标签等）及其字段和样式
     */
    @Data
    @Accessors(chain = true)
    @Schema(description = "标记编码")
    public static class MarkEncodeDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        @Schema(description = "编码", example = "color / size / text")
        private String encode;

        @Schema(description = "编码使用的字段")
        private List<MarkFieldDTO> fields;

        @Schema(description = "样式设置")
        private MarkSettingDTO settings;
    }
}
