/*
 * Lombok bean for one sort key; the all-args constructor takes column, index and direction in
 * field order.
 */
package com.zensadex.tools.calcite.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 排序字段
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrderByDTO {

    private String column;

    private Integer index;

    /**
     * asc / desc
     */
    private String direction;
}
