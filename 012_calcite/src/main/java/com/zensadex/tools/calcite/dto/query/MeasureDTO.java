package com.zensadex.tools.calcite.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 度量字段
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MeasureDTO {

    private String column;

    private String alias;

    /**
     * sum / count / avg / min / max / distinct-count / none
     */
    private String aggregateRule;
}
