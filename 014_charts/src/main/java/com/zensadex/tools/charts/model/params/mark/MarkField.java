/*
 * Lombok generates accessors and a nine-argument constructor whose parameters follow the field
 * declaration order.
 */
package com.zensadex.tools.charts.model.params.mark;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class MarkField {

    private String aggregateRule;

    private String alias;

    private String columnName;

    private String dataStyleType;

    private String dataType;

    private String fieldType;

    /**
     * A boxed Integer, so index may be null.
     */
    private Integer index;

    private String mdType;

    private String orderByRule;

}
