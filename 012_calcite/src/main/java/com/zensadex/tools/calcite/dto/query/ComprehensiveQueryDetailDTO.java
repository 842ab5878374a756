/*
 * Lombok @Data bean holding one query's table, columns, conditions, grouping, ordering and paging,
 * with generated accessors, equals, hashCode and toString.
 */
package com.zensadex.tools.calcite.dto.query;

import java.util.List;

import lombok.Data;

/**
 * 完整查询配置：表、列、条件、分组、排序与分页
 */
@Data
public class ComprehensiveQueryDetailDTO {

    private String table;

    private List<QueryColumnDTO> columns;

    private WhereConditionDTO where;

    private List<FilterDTO> filters;

    private GroupingDTO grouping;

    private List<OrderByDTO> orderBy;

    private Integer limit;

    private Integer offset;
}
