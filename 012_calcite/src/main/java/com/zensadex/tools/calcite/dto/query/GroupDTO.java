/*
 * Lombok bean for one grouping column; the generated all-args constructor takes column, index and
 * alias in that order.
 */
package com.zensadex.tools.calcite.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分组字段
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GroupDTO {

    private String column;

    /**
     * 分组顺序
     */
    private Integer index;

    private String alias;
}
