/*
 * Data holder whose all-args constructor takes field, alias, markType and encodes in that order.
 */
package com.zensadex.tools.charts.model.params.mark;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 图表标记：一个度量字段的标记类型及其编码（颜色、大小、标签等）
 */
@Data
@AllArgsConstructor
public class Mark {

    private String field;

    private String alias;

    private String markType;

    private List<MarkEncode> encodes;

}
